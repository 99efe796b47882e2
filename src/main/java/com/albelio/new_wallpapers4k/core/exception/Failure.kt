/*
 * Sealed hierarchy of failure kinds, each with an optional reason text; FeatureFailure is the open
 * base that PingError extends.
 */
package com.albelio.new_wallpapers4k.core.exception

sealed class Failure(val reason: String?) {
    // Network
    class NetworkConnection(reason: String? = null) : Failure(reason)
    // Api
    class ServerError(reason: String? = null) : Failure(reason)
    // Json
    class JsonSyntaxError(reason: String? = null) : Failure(reason)

    // EXTENDING FEATURE FAILURE CLASS
    abstract class FeatureFailure(reason: String? = null) : Failure(reason)

    class PingError(reason: String? = null) : FeatureFailure(reason)
}
