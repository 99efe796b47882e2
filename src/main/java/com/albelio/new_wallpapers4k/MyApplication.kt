/*
 * Starts the process-wide services once, when the application is created: ads, Fresco with
 * downsampling and a custom bitmap cache supplier, the request singleton, a Timber tree, Kotpref,
 * and finally Koin with the two modules declared below. The modules hold one shared OkHttp client,
 * one Retrofit instance, and the network, ping, repository and use-case objects, while the two
 * view models are built anew on each request.
 */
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

import org.koin.core.context.startKoin
import android.preference.PreferenceManager
import androidx.lifecycle.ViewModel
import com.eltevel.core.platform.NetworkHandler
import com.eltevel.features.ping.FastestServerViewModel
import com.eltevel.features.ping.GetFastestServer
import com.eltevel.features.ping.PingProcessor
import com.eltevel.features.serverdata.GetServerData
import com.eltevel.features.serverdata.ServerDataViewModel
import com.eltevel.features.serverdata.ServerInfoService
import com.eltevel.features.serverdata.ServerRepository
import com.albelio.new_wallpapers4k.core.platform.AppContextProvider
import com.albelio.new_wallpapers4k.features.serverdata.GetCategoryWallpapers
import com.albelio.new_wallpapers4k.features.serverdata.GetExitMessage
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import org.koin.dsl.bind

import timber.log.Timber

class MyApplication : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        MobileAds.initialize(this, getString(R.string.id_ad_app))
        initFresco()
        RequestSingleton.getInstance(this)

        Timber.plant(CrashlyticsTree())

        // Must run before any Preferences property is read, since Preferences is a KotprefModel.
        Kotpref.init(this)

        // Started last; injections such as MainActivity's GetFastestServer resolve from these
        // modules.
        startKoin {
            androidContext(this@MyApplication)
            modules(listOf(retrofitModule, androidContextModules))
        }
    }

    private fun initFresco() {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setDownsampleEnabled(true)
                .setBitmapMemoryCacheParamsSupplier(LollipopBitmapMemoryCacheParamsSupplier(activityManager))
                .build())
    }


    companion object {

        /**
         * Runs when the class is loaded, so vector resources work through AppCompat before any
         * activity inflates them.
         */
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }
}

val retrofitModule = module {
    single { OkHttpClient.Builder().build() }
    // Built with the shared OkHttpClient single; Gson converts the JSON responses.
    single {
        Retrofit.Builder()
                .baseUrl("http://api.example/android_v3/")
                .client(get<OkHttpClient>())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }
    single { ServerInfoService(get()) }
}

val androidContextModules = module {
    single { PreferenceManager.getDefaultSharedPreferences(androidContext()) }
    single { NetworkHandler(get()) }
    single { PingProcessor(get()) }
    single { AppContextProvider(get()) }
    // Bound to the ServerRepository type, so get() for that interface yields the Network
    // implementation.
    single<ServerRepository> { ServerRepository.Network(get(), get(), get()) }
    single { GetServerData(get()) }
    single { MyRequestQueue(androidContext()) }
    single { GetExitMessage(get()) }
    // factory gives a fresh view model on each lookup, and bind also makes it resolvable as
    // ViewModel.
    factory { ServerDataViewModel(get(), get()) } bind ViewModel::class
    single { GetFastestServer(get()) }
    factory { FastestServerViewModel(get()) } bind ViewModel::class
    single { GetCategoryWallpapers(get()) }
}
