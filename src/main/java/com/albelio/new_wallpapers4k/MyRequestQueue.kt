package com.albelio.new_wallpapers4k

import android.content.Context

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/**
 * Simple class that can be instantiated as a non-singleton
 */
class MyRequestQueue(context: Context) {
    /**
     * The application context keeps the queue from holding on to an Activity.
     */
    private val requestQueue: RequestQueue = Volley.newRequestQueue(context.applicationContext)

    fun <T> add(req: Request<T>) {
        requestQueue.add(req)
    }


}
