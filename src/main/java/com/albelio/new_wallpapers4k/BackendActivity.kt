/*
 * Abstract base activity that loads startup data from the server and reacts to connectivity
 * changes. onCreate sets an edge-to-edge layout, measures the display, wires the LiveData
 * observers and then calls fetch, which sends those metrics with the initial request. A successful
 * response is copied into Config, after which the subclass's setupAdapter runs, the fastest-server
 * search starts and exit messages load. A failed request, or an offline update from
 * ObservableObject, shows a dialog that cannot be cancelled and offers Wi-Fi settings or a retry.
 * The network receiver is registered only between onResume and onPause, and onStop schedules a
 * wake-up broadcast half a day ahead.
 */
package com.albelio.new_wallpapers4k

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.eltevel.features.ping.FastestServerViewModel
import com.eltevel.features.serverdata.ServerDataViewModel
import com.albelio.new_wallpapers4k.core.exception.Failure
import com.albelio.new_wallpapers4k.model.ExitMessage
import com.albelio.new_wallpapers4k.model.InitialResponse
import com.albelio.new_wallpapers4k.model.Server
import com.albelio.new_wallpapers4k.utils.LogUtils
import java.util.Calendar
import java.util.Observable
import java.util.Observer
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class BackendActivity : AppCompatActivity(), Observer {

    /**
     * Built once in createNoInternetAlertDialog at the end of onCreate; the ?. calls do nothing
     * while it is still null.
     */
    private var noInternetConnectionAlertDialog: AlertDialog? = null
    /**
     * Holds the last Boolean passed to update; it starts as true, so the activity assumes it is
     * online until told otherwise.
     */
    private var internetConnectionLastState = true

    private val internetBroadcastReceiver = InternetBroadcastReceiver()

    private val serverDataViewModel by viewModel<ServerDataViewModel>()
    private val fastestServerViewModel by viewModel<FastestServerViewModel>()

    /**
     * Filled in onCreate before fetch runs, so the initial request carries the screen size.
     */
    private val displayMetrics: DisplayMetrics = DisplayMetrics()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
        }

        // On API 17 and later getRealMetrics reports the full physical display including system
        // bar areas; older versions fall back to getMetrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.defaultDisplay.getRealMetrics(displayMetrics)
        } else {
            windowManager.defaultDisplay.getMetrics(displayMetrics)
        }

        // The order matters here: Config must hold the response before setupAdapter and the server
        // search read from it. A null value is ignored.
        serverDataViewModel.initialResponse.observe(
            this,
            androidx.lifecycle.Observer<InitialResponse?> {
                if (it != null) {
                    Config.setData(it)
                    setupAdapter()
                    fastestServerViewModel.findFastestServer(Config.servers)
                    loadExitMessages()
                    // A non-empty package name makes this activity hand control to that app and
                    // finish itself.
                    if (Config.blockAndRedirectPackageName.isNotEmpty()) blockAndRedirectApp(
                        Config.blockAndRedirectPackageName
                    )
                }

            })
        serverDataViewModel.initialResponseFailure.observe(
            this,
            androidx.lifecycle.Observer<Failure?> {
                LogUtils.e("onErrorResponse: checkPings ", it.toString())
                // The dialog is shown only while the activity is alive, because showing a window
                // for a finishing or destroyed activity can fail.
                if (!isDestroyed && !isFinishing)
                    noInternetConnectionAlertDialog?.show()
            })
        serverDataViewModel.exitMessages.observe(
            this,
            androidx.lifecycle.Observer<Array<ExitMessage>?> {
                if (it != null)
                    exitMessages = it
            })
        // A result that arrives after setData replaces the default server that Config took from
        // the response.
        fastestServerViewModel.fastestServer.observe(
            this,
            androidx.lifecycle.Observer<Server?> {
                if (it != null)
                    Config.server = it
            })

        fetch()
        // This registration is paired with deleteObserver in onDestroy.
        ObservableObject.getInstance().addObserver(this)
        createNoInternetAlertDialog()
    }

    fun fetch() {
        serverDataViewModel.initialRequest(displayMetrics)
    }

    private fun blockAndRedirectApp(redirectPackageName: String) {
        val intent = packageManager.getLaunchIntentForPackage(redirectPackageName)
            ?: Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=$redirectPackageName")
            )
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    /**
     * The dialog cannot be cancelled, so it closes only through a button, which either opens Wi-Fi
     * settings or calls fetch again.
     */
    protected fun createNoInternetAlertDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.no_internet_connection)
        builder.setCancelable(false)
        builder.setPositiveButton(R.string.turn_on_wifi) { _, _ ->
            startActivity(
                Intent(Settings.ACTION_WIFI_SETTINGS)
            )
        }
        builder.setNeutralButton(R.string.try_again) { _, _ -> fetch() }
        noInternetConnectionAlertDialog = builder.create()
    }

    override fun onResume() {
        super.onResume()
        // Paired with the unregister call in onPause, so the receiver is never left registered
        // while the activity is paused.
        registerReceiver(internetBroadcastReceiver, filter)
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(internetBroadcastReceiver)
    }

    /**
     * arg must be a Boolean, otherwise the cast throws; true triggers a refetch and false shows
     * the offline dialog unless the activity is finishing.
     */
    override fun update(o: Observable, arg: Any) {
        internetConnectionLastState = arg as Boolean
        Log.d(TAG, "update $internetConnectionLastState")
        if (internetConnectionLastState) {
            fetch()
        } else if (!isFinishing)
        // در صورتیکه برنامه درحال بسته شدن باشد و روی پنچره ایی فوکوس باشد و فرم دیالوگ در حال اجرا شدن باشد سبپ کرش خواهد شد
            noInternetConnectionAlertDialog?.show()
    }

    /**
     * Stays null until the exitMessages LiveData emits a non-null array.
     */
    internal var exitMessages: Array<ExitMessage>? = null

    /**
     * Called each time a non-null initial response arrives, right after Config.setData.
     */
    abstract fun setupAdapter()

    /**
     * Cancelling first and then setting keeps a single pending alarm, because request code 1 and
     * the same intent match the earlier PendingIntent. INTERVAL_HALF_DAY is 12 hours, so stopping
     * at 10:00 schedules an alarm for 22:00. RTC_WAKEUP wakes the device to deliver it.
     */
    override fun onStop() {
        val calendar = Calendar.getInstance()
        val time = calendar.timeInMillis + AlarmManager.INTERVAL_HALF_DAY

        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val pendingIntent = PendingIntent.getBroadcast(
            this, 1, Intent(
                this,
                AlarmManagerBroadcastReceiver::class.java
            ), PendingIntent.FLAG_UPDATE_CURRENT
        )
        LogUtils.d("On stop")
        alarmManager.cancel(pendingIntent)
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent)
        super.onStop()
    }

    override fun onDestroy() {
        // Counts each time the activity is destroyed, which can include recreations caused by
        // configuration changes.
        Preferences.exitCount = Preferences.exitCount + 1
        ObservableObject.getInstance().deleteObserver(this)
        super.onDestroy()
    }

    protected fun loadExitMessages() {
        serverDataViewModel.exitMessages(contentResolver)
    }

    companion object {

        private val TAG = "BackendActivity"

        /**
         * Matches the legacy connectivity-change broadcast action; this one filter is shared by
         * every subclass.
         */
        internal val filter: IntentFilter = IntentFilter().apply {
            addAction("android.net.conn.CONNECTIVITY_CHANGE")
        }

        /**
         * Runs once, when the companion object is initialised, and enables AppCompat's loading of
         * vector drawables from resources.
         */
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }
}
