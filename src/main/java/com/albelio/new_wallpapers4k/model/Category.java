/*
 * Holds one category with a list of Subkat children and adapts it to the expandable recycler
 * view's parent-item contract. The recycler asks getChildItemList for the child rows and
 * isInitiallyExpanded for the starting state, so each parent row is shown open with its
 * subcategories under it.
 */
package com.albelio.new_wallpapers4k.model;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class  Category implements ParentListItem {

    /**
     * Gson fills this from the JSON key Subkat; the initializer leaves an empty list when the key
     * is absent.
     */
    @SerializedName("Subkat")
    private List<Subkat> subcategories = new ArrayList<>();
    private int Id;
    private String N;
    private String G;
    private String I;
    private List<Object> mChildObjectList;


    public List<Subkat> getSubcategories() {
        return subcategories;
    }

    public int getId() {
        return Id;
    }

    public String getN() {
        return N;
    }

    public String getG() {
        return G;
    }

    public String getI() {
        return I;
    }

    @Override
    public List<Object> getChildItemList() {

            // Returns a fresh copy, so callers can't change subcategories through it; a category
            // whose getN() equals "Wszystkie" gets no children, and a null N throws
            // NullPointerException.
            if (!getN().contentEquals("Wszystkie")){
            return new ArrayList<>(subcategories);
        }

        else {
            return new ArrayList<>();
        }
    }
    @Override
    public boolean isInitiallyExpanded() {
        // Every category starts expanded.
        return true;
    }

}
