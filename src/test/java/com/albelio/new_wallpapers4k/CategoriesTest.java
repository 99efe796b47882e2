/*
 * Checks the categories tab of the main screen and the category screen it opens, against the stub
 * backend's category tree: Wszystkie with 10 wallpapers, Nature with 5 and its children Mountains
 * and Sea, then Cities. The helpers find the tab's list on pager page 0, wait until it has six
 * rows, and read row texts through their view holders. openCategory reaches the category screen
 * through a real tap and the intent that tap started, instead of building the intent by hand. The
 * last test parses Category JSON directly with Gson and uses no backend.
 */
package com.albelio.new_wallpapers4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.albelio.new_wallpapers4k.category.CategoryActivity;
import com.albelio.new_wallpapers4k.category.fragments.CategoryFragment;
import com.albelio.new_wallpapers4k.fragments.CategoriesFragment;
import com.albelio.new_wallpapers4k.model.Category;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CategoriesTest extends AppTest {

    /**
     * Page 0 of the main pager holds the categories fragment. Waiting for six children means the
     * stub tree has been laid out as rows, each parent followed by its children.
     */
    static RecyclerView categories(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        CategoriesFragment fragment = (CategoriesFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, 0);
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerViewCategories);
        waitFor("the categories", () -> list.getAdapter() != null && list.getChildCount() == 6);
        return list;
    }

    /**
     * The row must already be bound, since findViewHolderForAdapterPosition only finds rows that
     * are laid out.
     */
    static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Opens the category screen the way a user does: tapping a row of the categories tab. */
    CategoryActivity openCategory(int position, int root) {
        MainActivity main = startMain();
        // The tap target depends on the row type: parent_root for a parent, child_root for a
        // child.
        categories(main).findViewHolderForAdapterPosition(position).itemView.findViewById(root).performClick();
        // Robolectric records the started intent without starting it, so the test launches
        // CategoryActivity itself with that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
        return launch(CategoryActivity.class, intent);
    }

    @Test
    public void theCategoriesTabShowsTheTreeWithCountsAndThumbnails() {
        RecyclerView list = categories(startMain());
        // Row 0 is the Wszystkie parent and row 2 is Nature's first child; counts show in
        // parentheses.
        assertEquals("Wszystkie", text(list, 0, R.id.text_view_category_parent));
        assertEquals("(10)", text(list, 0, R.id.text_view_category_parent_number));
        assertEquals("Nature", text(list, 1, R.id.text_view_category_parent));
        assertEquals("(5)", text(list, 1, R.id.text_view_category_parent_number));
        assertEquals("Mountains", text(list, 2, R.id.text_view_category_child));
        assertEquals("(2)", text(list, 2, R.id.text_view_category_child_number));
        assertEquals("Cities", text(list, 4, R.id.text_view_category_parent));
        ImageView thumbnail = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.image_view_category_child);
        // The thumbnail counts as loaded once its drawable is of Picasso's own drawable class.
        waitFor("the round thumbnail", () -> thumbnail.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
    }

    @Test
    public void offlineTheCategoriesTabShowsTheNoInternetLayout() {
        MainActivity activity = startMain();
        RecyclerView list = categories(activity);
        // Going offline only after the list has loaded, then tapping refresh, must bring up the
        // no-internet layout and a toast.
        setOnline(false);
        // The refresh button and the no-internet layout sit two parents above the list.
        View root = (View) list.getParent().getParent();
        root.findViewById(R.id.btnRefresh).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.noInternetLayout).getVisibility());
        assertEquals("No Internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aParentOrAChildOpensItsCategoryScreen() {
        MainActivity main = startMain();
        RecyclerView list = categories(main);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.parent_root).performClick();
        Intent parent = shadowOf(main).getNextStartedActivity();
        // A parent's intent carries id, name and its count as the string extra items; a child's
        // carries its own id (12 for Sea) and name.
        assertEquals(1, parent.getIntExtra("id", -1));
        assertEquals("Nature", parent.getStringExtra("name"));
        assertEquals("5", parent.getStringExtra("items"));
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.child_root).performClick();
        Intent child = shadowOf(main).getNextStartedActivity();
        assertEquals(12, child.getIntExtra("id", -1));
        assertEquals("Sea", child.getStringExtra("name"));
    }

    @Test
    public void theCategoryScreenShowsThreeTabsOfItsWallpapersUnderAHeader() {
        CategoryActivity activity = openCategory(1, R.id.parent_root);
        TabLayout tabs = activity.findViewById(R.id.tabLayoutCategory);
        // The category screen has three tabs with custom title views, and tab 1 is Top liked.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Top liked", ((TextView) tabs.getTabAt(1).getCustomView()).getText().toString());

        ViewPager pager = activity.findViewById(R.id.viewPagerCategory);
        CategoryFragment liked = (CategoryFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, 1);
        RecyclerView grid = liked.recyclerView();
        // Tab 1 must request kat=1 and show all five wallpapers; its first label holds that
        // wallpaper's like count.
        waitFor("the category's wallpapers", () -> grid.getAdapter().getItemCount() == 5);
        assertTrue(backend.requests.contains("tapety.php?kat=1"));
        assertEquals("90", label(grid, 0).getText().toString());

        View root = (View) grid.getParent();
        assertEquals("Nature", ((TextView) root.findViewById(R.id.category_name)).getText().toString());
        assertEquals("5 wallpapers", ((TextView) root.findViewById(R.id.category_items)).getText().toString());
        // The header sits three levels above the name view, and once laid out the first grid row
        // must start below it, so the header covers no wallpaper.
        View header = (View) root.findViewById(R.id.category_name).getParent().getParent().getParent();
        waitFor("the header laid out", () -> header.getHeight() > 0 && grid.getChildAt(0).getTop() >= header.getHeight());

        ((android.view.ViewGroup) tabs.getParent()).getChildAt(0).performClick();
        // The first child next to the tabs acts as back, so tapping it must finish the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void allWallpapersHasNoSubcategoriesAndOthersGiveACopyOfTheirs() {
        Gson gson = new Gson();
        Category all = gson.fromJson("{\"Id\":0,\"N\":\"Wszystkie\",\"I\":\"10\",\"Subkat\":[{\"Id\":5,\"N\":\"x\"}]}", Category.class);
        // Id 0 ignores its Subkat, so the Wszystkie row never expands.
        assertTrue(all.getChildItemList().isEmpty());
        Category nature = gson.fromJson("{\"Id\":1,\"N\":\"Nature\",\"I\":\"5\",\"Subkat\":[{\"Id\":11,\"N\":\"Mountains\"}]}", Category.class);
        assertEquals(1, nature.getChildItemList().size());
        assertSame(nature.getSubcategories().get(0), nature.getChildItemList().get(0));
        // getChildItemList returns the same subcategory objects in a new list on each call, so a
        // caller that changes the list leaves getSubcategories untouched.
        assertNotSame(nature.getChildItemList(), nature.getChildItemList());
    }
}
