/*
 * Declares one void, no-argument method, so it returns no result to its callers.
 */
package com.albelio.new_wallpapers4k.fragments.presenters;

public interface ICategoryPresenter {

    void getListCategory();
}
