/*
 * Binds a grid of wallpaper thumbnails that each show a like count, using the list, context,
 * placeholder and thumbnailSize that come from PageAdapter. Each bind reads the favorite state
 * from FavoriteManager and loads the image with Picasso. FavEvents passed to setFav move the shown
 * count by one and rebind that row. A tap on a row or on its thumbnail opens SetWallpaperActivity
 * with the whole list.
 */
package com.albelio.new_wallpapers4k.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.albelio.new_wallpapers4k.Config
import com.albelio.new_wallpapers4k.FavoriteManager
import com.albelio.new_wallpapers4k.R
import com.albelio.new_wallpapers4k.SetWallpaperActivity
import com.albelio.new_wallpapers4k.model.FavEvent

class TopLikeWallpapersAdapter(context: Context, thumbnailSize: Int):PageAdapter(context, thumbnailSize) {

    private val favoriteManager: FavoriteManager

    init {
        favoriteManager = FavoriteManager(context)
    }

    /**
     * The favorite state is read again from FavoriteManager on every bind instead of being taken
     * from the list, so a row rebound after notifyItemChanged shows the current value. The red
     * heart is always hidden here, and the white heart's image carries the state.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val wallpaper = list[position]
        val viewHolder = holder as ViewHolder
        viewHolder.tvLikes.text = wallpaper.content
        viewHolder.ivHeartWhite.visibility = View.VISIBLE
        viewHolder.ivHeartRed.visibility = View.GONE
        wallpaper.fav = favoriteManager.isWallpaperInFavorite(wallpaper)
        viewHolder.ivHeartWhite.setImageResource(wallpaper.getFavResource())

        // The URL is the images_list template with [ID] replaced by the wallpaper id, and resize
        // makes the thumbnail a square with sides of thumbnailSize.
        Picasso.get()
            .load(
                Config.server.images_list.replace("[ID]", wallpaper.id.toString())
            )
            .resize(thumbnailSize, thumbnailSize)
            .placeholder(placeholder)
            .into(viewHolder.ivThumbnail)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.thumbnail_likes, parent, false)
        return ViewHolder(view)
    }

    // The like counter is stored as text in content; adjust it once per favorite toggle
    fun setFav(event: FavEvent?) {
        // changedLike keeps the count within one step of its loaded value: content 12 with a
        // favorite event becomes 13 and sets the flag, a second favorite event leaves it at 13,
        // and an unfavorite event brings it back to 12. content must parse as an integer and
        // event.position must index list. The row is rebound even when the count does not change.
        if(event != null) {
            if (event.isFav && !list[event.position].changedLike) {
                list[event.position].content =
                    (Integer.valueOf(list[event.position].content) + 1).toString()
                list[event.position].changedLike = true
            } else if (!event.isFav && list[event.position].changedLike){
                list[event.position].content =
                    (Integer.valueOf(list[event.position].content) - 1).toString()
                list[event.position].changedLike = false
            }
            notifyItemChanged(event.position)

        }
    }

    fun showPreview(position: Int) {
        val intent = Intent(context, SetWallpaperActivity::class.java)
        intent.putExtra("position", position)
        // The whole list is passed along with the position.
        intent.putParcelableArrayListExtra("list", list)
        context.startActivity(intent)
    }


    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        internal var tvLikes: TextView
        internal var ivThumbnail: ImageView
        internal var ivHeartWhite: ImageView
        internal var ivHeartRed: ImageView

        init {
            tvLikes = itemView.findViewById(R.id.text_view_thumbnail)
            ivThumbnail = itemView.findViewById(R.id.image_view_thumbnail)
            ivHeartWhite = itemView.findViewById(R.id.image_view_heart_white)
            ivHeartRed = itemView.findViewById(R.id.image_view_heart_red)
            // Both the row and the thumbnail open the preview. adapterPosition is read at click
            // time, so it follows the row if it has moved since binding.
            itemView.setOnClickListener(View.OnClickListener {
                showPreview(adapterPosition)
            })
            ivThumbnail.setOnClickListener {
                showPreview(adapterPosition)
            }
        }
    }
}
