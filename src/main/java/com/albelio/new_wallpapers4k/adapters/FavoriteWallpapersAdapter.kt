/*
 * RecyclerView adapter that shows favorite wallpapers as square thumbnails, with the list and
 * placeholder inherited from PageAdapter. Each bound cell loads its image by wallpaper id with
 * Picasso. Tapping a thumbnail opens SetWallpaperActivity with the whole list and the tapped
 * position.
 */
package com.albelio.new_wallpapers4k.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.albelio.new_wallpapers4k.Config
import com.albelio.new_wallpapers4k.R
import com.albelio.new_wallpapers4k.SetWallpaperActivity

class FavoriteWallpapersAdapter(context: Context, thumbnailSize:Int): PageAdapter(context, thumbnailSize) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.thumbnail_favorite, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The image URL is the list template with [ID] replaced by the wallpaper id; the image is
        // resized to a thumbnailSize square, and the blank placeholder fills the cell until
        // loading ends.
        Picasso.get().load(Config.server.images_list.replace("[ID]", list[position].id.toString())).resize(thumbnailSize,thumbnailSize).placeholder(placeholder).into((holder as ViewHolder).ivThumbnail)
    }

    fun showPreview(position: Int) {
        with(Intent(context, SetWallpaperActivity::class.java)) {
            putExtra("position", position)
            // The whole list travels with the position, so the receiving activity gets every
            // wallpaper, not only the tapped one.
            putParcelableArrayListExtra("list", list)
            context.startActivity(this)
        }
    }


    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        internal var ivThumbnail: ImageView

        init {
            ivThumbnail = itemView.findViewById(R.id.image_view_thumbnail)
            // adapterPosition is read at click time, not bind time, so it reflects the holder's
            // current place; it can be NO_POSITION (-1) while a layout is pending.
            ivThumbnail.setOnClickListener {showPreview(adapterPosition)}
        }
    }
}
