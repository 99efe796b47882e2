package com.albelio.new_wallpapers4k.utils

import android.util.Log
import timber.log.Timber

/**
 * No crash-reporting SDK is linked: log lines go to android.util.Log.
 */
class CrashlyticsTree : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        Log.println(priority, tag ?: "Wallpapers4k", if (t == null) message else "$message\n${Log.getStackTraceString(t)}")
    }
}
