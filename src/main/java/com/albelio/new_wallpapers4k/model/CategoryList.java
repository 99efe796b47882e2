/*
 * Top-level Gson target for the category response: the JSON key Category maps to the list of
 * Category objects, and polaczenie is a plain field with a getter and setter.
 */
package com.albelio.new_wallpapers4k.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CategoryList {

    private String polaczenie;

    /**
     * Starts empty, so getCategories() never returns null when the key is missing.
     */
    @SerializedName("Category")
    private List<Category> categories = new ArrayList<>();


    public String getPolaczenie() {
        return polaczenie;
    }

    public void setPolaczenie(String polaczenie) {
        this.polaczenie = polaczenie;
    }

    public List<Category> getCategories() {
        return categories;
    }
}
