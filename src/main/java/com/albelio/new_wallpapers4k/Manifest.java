/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.albelio.new_wallpapers4k;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.albelio.new_wallpapers4k.permission.C2D_MESSAGE";
    }
}
