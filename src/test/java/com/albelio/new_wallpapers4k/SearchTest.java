/*
 * Tests the search tab at index 4: its suggestions loaded for the locale's country, and searching
 * through the button, a picked suggestion or the Enter key. It also checks that search is refused
 * while offline. openSearch keeps the main activity and returns the tab fragment's view. search
 * and results wait for the encoded query to reach the backend, then pause briefly before counting
 * the grid.
 */
package com.albelio.new_wallpapers4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTest {

    private MainActivity main;

    View openSearch() {
        main = startMain();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(4).select();
        ViewPager pager = main.findViewById(R.id.viewPager);
        // instantiateItem returns the fragment the pager already holds for position 4, which gives
        // access to its view.
        View view = ((Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, 4)).getView();
        AutoCompleteTextView field = view.findViewById(R.id.etSearchString);
        // The suggestion adapter is set only once the suggest answer has arrived.
        waitFor("the suggestions", () -> field.getAdapter() != null);
        return view;
    }

    int search(View view, String term) {
        ((AutoCompleteTextView) view.findViewById(R.id.etSearchString)).setText(term);
        view.findViewById(R.id.image_view_search).performClick();
        return results(view, term);
    }

    /** Waits for the search of the term to reach the backend and its answer to come back. */
    int results(View view, String term) {
        // Uri.encode turns "old town" into "old%20town", so the match is on the exact request the
        // app sends.
        waitFor("the search", () -> backend.requests.contains("szukaj.php?q=" + Uri.encode(term)));
        long start = System.currentTimeMillis();
        // Gives the answer 300 ms to reach the grid before the count is read.
        waitFor("the results", () -> System.currentTimeMillis() - start > 300);
        return ((RecyclerView) view.findViewById(R.id.recyclerViewSearch)).getAdapter().getItemCount();
    }

    @Test
    public void theTabLoadsTheSuggestionsOfTheLocalesCountry() {
        AutoCompleteTextView field = openSearch().findViewById(R.id.etSearchString);
        assertEquals(5, field.getAdapter().getCount());
        assertEquals("mountain", field.getAdapter().getItem(0));
        assertTrue(backend.requests.contains("suggest.php?kraj=us"));
    }

    @Test
    public void aTermFillsTheGridWithItsWallpapers() {
        View view = openSearch();
        assertEquals(2, search(view, "sea"));
        RecyclerView grid = view.findViewById(R.id.recyclerViewSearch);
        // Two laid-out rows must exist before a label can be read.
        waitFor("the rows", () -> grid.getChildCount() == 2);
        assertEquals("33", label(grid, 0).getText().toString());
        assertEquals(1, search(view, "old town"));
        assertEquals(0, search(view, "nothing like this"));
        assertEquals(3, search(view, "city"));

        // Position 1 of the three "city" results opens the preview at that position.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_view_thumbnail).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SetWallpaperActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("position", -1));
    }

    @Test
    public void aPickedSuggestionOrTheKeyboardSearchesToo() {
        View view = openSearch();
        AutoCompleteTextView field = view.findViewById(R.id.etSearchString);
        field.setText("space");
        // The listener is called directly with position 3; what is searched is the text already in
        // the field.
        field.getOnItemClickListener().onItemClick(null, field, 3, 3);
        assertEquals(2, results(view, "space"));
        field.setText("mars");
        // Pressing Enter on the field searches as well.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(1, results(view, "mars"));
    }

    @Test
    public void offlineTheSearchSaysSoAndSendsNothing() {
        View view = openSearch();
        setOnline(false);
        ((AutoCompleteTextView) view.findViewById(R.id.etSearchString)).setText("sea");
        view.findViewById(R.id.image_view_search).performClick();
        assertEquals("No Internet connection", ShadowToast.getTextOfLatestToast());
        // The offline search is refused before any request goes out.
        assertEquals(0, requests("szukaj.php"));
    }
}
