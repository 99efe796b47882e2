/*
 * Subclasses call these helpers from their own code. The network check and showMessage use the
 * attached activity, while the screen-size methods take an Activity argument and read its default
 * display.
 */
package com.albelio.new_wallpapers4k.fragments

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.net.ConnectivityManager
import android.os.Build
import android.widget.Toast
import androidx.fragment.app.Fragment

/**
 * Base Fragment class with helper methods for network state, screen size and messages
 */
abstract class BaseFragment : Fragment() {

    /**
     * Needs an attached activity, because casting a null service lookup to the non-null
     * ConnectivityManager type throws. Returns true while a connection is still being set up, as
     * well as once it is connected.
     */
    protected fun isNetworkAvailable(): Boolean {
        val cm = activity?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.activeNetworkInfo
        return null != netInfo && netInfo.isConnectedOrConnecting
    }

    fun getHeight(activity: Activity): Int {
        val point = Point()
        val screenHeight: Int
        val wm = activity.windowManager
        // From Honeycomb on, the size is filled into a Point through Display.getSize; older
        // versions read the display's height getter directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            wm.defaultDisplay?.getSize(point)
            screenHeight = point.y
        } else {
            screenHeight = wm.defaultDisplay.height // deprecated
        }
        return screenHeight
    }

    fun getWidth(activity: Activity): Int {
        val point = Point()
        val screenWidth: Int
        val wm = activity.windowManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            wm.defaultDisplay?.getSize(point)
            screenWidth = point.x
        } else {
            screenWidth = wm.defaultDisplay.width // deprecated
        }
        return screenWidth
    }

    fun showMessage(string: String){
        Toast.makeText(activity, string, Toast.LENGTH_SHORT).show()
    }

}
