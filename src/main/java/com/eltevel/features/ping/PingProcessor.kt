/*
 * Measures a host's round-trip time by running the system ping command once and parsing its text
 * output. pingServer first checks connectivity and throws NetworkConnectionException when offline.
 * It then calls ping and rewraps any error from it as a PingException, so callers see a single
 * exception type for ping failures on a connected device.
 */
package com.eltevel.features.ping

import android.util.Log
import com.eltevel.core.exception.NetworkConnectionException
import com.eltevel.core.exception.PingException
import com.eltevel.core.platform.NetworkHandler
import com.albelio.new_wallpapers4k.model.Server
import java.io.BufferedReader
import java.io.InputStreamReader

class PingProcessor(private val networkHandler: NetworkHandler) {


    companion object {
        val TAG = PingProcessor::class.java.canonicalName
    }

    fun pingServer(server: Server): Double {
        when (networkHandler.isConnected) {
            true -> {
                try {
                    val ping = ping(server.adres)
                    Log.d(TAG, "${server.adres} respond with ping: $ping")
                    return ping
                } catch (e: Throwable) {
                    throw PingException(e.message)
                }
            }
            else -> throw NetworkConnectionException()
        }
    }

    private fun ping(host: String): Double {
        Log.d(TAG,"About to ping $host using runtime.exec")
        val runtime = Runtime.getRuntime()
        // Passing an argument array avoids shell parsing of the host, and -c 1 sends a single echo
        // request.
        val ipProcess = runtime.exec(arrayOf("ping", "-c", "1", host))
        // waitFor blocks the calling thread until the ping process exits.
        val exitValue = ipProcess.waitFor()
        // A non-zero exit is treated as failure before any output is read, and the process is
        // destroyed before throwing.
        if (exitValue != 0) {
            ipProcess.destroy()
            throw PingException("failed, exit = $exitValue")
        }
        val bufferedReader = BufferedReader(InputStreamReader(ipProcess.inputStream))
        val mdev = "/mdev = "
        val ms = " ms"
        val pingStats = bufferedReader.readLines().joinToString("\n")
        // destroy also closes the process's streams.
        ipProcess.destroy()
        val packetLossPercentage = "100% packet loss"
        if (pingStats.contains("0% packet loss")) {
            // Values between "/mdev = " and " ms" are the slash-separated round-trip statistics
            val start = pingStats.indexOf(mdev)
            val end = pingStats.indexOf(ms, start)
            // Example: the text "1.1/2.2/3.3/0.4" splits into four values, and index 2 yields 3.3.
            // dropLastWhile removes any trailing empty pieces.
            val details = pingStats.substring(start+mdev.length,end).split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            return details[2].toDouble()
        } else if (pingStats.contains(packetLossPercentage)) {
            throw PingException(packetLossPercentage)
        } else if (pingStats.contains("% packet loss")) {
            throw PingException("partial packet loss")
        } else if (pingStats.contains("unknown host")) {
            throw PingException("unknown host")
        } else {
            throw PingException("unknown error in getPingStats")
        }
    }

}
