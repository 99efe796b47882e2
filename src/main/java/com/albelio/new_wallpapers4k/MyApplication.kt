package com.albelio.new_wallpapers4k

import android.app.ActivityManager
import android.content.Context

import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication

import com.chibatching.kotpref.Kotpref
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.google.android.gms.ads.MobileAds
import com.albelio.new_wallpapers4k.fresco.LollipopBitmapMemoryCacheParamsSupplier
import com.albelio.new_wallpapers4k.utils.CrashlyticsTree

import org.koin.android.ext.android.startKoin

import timber.log.Timber

class MyApplication : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        // MobileAds and Fresco are initialised first, before any ads or image views can be used.
        MobileAds.initialize(this, getString(R.string.id_ad_app))
        initFresco()
        RequestSingleton.getInstance(this)

        Timber.plant(CrashlyticsTree())

        // Kotpref must be initialised before Preferences is read anywhere.
        Kotpref.init(this)

        startKoin(this@MyApplication, listOf(retrofitModule, androidContextModules))
    }

    private fun initFresco() {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Downsampling lets large wallpapers be decoded at a smaller size. The cache size is
        // derived from ActivityManager memory info.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setDownsampleEnabled(true)
                .setBitmapMemoryCacheParamsSupplier(LollipopBitmapMemoryCacheParamsSupplier(activityManager))
                .build())
    }


    companion object {

        /**
         * This runs when the class loads, before any activity inflates vector resources.
         */
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }
}
