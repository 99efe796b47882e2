/*
 * Lists the wallpaper pages and ties each to the PageAdapter subclass that displays it; SEARCH
 * reuses the top-download adapter class. adapterClass is a var, so a page's adapter class can be
 * reassigned at runtime.
 */
package com.albelio.new_wallpapers4k.fragments

import com.albelio.new_wallpapers4k.adapters.FavoriteWallpapersAdapter
import com.albelio.new_wallpapers4k.adapters.NewWallpapersAdapter
import com.albelio.new_wallpapers4k.adapters.PageAdapter
import com.albelio.new_wallpapers4k.adapters.TopDownloadWallpapersAdapter
import com.albelio.new_wallpapers4k.adapters.TopLikeWallpapersAdapter

enum class Page(var adapterClass: Class<out PageAdapter>) {
    NEW(NewWallpapersAdapter::class.java),
    LIKE(TopLikeWallpapersAdapter::class.java),
    DOWNLOAD(TopDownloadWallpapersAdapter::class.java),
    SEARCH(TopDownloadWallpapersAdapter::class.java),
    FAVORITE(FavoriteWallpapersAdapter::class.java)
}
