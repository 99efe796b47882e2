package com.albelio.new_wallpapers4k.model

/**
 * Posted on the EventBus when the wallpaper at position is added to (isFav) or removed from the
 * favourites.
 */
class FavEvent(val isFav: Boolean, val position: Int)
