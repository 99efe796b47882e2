package com.albelio.new_wallpapers4k.model;

/**
 * The search answer: five parallel arrays, index i of each describing one wallpaper.
 */
public class SearchResponse {

    public int[] ids;

    public String[] contents;

    public float[] frames;

    public int[] xs;

    public int[] ys;
}
