/*
 * Downloads an image from the given URL into SetWallpaperActivity.wallpaperFile while a circular
 * progress view shows the percentage, then hands the file to the system's "Set As" chooser.
 * doInBackground only records failure in a flag; onPostExecute reads it to either show a toast or
 * build a shareable URI, grant access to matching apps, start the chooser, call the callback and
 * send a GET report with the wallpaper id and device id. circleProgress must be set before
 * execute, since each use of it is non-null-asserted.
 */
package com.albelio.new_wallpapers4k.tasks

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Toast

import androidx.core.content.FileProvider

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.github.lzyzsd.circleprogress.CircleProgress
import com.albelio.new_wallpapers4k.Config
import com.albelio.new_wallpapers4k.RequestSingleton
import com.albelio.new_wallpapers4k.SetWallpaperActivity

import java.io.BufferedInputStream
import java.io.FileOutputStream
import java.net.URL

import org.json.JSONObject

open class DownloadSetWallpaperTask(private val activity: Activity, private var circleProgress: CircleProgress?, private val id: String,
                               val onPostExecute: (() -> Unit)?)
    : AsyncTask<String, Int, Void>() {

    companion object {
        private val TAG = "DownloadSetWallpaper"
    }

    /**
     * AsyncTask runs doInBackground before onPostExecute, so the read there sees what the
     * background work wrote.
     */
    private var failed = false

    override fun onPreExecute() {
        super.onPreExecute()
        circleProgress!!.max = 100
        circleProgress!!.visibility = View.VISIBLE
    }

    override fun doInBackground(vararg f_url: String?): Void? {
        try {
            val url = URL(f_url[0])
            val connection = url.openConnection()
            // Identity encoding makes contentLength the real byte count, not a compressed size; it
            // is -1 when the server sends none. The bytes are then read through a second
            // connection from url.openStream().
            connection.setRequestProperty("Accept-Encoding", "identity")
            connection.connect()

            val lengthOfFile = connection.contentLength
            val input = BufferedInputStream(url.openStream(), 8192)
            val output = FileOutputStream(SetWallpaperActivity.wallpaperFile)

            // Reads 1024-byte chunks through an 8192-byte buffer; read returns -1 at end of
            // stream, which ends the loop.
            val data = ByteArray(1024)

            var total: Long = 0

            var count = input.read(data)
            while (count != -1) {
                total += count.toLong()

                // For example, 512000 of 2048000 bytes gives 25. A missing (-1) or zero length
                // gives no percentage.
                if (lengthOfFile > 0) publishProgress((total * 100 / lengthOfFile).toInt())

                output.write(data, 0, count)
                count = input.read(data)
            }

            output.flush()
            output.close()
            input.close()

        } catch (e: Exception) {
            // onPostExecute then says the download failed, instead of offering the file.
            Log.e("Error: ", e.message)
            failed = true
        }

        return null
    }

    override fun onProgressUpdate(vararg progress: Int?) {
        circleProgress!!.progress = progress[0]!!
    }

    override fun onPostExecute(v: Void?) {
        circleProgress!!.visibility = View.GONE
        circleProgress!!.progress = 0
        if (failed) {
            Toast.makeText(activity, "Download failed", Toast.LENGTH_SHORT).show()
            return
        }
        val uriForFile: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(activity
                    , activity.packageName + ".provider", SetWallpaperActivity.wallpaperFile)
        } else Uri.fromFile(SetWallpaperActivity.wallpaperFile)

        Log.d("wallpaperFilePath: ", SetWallpaperActivity.wallpaperFile.absolutePath)
        Log.d("uriForFile: ", uriForFile.toString())
        val url = SetWallpaperActivity.wallpaperFile.toString()
        val intent = Intent(Intent.ACTION_ATTACH_DATA)
        val mime = MimeTypeMap.getSingleton()
        // Takes the text after the last dot, e.g. ".../wallpaper.jpg" gives "jpg" and the MIME
        // type "image/jpeg".
        val ext = url.substring(url.lastIndexOf('.') + 1)
        val type: String = mime.getMimeTypeFromExtension(ext)
        // Grant permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Each activity that can handle ACTION_ATTACH_DATA gets read and write access to the
            // URI, so whichever one is chosen can open the file.
            val resInfoList = activity.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)

            for (resolveInfo in resInfoList) {
                val packageName = resolveInfo.activityInfo.packageName
                activity.grantUriPermission(packageName, uriForFile, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        }
        intent.setDataAndType(uriForFile, type)
        intent.putExtra("mimeType", type)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The result comes back to the activity's onActivityResult under REQUEST_SET_WALLPAPER.
        activity.startActivityForResult(Intent.createChooser(intent, "Set As"), SetWallpaperActivity.REQUEST_SET_WALLPAPER)
        // Not reached after a failed download, and called before the report is queued.
        onPostExecute?.invoke()
        val queue = RequestSingleton.getInstance(activity)

        // Same report as the instant task, with the reply only logged; it is sent once the chooser
        // opens, whether or not the user then sets the wallpaper.
        var pingUrl = Config.server.zglos_ustaw_na_pulpit
        pingUrl = pingUrl.replace("[ID]", id.toString())

        val androidId = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
        pingUrl = pingUrl.replace("[GID]", androidId)
        // Report the set wallpaper to the server.
        val jsObjRequest = JsonObjectRequest(Request.Method.GET, pingUrl, null,
                Response.Listener<JSONObject> { response ->
                    Log.d(TAG, "Send downloaded wallpaper request $response")
                },
                Response.ErrorListener { error -> Log.d("onErrorResponse: ", error.toString()) })

        queue.addToRequestQue(jsObjRequest)
    }

    /**
     * Swaps in another progress view and returns the task so the call can be chained before
     * execute.
     */
    fun setCircleProgress(circleProgress: CircleProgress): DownloadSetWallpaperTask {
        this.circleProgress = circleProgress
        return this
    }

}
