package com.albelio.new_wallpapers4k.fresco

import android.app.ActivityManager
import com.facebook.common.internal.Supplier
import com.facebook.imagepipeline.cache.MemoryCacheParams

/**
 * From Lollipop on, bitmaps live on the Java heap, so the decoded-bitmap cache takes a quarter of
 * the app's memory class, e.g. 64 MB for a memory class of 256.
 */
class LollipopBitmapMemoryCacheParamsSupplier(private val activityManager: ActivityManager) :
    Supplier<MemoryCacheParams> {

    override fun get(): MemoryCacheParams {
        val maxCacheSize = activityManager.memoryClass * 1024 * 1024 / 4
        return MemoryCacheParams(maxCacheSize, MAX_CACHE_ENTRIES, maxCacheSize, Int.MAX_VALUE, maxCacheSize / 4)
    }

    companion object {
        private const val MAX_CACHE_ENTRIES = 56
    }
}
