package com.albelio.new_wallpapers4k.model

import android.os.Parcel
import android.os.Parcelable
import com.albelio.new_wallpapers4k.R

/**
 * One wallpaper of a list: content is the text shown under it (date, likes or downloads), frame
 * the percentage of its width to centre on, x and y its size. changedLike and fav are not
 * parceled, and equality ignores them and content, so a favourite is found again after its like
 * count changed.
 */
class Wallpaper(val id: Int, var content: String, val frame: Float, val x: Int, val y: Int) : Parcelable {

    var changedLike = false

    var fav = false

    fun getFavResource(): Int = if (fav) R.drawable.ic_heart_red else R.drawable.ic_heart_white

    override fun equals(other: Any?): Boolean =
        other is Wallpaper && id == other.id && frame == other.frame && x == other.x && y == other.y

    override fun hashCode(): Int = ((id * 31 + frame.hashCode()) * 31 + x) * 31 + y

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(content)
        parcel.writeFloat(frame)
        parcel.writeInt(x)
        parcel.writeInt(y)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Wallpaper> {
        override fun createFromParcel(parcel: Parcel) =
            Wallpaper(parcel.readInt(), parcel.readString() ?: "", parcel.readFloat(), parcel.readInt(), parcel.readInt())

        override fun newArray(size: Int): Array<Wallpaper?> = arrayOfNulls(size)
    }
}
