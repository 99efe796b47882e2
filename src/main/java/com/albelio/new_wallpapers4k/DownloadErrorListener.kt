/*
 * Volley error callback that logs each failed request's error text at debug level and does nothing
 * else.
 */
package com.albelio.new_wallpapers4k

import android.util.Log
import com.android.volley.Response
import com.android.volley.VolleyError

internal object DownloadErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        Log.d("onErrorResponse: ", error.toString())
    }
}
