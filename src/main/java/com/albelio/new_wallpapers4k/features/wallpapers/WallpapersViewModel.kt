/*
 * ViewModel that holds fetched wallpapers per category and starts category fetches. wallpapers
 * maps a category id to a map from Page to wallpaper list, and a category counts as fetched once
 * its entry is non-null. getWallpapersForCategory runs GetCategoryWallpapers and routes the Either
 * result to one of the two callbacks. It never writes into wallpapers itself.
 */
package com.albelio.new_wallpapers4k.features.wallpapers

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.albelio.new_wallpapers4k.core.exception.Failure
import com.albelio.new_wallpapers4k.features.serverdata.GetCategoryWallpapers
import com.albelio.new_wallpapers4k.fragments.Page
import com.albelio.new_wallpapers4k.model.Wallpaper
import com.albelio.new_wallpapers4k.model.WallpapersResponse

class WallpapersViewModel(private val getCategoryWallpapers: GetCategoryWallpapers) : ViewModel() {

    companion object {
        const val MAIN_CATEGORY_ID = 0
    }

    val wallpapers: MutableLiveData<MutableMap<Int, MutableMap<Page, ArrayList<Wallpaper>>?>> = MutableLiveData()

    init {
        // Starts empty, so hasWallpaperFetchedForCategory returns false for every id until a
        // caller stores an entry.
        wallpapers.value = HashMap(2)
    }

    fun hasWallpaperFetchedForCategory(categoryId: Int): Boolean {
        return wallpapers.value?.get(categoryId) != null
    }

    fun getWallpapersForCategory(categoryId: Int, handleWallpapersResponse: (WallpapersResponse) -> Unit, handleFailure: (Failure) -> Unit) {
        getCategoryWallpapers.execute({
            it.either(handleFailure, handleWallpapersResponse)
        }, categoryId)
    }

}
