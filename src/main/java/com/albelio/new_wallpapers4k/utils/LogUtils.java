/*
 * Static wrappers over android.util.Log; the one-argument d tags its message with the app's fixed
 * tag.
 */
package com.albelio.new_wallpapers4k.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "Wallpapers4k";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
