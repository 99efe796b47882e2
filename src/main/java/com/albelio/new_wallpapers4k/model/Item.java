/*
 * Holds one item group's values as comma-separated strings, and each list getter splits its string
 * on commas into a new ArrayList on every call. The download, like and date getters fall back to
 * ListaId when their own field is null.
 */
package com.albelio.new_wallpapers4k.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;

@SuppressWarnings("unused")
public class Item {

    private String XY;

    private String ListaId;

    private String IdKat;

    private String Kadr;

    private String download;

    /**
     * Read from the JSON key new, which can't be a Java field name.
     */
    @SerializedName("new")
    private String date;

    private String like;

    public String getIdKat() {
        return IdKat;
    }

    public void setIdKat(String idKat) {
        this.IdKat = idKat;
    }

    /**
     * String.split drops trailing empty strings, so "1,2," gives [1, 2]; a null ListaId throws
     * NullPointerException.
     */
    public ArrayList<String> getListaId() {
        return new ArrayList<String>(Arrays.asList(ListaId.split(",")));
    }

    public ArrayList<String> getXY() {
        return new ArrayList<String>(Arrays.asList(XY.split(",")));
    }

    public void setXY(String XY) {
        this.XY = XY;
    }

    public ArrayList<String> getKadr() {
        return new ArrayList<String>(Arrays.asList(Kadr.split(",")));
    }

    public ArrayList<String> getDownload() {
        if (download != null) {
            return new ArrayList<String>(Arrays.asList(download.split(",")));
        } else {
            // With no download values, the ListaId values are returned, so the result has as many
            // entries as getListaId().
            return new ArrayList<String>(Arrays.asList(ListaId.split(",")));
        }
    }

    public ArrayList<String> getLike() {
        if (like != null) {
            return new ArrayList<String>(Arrays.asList(like.split(",")));
        } else {
            // Same fallback as getDownload: a null like yields the ListaId values.
            return new ArrayList<String>(Arrays.asList(ListaId.split(",")));
        }
    }

    public ArrayList<String> getDate() {
        if (date != null) {
            return new ArrayList<String>(Arrays.asList(date.split(",")));
        } else {
            // Same fallback for date, which Gson fills from the key new.
            return new ArrayList<String>(Arrays.asList(ListaId.split(",")));
        }
    }
}
