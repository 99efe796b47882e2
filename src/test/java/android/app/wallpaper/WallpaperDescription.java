package android.app.wallpaper;

/**
 * The host's part: Robolectric 4.18.1's WallpaperManager shadow names this class of Android 16,
 * which the SDK 35 jar lacks; without it WallpaperManager can't load. Nothing uses it.
 */
public final class WallpaperDescription {
}
