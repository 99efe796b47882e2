package com.albelio.new_wallpapers4k

import android.util.Log
import com.android.volley.Response
import org.json.JSONObject

/**
 * like only picks the log label; the response is not otherwise used.
 */
internal class LikeResponseListener(private val like: Boolean) : Response.Listener<JSONObject> {
    override fun onResponse(response: JSONObject) {
        Log.d(SetWallpaperActivity.TAG, "Send ${if (like) "like" else "unlike"}$response")
    }
}
