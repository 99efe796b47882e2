package com.albelio.new_wallpapers4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainScreenTest extends AppTest {

    @Test
    public void startShowsSixTabsWithTheNewTabFilledFromTheBackend() {
        MainActivity activity = launch(MainActivity.class, null);
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        waitFor("the six tabs", () -> tabs.getTabCount() == 6);
        assertEquals("Top downloaded", ((TextView) tabs.getTabAt(3).getCustomView()).getText().toString());
        assertEquals(1, tabs.getSelectedTabPosition());

        RecyclerView grid = page(activity, 1);
        waitFor("the NEW grid", () -> grid.getAdapter().getItemCount() == 10);
        assertEquals("2026-12-15", label(grid, 0).getText().toString());
        assertTrue(backend.requests.get(0).startsWith("serwery.php?width="));
    }
}
