/*
 * Exercises the main screen's wallpaper lists against the test backend. It covers the pages filled
 * from one fetched response, refresh with and without a connection, a response with mismatched
 * arrays, the favourites page read from FavoriteManager, a thumbnail that opens the preview, and
 * the bottom banner driven by a backend setting. Each test starts the main activity, selects tabs
 * on the TabLayout and waits for the RecyclerView grids to fill. It then checks labels, adapter
 * counts and how many list requests reached the backend. Page lists are held statically in
 * PageFragment.Companion, so the banner test replaces that map before starting a second time.
 */
package com.albelio.new_wallpapers4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albelio.new_wallpapers4k.fragments.MainFragment;
import com.albelio.new_wallpapers4k.fragments.Page;
import com.albelio.new_wallpapers4k.fragments.PageFragment;
import com.albelio.new_wallpapers4k.model.Wallpaper;
import com.albelio.new_wallpapers4k.model.WallpapersResponse;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class ListsTest extends AppTest {

    /**
     * Selects the tab at index tab and blocks until its grid has adapter items and also laid-out
     * child views, because reading a label needs a child view. Returns that grid.
     */
    static RecyclerView open(MainActivity activity, int tab) {
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        RecyclerView grid = page(activity, tab);
        waitFor("tab " + tab, () -> grid.getAdapter().getItemCount() > 0 && grid.getChildCount() > 0);
        return grid;
    }

    @Test
    public void oneResponseFillsTheNewLikedAndDownloadedPagesInTheirOrders() {
        MainActivity activity = startMain();
        // Tab 1 is the one selected at start, so it is already filled and needs no open.
        assertEquals("2026-12-15", label(page(activity, 1), 0).getText().toString());
        assertEquals("90", label(open(activity, 2), 0).getText().toString());
        // The count is taken after the new and liked pages are loaded. The final equality then
        // shows that the downloaded page is filled from the same response, with no further
        // "tapety.php?kat=0" request.
        long requests = requests("tapety.php?kat=0");
        RecyclerView downloads = open(activity, 3);
        // The downloaded page keeps its own order, here "95" before "80".
        assertEquals("95", label(downloads, 0).getText().toString());
        assertEquals("80", label(downloads, 1).getText().toString());
        assertEquals(requests, requests("tapety.php?kat=0"));
    }

    @Test
    public void refreshFetchesAgainAndOfflineShowsTheNoInternetLayout() {
        MainActivity activity = startMain();
        MainFragment news = fragment(activity, 1);
        // The liked page sends its own request. Waiting for it first keeps that request inside the
        // baseline count, so it cannot land later and break the equality below.
        waitFor("the liked page's own request", () -> page(activity, 2).getAdapter().getItemCount() > 0);
        long requests = requests("tapety.php?kat=0");
        // While offline, a refresh must show the no-internet layout and a toast, and send nothing
        // to the backend.
        setOnline(false);
        news.getView().findViewById(R.id.btnRefresh).performClick();
        assertEquals(View.VISIBLE, news.getNoInternetLayout().getVisibility());
        assertEquals("No Internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, requests("tapety.php?kat=0"));

        setOnline(true);
        news.getView().findViewById(R.id.btnRefresh).performClick();
        assertEquals(View.GONE, news.getNoInternetLayout().getVisibility());
        waitFor("the new request", () -> requests("tapety.php?kat=0") > requests);
        // The refresh is done only when the spinner has stopped and all 10 wallpapers are back in
        // the grid.
        waitFor("the grid", () -> !news.swipeRefreshLayout.isRefreshing() && news.recyclerView.getAdapter().getItemCount() == 10);
    }

    @Test
    public void pagesWhoseArraysDisagreeInLengthAreStoredEmpty() {
        MainActivity activity = startMain();
        MainFragment news = fragment(activity, 1);
        // The new-page arrays disagree (two ids, one content string), while every like and
        // download array has length 1. Only the new page should therefore come out empty.
        WallpapersResponse response = new WallpapersResponse();
        response.newIds = new int[]{1, 2};
        response.newContent = new String[]{"a"};
        response.newFrame = new float[]{50, 50};
        response.newX = new int[]{10, 10};
        response.newY = new int[]{10, 10};
        response.likeIds = response.downloadIds = new int[]{1};
        response.likeContent = response.downloadContent = new String[]{"a"};
        response.likeFrame = response.downloadFrame = new float[]{50};
        response.likeX = response.downloadX = response.likeY = response.downloadY = new int[]{10};
        news.handleFetchedWallpapers$new_wallpapers4k(response);

        // WALLPAPERS is keyed first by 0 and then by Page.
        assertTrue(PageFragment.Companion.getWALLPAPERS().get(0).get(Page.NEW).isEmpty());
        assertEquals(0, news.recyclerView.getAdapter().getItemCount());
        assertEquals(1, PageFragment.Companion.getWALLPAPERS().get(0).get(Page.LIKE).size());
        assertEquals(1, PageFragment.Companion.getWALLPAPERS().get(0).get(Page.DOWNLOAD).size());
    }

    @Test
    public void favouritesListWhatTheFavouriteManagerHoldsEachTime() {
        // Two favourites are stored before the activity starts, so the favourites tab (index 5)
        // has them to list.
        FavoriteManager favorites = new FavoriteManager(context());
        Wallpaper first = new Wallpaper(101, "40", 50f, 1920, 1080);
        favorites.addWallpaper(first);
        favorites.addWallpaper(new Wallpaper(302, "3", 35f, 2400, 1200));
        MainActivity activity = startMain();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(5).select();
        MainFragment favourites = fragment(activity, 5);
        waitFor("the favourites", () -> favourites.recyclerView.getAdapter().getItemCount() == 2);

        // The removal is not seen until the refresh button reads the manager again; the count then
        // drops from 2 to 1.
        favorites.removeWallpaper(first);
        favourites.getView().findViewById(R.id.btnRefresh).performClick();
        assertEquals(1, favourites.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void theFavouriteManagerMatchesAWallpaperWhateverItsCount() {
        // Trace: adding 104 with "90" succeeds. Adding 104 with "91" fails as a duplicate. 104
        // with "95" counts as present. The same id with 1920 by 1080 does not. So wallpapers that
        // differ only in the second argument match, and wallpapers with other last two numbers do
        // not.
        FavoriteManager favorites = new FavoriteManager(context());
        Wallpaper wallpaper = new Wallpaper(104, "90", 45f, 2400, 1350);
        assertTrue(favorites.addWallpaper(wallpaper));
        assertFalse(favorites.addWallpaper(new Wallpaper(104, "91", 45f, 2400, 1350)));
        assertTrue(favorites.isWallpaperInFavorite(new Wallpaper(104, "95", 45f, 2400, 1350)));
        assertFalse(favorites.isWallpaperInFavorite(new Wallpaper(104, "90", 45f, 1920, 1080)));
        // Removing by the "91" copy removes the stored "90" entry, so removing the original
        // afterwards finds nothing.
        assertTrue(favorites.removeWallpaper(new Wallpaper(104, "91", 45f, 2400, 1350)));
        assertFalse(favorites.removeWallpaper(wallpaper));
        assertTrue(favorites.getWallpapers().isEmpty());
    }

    @Test
    public void aThumbnailOpensThePreviewWithTheListAndItsPosition() {
        MainActivity activity = startMain();
        RecyclerView grid = open(activity, 3);
        // Position 2 on the downloaded page. The intent must carry that position and the whole
        // list of 10, whose entry at index 2 has id 302.
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.image_view_thumbnail).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetWallpaperActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("position", -1));
        ArrayList<Wallpaper> list = intent.getParcelableArrayListExtra("list");
        assertEquals(10, list.size());
        assertEquals(302, list.get(2).getId());
    }

    @Test
    public void theBottomBannerFollowsTheSetting() {
        // With the default settings the banner is visible.
        assertEquals(View.VISIBLE, fragment(startMain(), 1).getBottomBannerHolder().getVisibility());
        destroyActivities();
        // The setting is changed after the first screens are destroyed. The static page map is
        // emptied so the second start keeps no pages from the first.
        backend.settings().addProperty("showAdInMainWindow", false);
        PageFragment.Companion.setWALLPAPERS(new java.util.concurrent.ConcurrentHashMap<>());
        MainActivity activity = startMain();
        MainFragment liked = fragment(activity, 2);
        assertEquals(View.GONE, liked.getBottomBannerHolder().getVisibility());
    }
}
