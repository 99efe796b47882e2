package com.albelio.new_wallpapers4k.utils;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.ads.AdRequest;

public class Utils {

    public static AdRequest createAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }

    /**
     * Whether the system shows a navigation bar, as the platform's config_showNavigationBar says.
     */
    public static boolean hasNavigationBar() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }
}
