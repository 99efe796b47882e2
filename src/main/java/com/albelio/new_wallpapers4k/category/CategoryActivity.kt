/*
 * Shows one category as three swipeable pages, each a CategoryFragment built from the category id,
 * name and item string plus the Page at that index. The three values arrive as intent extras, are
 * replaced by saved state when the activity is recreated, and are written back in
 * onSaveInstanceState. The tab strip is tied to the pager, and each tab gets a custom TextView
 * with a left icon. The selection listener switches each icon's tint between colorAccent and
 * colorPrimaryLight.
 */
package com.albelio.new_wallpapers4k.category

import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.albelio.new_wallpapers4k.R
import com.albelio.new_wallpapers4k.category.fragments.CategoryFragment
import com.albelio.new_wallpapers4k.fragments.Page

class CategoryActivity : AppCompatActivity() {

    private lateinit var adapter: YourPagerAdapter
    internal var categoryId = 0
    /**
     * Tab icons by page index; the three entries line up with the three pages and the three tab
     * titles.
     */
    internal var icons = intArrayOf(
        R.drawable.ic_action_calendary2,
        R.drawable.ic_action_heart2,
        R.drawable.ic_action_download2
    )
    internal var categoryName = ""
    internal var categoryItems = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)


        val bundle = intent.extras
        // When extras are present, name and items must both be there, because !! throws on a
        // missing string.
        if (bundle != null) {
            categoryId = bundle.getInt("id")
            categoryName = bundle.getString("name")!!
            categoryItems = bundle.getString("items")!!
        }

        // Saved state is read after the extras, so a recreated activity keeps the values it saved
        // instead of starting again from the intent.
        if (savedInstanceState != null) {
            categoryId = savedInstanceState.getInt("id")
            categoryName = savedInstanceState.getString("name")!!
            categoryItems = savedInstanceState.getString("items")!!
        }

        adapter = YourPagerAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.viewPagerCategory).adapter = adapter
        findViewById<TabLayout>(R.id.tabLayoutCategory).tabMode = TabLayout.MODE_SCROLLABLE
        findViewById<TabLayout>(R.id.tabLayoutCategory).setupWithViewPager(findViewById<ViewPager>(R.id.viewPagerCategory))

        for (i in icons.indices) {
            ContextCompat.getDrawable(this, icons[i])?.setColorFilter(
                ContextCompat.getColor(
                    this,
                    R.color.colorPrimaryLight
                ), PorterDuff.Mode.MULTIPLY
            )
        }

        for (i in icons.indices) {
            // Stops early if the tab strip has fewer tabs than icons. With getCount at 3 and three
            // icons, every tab gets a custom view, which the casts in the selection listener
            // depend on.
            if (i >= findViewById<TabLayout>(R.id.tabLayoutCategory).tabCount) break
            val tab = TextView(this)
            tab.text = adapter.getPageTitle(i)
            tab.setTextColor(ContextCompat.getColorStateList(this, R.color.tab_colors))
            tab.textSize = 12f
            tab.setTypeface(tab.typeface, Typeface.BOLD)
            val icon = ContextCompat.getDrawable(this, icons[i])
            if (icon != null) {
                // setCompoundDrawables draws with the drawable's own bounds, so without these the
                // icon would have zero size.
                icon.setBounds(
                    0, 0, icon.intrinsicWidth, icon
                        .intrinsicHeight
                )
                tab.setCompoundDrawables(icon, null, null, null)
            }
            findViewById<TabLayout>(R.id.tabLayoutCategory).getTabAt(i)?.customView = tab
        }

        findViewById<TabLayout>(R.id.tabLayoutCategory).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val view = tab.customView as TextView
                // compoundDrawables[0] is the left icon set above, and the pager is moved only
                // when that icon exists.
                if (view.compoundDrawables[0] != null) {
                    view.compoundDrawables[0].setColorFilter(
                        ContextCompat.getColor(
                            this@CategoryActivity,
                            R.color.colorAccent
                        ), PorterDuff.Mode.MULTIPLY
                    )
                    findViewById<ViewPager>(R.id.viewPagerCategory).currentItem =
                        findViewById<TabLayout>(R.id.tabLayoutCategory).selectedTabPosition
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val view = tab.customView as TextView
                if (view.compoundDrawables[0] != null) {
                    view.compoundDrawables[0].setColorFilter(
                        ContextCompat.getColor(
                            this@CategoryActivity,
                            R.color.colorPrimaryLight
                        ), PorterDuff.Mode.MULTIPLY
                    )
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        // Opens on the second page. The listener is already attached, so this selection tints that
        // tab's icon with colorAccent and runs the unselect tint on the first tab.
        findViewById<ViewPager>(R.id.viewPagerCategory).currentItem = 1
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("id", categoryId)
        outState.putString("name", categoryName)
        outState.putString("items", categoryItems)
    }

    /**
     * Takes a View so it can serve as a click handler, and behaves like the system back press.
     */
    fun back(view: View) {
        onBackPressed()
    }

    inner class YourPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        internal var tabName = resources.getStringArray(R.array.category_tabs)

        /**
         * Page.values() must hold at least three constants. Their order decides which Page each
         * tab shows, matched by index to the titles in category_tabs.
         */
        override fun getItem(position: Int): Fragment {
            return CategoryFragment.newInstance(
                categoryId,
                Page.values()[position],
                categoryName,
                categoryItems
            )
        }

        override fun getCount(): Int {
            return 3
        }

        val tabLayout: View
            get() = findViewById<TabLayout>(R.id.tabLayoutCategory)

        override fun getPageTitle(position: Int): CharSequence {
            return tabName[position]
        }
    }
}
