/*
 * A process-wide holder for the values from the initial server response. setData copies every
 * field at once; until it runs, the defaults apply (zero, false, empty strings, true for the
 * main-window ad, an empty server list and a new Server). Only server has a public setter, so code
 * outside this object can replace just that field.
 */
package com.albelio.new_wallpapers4k

import android.util.Log
import com.albelio.new_wallpapers4k.model.InitialResponse
import com.albelio.new_wallpapers4k.model.Server

object Config {
    var fullAddFrequency: Int = 0
        private set
    var showDownloadButton: Boolean = false
        private set
    var fullAdAfterSettingWallpaper: String = ""
        private set
    var fullAddAfterDownload: String = ""
        private set
    var fullAdAfterShare: String = ""
        private set
    var showAdInMainWindow: Boolean = true
        private set
    var showAdInPortraitPreviewWindow: String = ""
        private set
    var showAdInHorizontalPreviewWindow: String = ""
        private set

    var showMoreApps: String = ""
        private set
    var notificationAddress: String = ""
        private set
    var blockAndRedirectPackageName: String = ""
        private set
    /**
     * setData replaces this whole list rather than merging it with the previous one.
     */
    var servers: List<Server> = mutableListOf<Server>()
        private set
    /**
     * This setter is public so that the fastest-server result can overwrite the default server
     * chosen by the response.
     */
    var server: Server =
        Server()

    /**
     * Each call overwrites server as well, discarding any earlier fastest-server choice until a
     * new result arrives.
     */
    fun setData(data: InitialResponse) {
        Log.d("setData", data.toString())
        server = data.defaultServer
        servers = data.servers
        showAdInMainWindow = data.showAdInMainWindow
        showMoreApps = data.showMoreApps
        fullAddFrequency = data.fullAdFrequency
        fullAdAfterSettingWallpaper = data.fullAdAfterSettingWallpaper
        fullAddAfterDownload = data.fullAddAfterDownload
        fullAdAfterShare = data.fullAdAfterShare
        notificationAddress = data.notificationAddress
        blockAndRedirectPackageName = data.blockAndRedirectPackageName
        showDownloadButton = data.showDownloadButton
        showAdInPortraitPreviewWindow = data.showAdInPortraitPreviewWindow
        showAdInHorizontalPreviewWindow = data.showAdInHorizontalPreviewWindow
    }

}
