/*
 * PageFragment for the main listing that hands its list view and refresh indicator to the base
 * class. newInstance packs the page, the region and the fixed main category into the arguments.
 * onViewCreated looks up both views and sets the swipe listener before calling super, so they are
 * assigned before PageFragment's own onViewCreated runs.
 */
package com.albelio.new_wallpapers4k.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.albelio.new_wallpapers4k.R

/**
 * PageFragment for the main listing. Its id argument is always MAIN_CATEGORY, 0, the same value as
 * WallpapersViewModel.MAIN_CATEGORY_ID.
 */
class MainFragment : PageFragment() {

    companion object {
        fun newInstance(page: Page, region: String): MainFragment {
            return MainFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(PAGE_ARG, page)
                    putString(REGION_ARG, region)
                    putInt(CATEGORY_ARG, MAIN_CATEGORY)
                }
            }
        }
    }

    /**
     * Assigned in onViewCreated; reading either field earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var recyclerView: RecyclerView
    lateinit var swipeRefreshLayout: SwipeRefreshLayout

    override fun recyclerView(): View {
        return recyclerView
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        recyclerView = view.findViewById(R.id.recyclerView)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)

        // A swipe reloads the page through PageFragment's fetchAndSetList.
        swipeRefreshLayout.setOnRefreshListener { fetchAndSetList() }

        super.onViewCreated(view, savedInstanceState)
    }

    override fun startRefreshing() {
        swipeRefreshLayout.isRefreshing = true
    }

    override fun stopRefreshing() {
        swipeRefreshLayout.isRefreshing = false
    }

    /**
     * The main listing has no empty view, so both hooks do nothing.
     */
    override fun showEmptyView() {}

    override fun hideEmptyView() {}
}
