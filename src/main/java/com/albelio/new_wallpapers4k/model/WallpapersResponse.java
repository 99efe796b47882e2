/*
 * Gson target for a response holding three groups of arrays, read from JSON keys prefixed like_,
 * new_ and download_. Each group has int ids, X and Y arrays, a float kadr array and a String
 * tresc array. Any key absent from the JSON leaves its array null.
 */
package com.albelio.new_wallpapers4k.model;

import com.google.gson.annotations.SerializedName;

public class WallpapersResponse {

    /**
     * Mapped from the key IdKat by field name, with no annotation.
     */
    public String IdKat;

    @SerializedName("like_ListaId")
    public int[] likeIds;

    @SerializedName("like_X")
    public int[] likeX;

    @SerializedName("like_Y")
    public int[] likeY;

    @SerializedName("like_kadr")
    public float[] likeFrame;

    @SerializedName("like_tresc")
    public String[] likeContent;

    @SerializedName("new_ListaId")
    public int[] newIds;

    @SerializedName("new_X")
    public int[] newX;

    @SerializedName("new_Y")
    public int[] newY;

    @SerializedName("new_kadr")
    public float[] newFrame;

    @SerializedName("new_tresc")
    public String[] newContent;

    @SerializedName("download_ListaId")
    public int[] downloadIds;

    @SerializedName("download_X")
    public int[] downloadX;

    @SerializedName("download_Y")
    public int[] downloadY;

    @SerializedName("download_kadr")
    public float[] downloadFrame;

    @SerializedName("download_tresc")
    public String[] downloadContent;

    /**
     * date get generate from the server
     */
    public String data_gen;


}
