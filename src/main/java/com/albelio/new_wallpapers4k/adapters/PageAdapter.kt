/*
 * Shared base for the wallpaper grid adapters: it holds the wallpaper list, reports its size as
 * the item count, and builds a blank square placeholder sized to the thumbnails.
 */
package com.albelio.new_wallpapers4k.adapters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.recyclerview.widget.RecyclerView
import com.albelio.new_wallpapers4k.model.Wallpaper

abstract class PageAdapter(val context:Context, val thumbnailSize:Int): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var list:ArrayList<Wallpaper> = ArrayList()

    fun replaceAll(list: ArrayList<Wallpaper>) {
        // The caller's list object itself is kept, not a copy, and every row is redrawn; later
        // changes to that list reach the adapter without another notification.
        this.list = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = list.size

    /**
     * An alpha-only bitmap thumbnailSize pixels square, built once per adapter and shared by every
     * cell.
     */
    val placeholder = BitmapDrawable(context.resources,
        Bitmap.createBitmap(thumbnailSize, thumbnailSize, Bitmap.Config.ALPHA_8))

}
