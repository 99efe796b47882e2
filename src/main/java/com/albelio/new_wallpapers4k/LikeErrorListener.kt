/*
 * Volley error callback that only logs the error's text at debug level; it neither retries nor
 * tells the user.
 */
package com.albelio.new_wallpapers4k

import android.util.Log
import com.android.volley.Response
import com.android.volley.VolleyError

internal object LikeErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        Log.d("onErrorResponse: ", error.toString())
    }
}
