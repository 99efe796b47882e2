package com.eltevel.core.platform

import android.content.Context
import android.net.ConnectivityManager

/**
 * Reports the state of the network connection.
 */
class NetworkHandler(private val context: Context) {
    /**
     * Null when no network is known.
     */
    val isConnected: Boolean?
        get() = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .activeNetworkInfo?.isConnectedOrConnecting
}
