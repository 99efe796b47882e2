/*
 * Reports the end of a file download with a short toast: a failure message, or on success a
 * gallery registration followed by a completion message.
 */
package com.albelio.new_wallpapers4k

import android.widget.Toast

internal class PostAdRunnable (private val task: SetWallpaperActivity.DownloadFileFromURL, private val success: Boolean) : Runnable {
    override fun run() {
        if (!success) {
            Toast.makeText(
                task.activity,
                R.string.download_failed,
                Toast.LENGTH_SHORT
            ).show()}
            else {
            // Gallery registration comes before the success toast; the task supplies both the
            // activity and the file id.
            task.activity.addPicToGallery(task.activity, task.fileId)
            Toast.makeText(
                task.activity,
                R.string.download_complete,
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
