/*
 * Network-layer errors: no connection, and a ping failure carrying its message.
 */
package com.eltevel.core.exception

class NetworkConnectionException : Exception()

class PingException(message: String?) : Exception(message)
