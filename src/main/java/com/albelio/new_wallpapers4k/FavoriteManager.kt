/*
 * Stores favourite wallpapers as a single JSON array string under one key in private
 * SharedPreferences. Every method parses the whole list again through Gson, so nothing is cached
 * between calls. Adding and removing write the full array back with apply. Wallpaper's equals
 * decides what counts as a duplicate and what gets removed.
 */
package com.albelio.new_wallpapers4k

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.albelio.new_wallpapers4k.model.Wallpaper

class FavoriteManager(context: Context) {

    companion object {
        /**
         * When the key is missing, every read falls back to "[]", so the first call sees an empty
         * list.
         */
        val LIST_KEY = "favoriteList"
    }

    private val gson = Gson()
    private val pref: SharedPreferences = context.getSharedPreferences("favorites", Context.MODE_PRIVATE)

    /**
     * Returns false without writing when an equal item is already stored, so this method never
     * adds a duplicate.
     */
    fun addWallpaper(wallpaper: Wallpaper): Boolean {
        var items: ArrayList<Wallpaper> = gson.fromJson(
            pref.getString(LIST_KEY, "[]"), object
                : TypeToken<ArrayList<Wallpaper>>() {}.type
        )
        if (items.contains(wallpaper)) {
            Log.d("FavoriteManager", "added fail cus it is already fav")
            return false
        } else {
            items.add(wallpaper)
            // apply writes to disk asynchronously, but the in-memory preferences update at once,
            // so a read straight after this sees the new list.
            pref.edit().putString(LIST_KEY, gson.toJson(items)).apply()
            Log.d("FavoriteManager", "added")
            return true
        }
    }

    fun removeWallpaper(wallpaper: Wallpaper): Boolean {
        var items: ArrayList<Wallpaper> = gson.fromJson(
            pref.getString(LIST_KEY, "[]"), object
                : TypeToken<ArrayList<Wallpaper>>() {}.type
        )
        if (items.contains(wallpaper)) {
            // ArrayList.remove drops only the first equal item.
            items.remove(wallpaper)
            pref.edit().putString(LIST_KEY, gson.toJson(items)).apply()
            Log.d("FavoriteManager", "removed")
            return true
        } else {
            Log.d("FavoriteManager", "removed failed cus its not fav")
            return false
        }
    }

    fun isWallpaperInFavorite(wallpaper: Wallpaper): Boolean {
        val items: ArrayList<Wallpaper> = gson.fromJson(
            pref.getString(LIST_KEY, "[]"), object
                : TypeToken<ArrayList<Wallpaper>>() {}.type
        )

        return items.contains(wallpaper)
    }

    /**
     * Returns a newly parsed list, so changing it does not change what is stored.
     */
    fun getWallpapers(): ArrayList<Wallpaper> {
        val items: ArrayList<Wallpaper> = gson.fromJson(
            pref.getString(LIST_KEY, "[]"), object
                : TypeToken<ArrayList<Wallpaper>>() {}.type
        )
        return items;
    }

}
