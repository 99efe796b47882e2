/*
 * Hosts the main screen: a six-page ViewPager linked to a TabLayout, plus the back-button flow.
 * setupAdapter builds the adapter once and gives each tab a bold TextView with its icon. Its
 * listener tints the selected tab's icon and counts reselections; five in a row show a toast with
 * the current server and each server's ping from GetFastestServer. onBackPressed offers the rating
 * dialog while the stored counter is below 4, then the exit dialog if exit messages exist, and
 * otherwise finishes.
 */
package com.albelio.new_wallpapers4k

import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.google.android.material.tabs.TabLayout
import com.albelio.new_wallpapers4k.dialogs.ExitDialog
import com.albelio.new_wallpapers4k.dialogs.RateAppDialog
import com.albelio.new_wallpapers4k.fragments.CategoriesFragment
import com.albelio.new_wallpapers4k.fragments.MainFragment
import com.albelio.new_wallpapers4k.fragments.Page
import com.albelio.new_wallpapers4k.fragments.SearchFragment
import com.albelio.new_wallpapers4k.utils.LogUtils
import com.eltevel.features.ping.GetFastestServer
import org.koin.android.ext.android.inject

import kotlinx.android.synthetic.main.activity_main.*

open class MainActivity : BackendActivity() {
    // Created on the first back press that reaches the exit branch and reused afterwards.
    protected var exitDialog: ExitDialog? = null

    // Filled only when the diagnostic toast is built; reading it earlier throws because it is
    // lateinit.
    internal lateinit var ping: Array<String?>
    // The order follows adapter positions 0 to 5, so icons[i] goes on the tab of page i.
    private val icons = intArrayOf(R.drawable.ic_action_category, R.drawable.ic_action_calendary, R.drawable.ic_action_heart, R.drawable.ic_action_download, R.drawable.ic_action_search, R.drawable.ic_action_heart)
    // Counts consecutive reselections of the current tab; selecting or unselecting any tab resets
    // it.
    internal var adminCounter = 0
    // Resolved from Koin, where androidContextModules declares it as a single, so the activity
    // shares that one instance.
    private val getFastestServer: GetFastestServer by inject()

    private val REGION = "pl"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Shown only on a fresh start, not when the activity is recreated with saved state.
        if (savedInstanceState == null) {
            smoothProgressBar!!.visibility = View.VISIBLE
        }

        viewPager!!.offscreenPageLimit = 1
    }


    override fun setupAdapter() {
        // Guard so a repeated call does not build a second adapter, rebuild the tab views or add
        // another listener.
        if (viewPager!!.adapter != null) {
            return
        }
        val deselectedColor = ContextCompat.getColor(this, R.color.colorPrimaryLight)
        val selectedColor = ContextCompat.getColor(this, R.color.colorAccent)

        //pager
        LogUtils.d("setting adapter")
        val pagerAdapter = YourPagerAdapter(supportFragmentManager)
        viewPager.adapter = pagerAdapter

        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        tabLayout.setupWithViewPager(viewPager)

        for (icon in icons) {
            ContextCompat.getDrawable(this, icon)?.setColorFilter(deselectedColor, PorterDuff.Mode.MULTIPLY)
        }

        //set custom views
        for (i in 0 until Math.min(icons.size, tabLayout!!.tabCount)) {
            val textView = TextView(this)
            textView.text = pagerAdapter.getPageTitle(i)
            textView.setTextColor(ContextCompat.getColorStateList(this, R.color.tab_colors))
            textView.textSize = 12f
            textView.setTypeface(textView.typeface, Typeface.BOLD)

            ContextCompat.getDrawable(this, icons[i])?.also {
                it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
                textView.setCompoundDrawables(it, null, null, null)
                tabLayout?.getTabAt(i)?.customView = textView
            }
        }

        //listener
        tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                LogUtils.d(TAG, "Selected")
                // The cast and compoundDrawables[0] rely on the loop above having given this tab a
                // TextView with a left drawable.
                val textView = tab.customView as TextView
                run {
                    textView.compoundDrawables[0].setColorFilter(selectedColor, PorterDuff.Mode.MULTIPLY)
                    textView.compoundDrawables[0].invalidateSelf()
                    adminCounter = 0
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                LogUtils.d(TAG, "Unselected")
                val textView = tab.customView as TextView
                run {
                    textView.compoundDrawables[0].setColorFilter(deselectedColor, PorterDuff.Mode.MULTIPLY)
                    textView.compoundDrawables[0].invalidateSelf()
                    adminCounter = 0
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                LogUtils.d(TAG, "Reselected")
                // The counter goes 1 to 5 over five reselections, then resets to 0, so the next
                // toast needs five more.
                if (++adminCounter >= 5) {
                    adminCounter = 0
                    val builder = StringBuilder("Current server: " + Config.server.adres)
                    builder.append("\n")
                    builder.append("Diagnostic")
                    var i = 0
                    // The pings measured for Config.servers, null for a server that did not answer.
                    ping = Config.servers.map { getFastestServer.pings[it]?.toString() }.toTypedArray()
                    while (i < ping.size) {
                        builder.append("\n")
                        builder.append(Config.servers[i].adres).append(" with ping: ").append(ping[i])
                        i++
                    }
                    Toast.makeText(this@MainActivity, builder, Toast.LENGTH_SHORT).show()
                }
            }
        })

        // Opens on position 1, the Page.NEW list, after the listener is registered.
        viewPager!!.currentItem = 1
    }

    // Fixed six-page adapter; FragmentStatePagerAdapter may destroy off-screen fragments and
    // recreate them through getItem.
    internal inner class YourPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        /**
         * Titles are read by position, so the tabs array must hold at least six entries.
         */
        private val tabName = resources.getStringArray(R.array.tabs)

        override fun getItem(position: Int): Fragment {
            when (position) {
                0 -> return CategoriesFragment()
                1 -> return MainFragment.newInstance(Page.NEW, REGION)
                2 -> return MainFragment.newInstance(Page.LIKE, REGION)
                3 -> return MainFragment.newInstance(Page.DOWNLOAD, REGION)
                4 -> return SearchFragment()
                5 -> return MainFragment.newInstance(Page.FAVORITE, REGION)
            }
            throw IllegalStateException()
        }

        override fun getCount(): Int {
            return 6
        }

        override fun getPageTitle(position: Int): String {
            return tabName[position]
        }


    }

    override fun onBackPressed() {
        // exitDialogCounter defaults to 1 and rises by one each time the dialog is shown, so the
        // rating dialog appears on the first three back presses (counter 1, 2, 3); at 4 the later
        // branches take over.
        if (shouldShowRateDialog()) {
            val rateAppDialog = RateAppDialog()
            rateAppDialog.show(supportFragmentManager, "rateAppDialog")
            Preferences.exitDialogCounter++
        } else if (exitMessages != null) {
            if (exitDialog == null) {
                exitDialog = ExitDialog()
            }
            exitDialog!!.exitMessages = exitMessages
            exitDialog!!.show(supportFragmentManager, "exitDialog")
            loadExitMessages()
        } else {
            finish()
        }
    }

    private fun shouldShowRateDialog() = Preferences.exitDialogCounter < 4


    companion object {

        const val TAG = "MainActivity"
    }
}
