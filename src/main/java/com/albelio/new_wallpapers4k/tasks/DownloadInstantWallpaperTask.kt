/*
 * Sets an already decoded bitmap as the home or lock screen wallpaper in the background while a
 * second thread fills a circular progress view over a fixed two seconds. A CountDownLatch makes
 * doInBackground wait for that run, so the result never arrives before it ends. onPostExecute
 * hides the progress, fades the action indicator in and out on success, recycles the bitmap and
 * calls the callback, then on success only sends a GET report. onCancelled drops the view and
 * activity references instead.
 */
package com.albelio.new_wallpapers4k.tasks

import android.app.Activity
import android.app.WallpaperManager
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.github.lzyzsd.circleprogress.CircleProgress
import com.albelio.new_wallpapers4k.Config
import com.albelio.new_wallpapers4k.RequestSingleton

import java.util.concurrent.CountDownLatch

import org.json.JSONObject

/**
 * where == LOCKSCREEN (2) sets only the lock screen on API 24 and up; any other value, or
 * LOCKSCREEN below API 24, uses the plain setBitmap call.
 */
class DownloadInstantWallpaperTask(val bitmap: Bitmap,
                                   private var activity: Activity?,
                                   private var circleProgress: CircleProgress?,
                                   private var root: CoordinatorLayout?,
                                   private var layoutActionIndicator: LinearLayout?,
                                   private var id: String?,
                                   private val cropX: Double,
                                   private val where: Int,
                                   val onPostExecute: (() -> Unit)?)
    : AsyncTask<Void, Int, Boolean>() {

    /**
     * Opened by the progress thread after its last step and awaited on both outcomes, so the task
     * lasts at least 50 × 40 ms = 2000 ms.
     */
    val animationLock = CountDownLatch(1)

    companion object {
        private val TAG = "InstantWallpaperTask"
        val WALLPAPER = 1
        val LOCKSCREEN = 2
    }

    override fun onPreExecute() {
        super.onPreExecute()
        circleProgress?.max = 100
        circleProgress?.progress = 0
        circleProgress?.visibility = View.VISIBLE
    }

    override fun doInBackground(vararg voids: Void?): Boolean {

        // Drives the progress indicator for a fixed time while the wallpaper is being set
        Thread(Runnable {
            // Step i publishes 2i, so 1 gives 2 and 50 gives 100.
            for (i in 1..50) {
                publishProgress(i * 2)
                Thread.sleep(40)
            }
            animationLock.countDown()
        }).start()

        try {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && where == LOCKSCREEN)
                WallpaperManager.getInstance(activity).setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK)
             else
                WallpaperManager.getInstance(activity).setBitmap(bitmap)
            // Jumps the view to 100 once the call returns; the progress thread keeps publishing
            // its own values until it finishes.
            publishProgress(100)
        } catch (e: Exception) {
            Log.e("Error: ", e.message)
            // A failure still shows the full progress run before onPostExecute hides the view.
            animationLock.await()
            return false
        }
        animationLock.await()
        return true
    }

    override fun onProgressUpdate(vararg values: Int?) {
        circleProgress?.progress = values[0]!!
    }

    /**
     * AsyncTask calls this instead of onPostExecute when cancelled; once the fields are null, the
     * ?. accesses in animateActionIndicator do nothing.
     */
    override fun onCancelled() {
        super.onCancelled()
        activity = null
        id = null
        root = null
        circleProgress = null
        layoutActionIndicator = null
    }

    override fun onPostExecute(success: Boolean?) {
        circleProgress?.visibility = View.GONE
        circleProgress?.progress = 0

        if (success == true) animateActionIndicator()

        // Runs on both outcomes; the caller's bitmap can't be drawn afterwards.
        bitmap.recycle()
        System.gc()
        onPostExecute?.invoke()
        // Only a wallpaper that was set is reported.
        if (success != true) return
        // activity is still set here because onPostExecute doesn't run after cancellation, the
        // only place it is cleared.
        val queue = RequestSingleton.getInstance(activity!!)

        // [ID] and [GID] in the server's URL template become the wallpaper id and this device's
        // ANDROID_ID.
        var pingUrl = Config.server.zglos_ustaw_na_pulpit
        pingUrl = pingUrl.replace("[ID]", id.toString())

        val androidId = Settings.Secure.getString(activity!!.contentResolver, Settings.Secure.ANDROID_ID)
        pingUrl = pingUrl.replace("[GID]", androidId)
        // Report the set wallpaper to the server.
        val jsObjRequest = JsonObjectRequest(
                Request.Method.GET, pingUrl, null,

                Response.Listener<JSONObject> { response ->
                    Log.d(TAG, "Send downloaded wallpaper request $response")
                },
                Response.ErrorListener { error -> Log.d("onErrorResponse: ", error.toString()) })

        queue.addToRequestQue(jsObjRequest)

    }

    /**
     * Fades in over 1000 ms after 300 ms, then from the end action fades out over 1000 ms after
     * 500 ms and hides, about 2.8 s in all; each action rereads the field, so a reference cleared
     * by onCancelled meanwhile is skipped.
     */
    fun animateActionIndicator() {
        layoutActionIndicator?.let { layoutActionIndicator ->
            layoutActionIndicator.animate().apply {
                alpha(1f)
                startDelay = 300
                duration = 1000
                interpolator = DecelerateInterpolator()
                withStartAction {
                    this@DownloadInstantWallpaperTask.layoutActionIndicator?.visibility = View.VISIBLE
                }
                withEndAction {
                    this@DownloadInstantWallpaperTask.layoutActionIndicator?.apply {
                        animate().apply {
                            alpha(0f)
                            duration = 1000
                            startDelay = 500
                            interpolator = AccelerateInterpolator()
                            withEndAction {
                                this@DownloadInstantWallpaperTask.layoutActionIndicator?.visibility = View.GONE
                            }
                            start()
                        }
                    }
                }
                start()
            }
        }
    }
}
