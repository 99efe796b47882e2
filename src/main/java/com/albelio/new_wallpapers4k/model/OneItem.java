/*
 * Represents one item as raw strings and implements Parcelable so it can be passed between Android
 * components. writeToParcel and the Parcel constructor handle the same six strings in the same
 * order; IdKat, changedLike and isFav are not written, so after a round trip they come back null
 * and false. equals and hashCode use only ListaId, XY and Kadr, so items that differ only in like,
 * date or favourite state are equal. getFavResource maps the isFav flag to one of two heart
 * drawables.
 */
package com.albelio.new_wallpapers4k.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.albelio.new_wallpapers4k.R;

public class OneItem implements Parcelable{


    private String IdKat;

    private String ListaId;

    private String XY;

    private String Kadr;

    private String date;

    private String download;

    private String like;

    /**
     * Runtime-only flags: neither is parcelled nor part of equality.
     */
    private boolean changedLike = false;

    private boolean isFav = false;

    /**
     * The platform looks this up by the name CREATOR when rebuilding items from a Parcel.
     */
    public static Parcelable.Creator<OneItem> CREATOR = new Parcelable.Creator<OneItem>() {

        // metoda fabrykująca całą naszą klasę obiektów
        @Override
        public OneItem createFromParcel(Parcel source) {
            return new OneItem(source);
        }

        // metoda fabrykująca tablicę obiektów
        @Override
        public OneItem[] newArray(int i) {
            return new OneItem[i];
        }
    };

    public String getKadr() {
        return Kadr;
    }

    public String getIdKat() {
        return IdKat;
    }

    public String getListaId() {
        return ListaId;
    }

    public String getDate() {
        return date;
    }

    public String getLike() {
        return like;
    }

    public String getDownload() {
        return download;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public String getXY() {
        return XY;
    }

    /**
     * Konstruktor
     */
    public OneItem(String ListaId, String download, String XY, String kadr, String date, String like) {
        // Leaves IdKat null; note the parameter order puts download before XY.
        this.ListaId = ListaId;
        this.download = download;
        this.XY = XY;
        this.Kadr = kadr;
        this.date = date;
        this.like = like;
    }

    /**
     * Same as the six-argument constructor, plus IdKat.
     */
    public OneItem(String idkat, String ListaId, String download, String XY, String kadr, String date, String like) {
        this.IdKat = idkat;
        this.ListaId = ListaId;
        this.download = download;
        this.XY = XY;
        this.Kadr = kadr;
        this.date = date;
        this.like = like;
    }

    /**
     * Konstruktor definiujący nasz obiekt na podstawie otrzymywanych parceli
     */
    public OneItem(Parcel in) {
        // czytanie wartości z percli
        this.ListaId = in.readString();
        // Reads continue in the exact writeToParcel order (ListaId, download, XY, Kadr, date,
        // like); swapping two reads silently swaps those values.
        this.download = in.readString();
        this.XY = in.readString();
        this.Kadr = in.readString();
        this.date = in.readString();
        this.like = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries only strings and no file descriptors.
        return 0;
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This write order is the contract with OneItem(Parcel); IdKat and the two flags are not
        // written.
        parcel.writeString(this.ListaId);
        parcel.writeString(this.download);
        parcel.writeString(this.XY);
        parcel.writeString(this.Kadr);
        parcel.writeString(this.date);
        parcel.writeString(this.like);
    }


    /**
     * Sprawdzanie czy ListaId, XY oraz Kadr się zgadzają
     */

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()){
            return false;
        }
        OneItem oneItem = (OneItem) o;
        // Each comparison treats two nulls as equal and null against non-null as different.
        if (ListaId != null ? !ListaId.equals(oneItem.ListaId) : oneItem.ListaId != null){
            return false;
        }
        if (XY != null ? !XY.equals(oneItem.XY) : oneItem.XY != null){
            return false;
        }
        // Negated so the method returns true only when Kadr also matches.
        return !(Kadr != null ? !Kadr.equals(oneItem.Kadr) : oneItem.Kadr != null);

    }



    @Override
    public int hashCode() {
        int result;
        // Uses the same three fields as equals, so equal items hash alike; all three null gives 0,
        // and with only ListaId set the result is ListaId.hashCode() * 31 * 31.
        result = (ListaId != null ? ListaId.hashCode() : 0);
        result = 31 * result + (XY != null ? XY.hashCode() : 0);
        result = 31 * result + (Kadr != null ? Kadr.hashCode() : 0);
        return result;
    }

    public boolean isChangedLike() {
        return changedLike;
    }

    public void setChangedLike(boolean changedLike) {
        this.changedLike = changedLike;
    }

    public boolean isFav() {
        return isFav;
    }

    public int getFavResource(){
        // Red heart when favourited, white otherwise.
        return isFav() ? R.drawable.ic_heart_red : R.drawable.ic_heart_white;
    }

    public void setIsFav(boolean fav) {
        isFav = fav;
    }
}
