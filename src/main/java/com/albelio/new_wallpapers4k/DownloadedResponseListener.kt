/*
 * Volley success callback for a JSON request; it logs the whole response object under the
 * activity's log tag, nothing more.
 */
package com.albelio.new_wallpapers4k

import android.util.Log
import com.android.volley.Response
import org.json.JSONObject

internal object DownloadedResponseListener : Response.Listener<JSONObject> {
    override fun onResponse(response: JSONObject) {
        Log.d(SetWallpaperActivity.TAG, "Send downloaded wallpaper request $response")
    }
}
