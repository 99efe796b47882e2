/*
 * Lazily creates one process-wide Volley RequestQueue and lets callers add JSON requests to it.
 */
package com.albelio.new_wallpapers4k;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

public class RequestSingleton
{
    private static RequestSingleton mInstance;
    private RequestQueue mRequestQueue;

    private RequestSingleton(Context context)
    {
        // The application context is used so the queue does not keep a reference to the caller's
        // activity.
        mRequestQueue = getRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized RequestSingleton getInstance(Context context)
    {
        if(mInstance == null)
        {
            mInstance = new RequestSingleton(context);
        }
        return mInstance;
    }

    private RequestQueue getRequestQueue(Context context)
    {
        if(mRequestQueue == null && context != null)
        {
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }

        return mRequestQueue;
    }

    public void addToRequestQue(JsonObjectRequest req)
    {
        // Passing null works here because the constructor has already created the queue, so this
        // call only returns it.
        getRequestQueue(null).add(req);
    }


}
