package com.albelio.new_wallpapers4k.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to the initial request. Fields absent from the JSON keep these defaults, so an empty
 * body gives the same settings as Config's own defaults.
 */
public class InitialResponse {

    public Server defaultServer = new Server();

    public List<Server> servers = new ArrayList<>();

    public boolean showAdInMainWindow = true;

    public String showMoreApps = "";

    public int fullAdFrequency;

    public String fullAdAfterSettingWallpaper = "";

    public String fullAddAfterDownload = "";

    public String fullAdAfterShare = "";

    public String notificationAddress = "";

    public String blockAndRedirectPackageName = "";

    public boolean showDownloadButton;

    public String showAdInPortraitPreviewWindow = "";

    public String showAdInHorizontalPreviewWindow = "";

}
