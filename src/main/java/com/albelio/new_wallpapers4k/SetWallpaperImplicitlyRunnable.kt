/*
 * Starts a download-and-set-wallpaper task for the activity's current wallpaper, which drives the
 * activity's circle progress view.
 */
package com.albelio.new_wallpapers4k

import com.github.lzyzsd.circleprogress.CircleProgress
import com.albelio.new_wallpapers4k.tasks.DownloadSetWallpaperTask

internal class SetWallpaperImplicitlyRunnable (private val activity: SetWallpaperActivity) : Runnable {
    override fun run() {
        // The [ID] placeholder in the server URL template is filled with the current wallpaper id,
        // so id 42 puts 42 where [ID] stood.
        val requestUrl = Config.server.images_set_wallpapers.replace("[ID]", activity.currentWallpaperId)

        DownloadSetWallpaperTask(activity,
            activity.findViewById<CircleProgress>(R.id.circleProgress),
            activity.currentWallpaperId,
            {
                // The ad is shown only when the configured setting contains the substring po, and
                // only when the task invokes this callback.
                if (Config.fullAdAfterSettingWallpaper.contains("po"))
                    activity.showAd()
            }).execute(requestUrl)
    }
}
