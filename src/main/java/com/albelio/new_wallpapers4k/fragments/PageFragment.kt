/*
 * Shows a grid of wallpapers for one category and one page, keeping fetched lists in a shared
 * companion cache keyed first by category and then by page. On view creation it binds the views,
 * builds the grid adapter by reflection from the page's adapter class, and then either reuses the
 * cached list or fetches a new one. One fetch fills the DOWNLOAD, NEW and LIKE entries together,
 * so a later fragment for another of those pages finds its list already cached. The favorites page
 * skips both the cache and the network and reads from FavoriteManager. Subclasses supply the
 * recycler view and the refresh and empty-state visuals.
 */
package com.albelio.new_wallpapers4k.fragments

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.eltevel.core.extensions.hide
import com.eltevel.core.extensions.show
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.albelio.new_wallpapers4k.Config
import com.albelio.new_wallpapers4k.FavoriteManager
import com.albelio.new_wallpapers4k.R
import com.albelio.new_wallpapers4k.adapters.PageAdapter
import com.albelio.new_wallpapers4k.adapters.TopLikeWallpapersAdapter
import com.albelio.new_wallpapers4k.core.exception.Failure
import com.albelio.new_wallpapers4k.core.extensions.args
import com.albelio.new_wallpapers4k.features.serverdata.GetCategoryWallpapers
import com.albelio.new_wallpapers4k.model.FavEvent
import com.albelio.new_wallpapers4k.model.Wallpaper
import com.albelio.new_wallpapers4k.model.WallpapersResponse
import com.albelio.new_wallpapers4k.utils.Utils

import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.inject

import timber.log.Timber

abstract class PageFragment : BaseFragment() {
    companion object {
        const val PAGE_ARG = "page"
        const val CATEGORY_ARG = "id"
        const val REGION_ARG = "region"
        const val MAIN_CATEGORY = 0
        /**
         * The outer map is concurrent, and each inner map is a plain HashMap created on first use
         * with room for three pages; a null list for a page means it has not been fetched, and
         * loadWallpapers then fetches it.
         */
        var WALLPAPERS: MutableMap<Int, MutableMap<Page, ArrayList<Wallpaper>?>> =
            ConcurrentHashMap()

        /**
         * Creates the inner map on first access, so it returns null only when the page itself has
         * no entry yet.
         */
        private fun getWallpapersFor(category: Int, page: Page): ArrayList<Wallpaper>? {
            if (WALLPAPERS[category] == null) {
                WALLPAPERS[category] =
                    HashMap(3)
            }
            val pages = WALLPAPERS[category]
                ?: throw IllegalArgumentException("It should be non null at this point")
            return pages[page]
        }

        /**
         * Storing null is allowed and makes the page count as unfetched again on its next load.
         */
        fun setWallpapersFor(
            category: Int,
            page: Page,
            wallpapers: ArrayList<Wallpaper>?
        ) {
            if (WALLPAPERS[category] == null) {
                WALLPAPERS[category] =
                    HashMap(3)
            }
            WALLPAPERS[category]?.set(page, wallpapers)
                ?: throw IllegalArgumentException("It should be non null at this point")
        }
    }

    /**
     * Must return a RecyclerView, because the recycler property casts the result and any other
     * View type throws ClassCastException.
     */
    abstract fun recyclerView(): View

    abstract fun startRefreshing()


    abstract fun stopRefreshing()


    abstract fun showEmptyView()


    abstract fun hideEmptyView()

    protected val categoryId: Int by args { it.getInt(CATEGORY_ARG) }
    /**
     * The PAGE_ARG argument must hold a serialized Page, or the cast throws when the property is
     * first read.
     */
    private val page: Page by args { it.getSerializable(PAGE_ARG) as Page }

    private val categoryWallpapers: GetCategoryWallpapers by inject()

    private val recycler: RecyclerView
        get() = recyclerView() as RecyclerView


    /**
     * Reads and writes go to the shared cache, so assigning this also changes the list any other
     * fragment with the same category and page will show.
     */
    var wallpapers: ArrayList<Wallpaper>?
        get() = getWallpapersFor(categoryId, page)
        set(value) = setWallpapersFor(categoryId, page, value)
    private lateinit var adapter: PageAdapter
    protected var columns = 0
    private var thumbnailSize = 0
    lateinit var bottomBannerHolder: FrameLayout
    lateinit var adView: AdView
    lateinit var noInternetLayout: LinearLayout
    /**
     * Registration lasts from here until onDestroy, so favorite events can reach the adapter even
     * while the view is not shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }


    /**
     * The views are bound first because fetchAndSetList may toggle noInternetLayout, and the
     * adapter is built before loadWallpapers because setList fills it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bottomBannerHolder = view.findViewById(R.id.bottomBannerHolder)
        adView = view.findViewById(R.id.adView)
        noInternetLayout = view.findViewById(R.id.noInternetLayout)
        setupRecyclerView()
        loadWallpapers()
        view.findViewById<Button>(R.id.btnRefresh).setOnClickListener { onRefreshClicked() }
        setBottomMargin(bottomBannerHolder)
        loadAd()
    }

    private fun setupRecyclerView() {
        // Without an attached activity this returns before the adapter is set, and any later
        // setList call then fails.
        val activity = activity ?: return
        val width = getWidth(activity)
        columns = resources.getInteger(R.integer.columns)
        // Integer division gives the square cell size; for example, a width of 1080 with 3 columns
        // gives 360, and with 7 columns it gives 154 because the remainder is dropped.
        thumbnailSize = width / columns
        recycler.layoutManager = GridLayoutManager(activity, columns)
        // The page's adapter class needs a public constructor taking (Context, int); if it has
        // none, this reflective call throws at runtime.
        adapter =
            page.adapterClass.getConstructor(Context::class.java, Integer.TYPE)
                .newInstance(activity, thumbnailSize)
        recycler.adapter = adapter

    }

    // Lifts the view by the difference between the real and the usable screen height
    private fun setBottomMargin(view: View) {
        val metrics = DisplayMetrics()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            activity?.windowManager
                ?.defaultDisplay
                ?.getRealMetrics(metrics)
        } else {
            // Before API 17 both readings come from getMetrics, so the margin works out to 0.
            activity?.windowManager
                ?.defaultDisplay
                ?.getMetrics(metrics)
        }
        // The height is saved here because the next getMetrics call overwrites the same metrics
        // object; for example, a real height of 2340 and a usable height of 2214 give a bottom
        // margin of 126.
        val realHeight = metrics.heightPixels
        activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
        val usableHeight = metrics.heightPixels
        val margin = realHeight - usableHeight
        val params = view
            .layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(0, 0, 0, margin)
        view.layoutParams = params
    }

    private fun loadAd() {
        // Config.showAdInMainWindow decides both whether the banner holder is visible and whether
        // an ad request is sent.
        if (Config.showAdInMainWindow) {
            bottomBannerHolder.show()
            val adRequest: AdRequest = Utils.createAdRequest(activity)
            adView.loadAd(adRequest)
        } else {
            bottomBannerHolder.hide()
        }


    }


    private fun onRefreshClicked() {
        fetchAndSetList()
    }

    private fun loadWallpapers() {
        // Favorites are always reloaded instead of taken from the cache, because they live in
        // FavoriteManager and are never stored in the shared map.
        if (wallpapers != null && page != Page.FAVORITE) {
            setList()
        } else {
            fetchAndSetList()
        }
    }

    fun fetchAndSetList() {
        if (page != Page.FAVORITE) {
            // Connectivity is checked only for server pages; when it is missing, the refresh
            // indicator stops and the no-internet layout stays visible until a later check passes.
            if (!isNetworkAvailable()) {
                stopRefreshing()
                showMessage("No Internet connection")
                noInternetLayout.visibility = View.VISIBLE
                return
            } else {
                noInternetLayout.visibility = View.GONE
            }
            // The result arrives through the callback, where either the failure handler or the
            // success handler is called depending on the outcome.
            categoryWallpapers.execute({
                it.either(::handleFailFetchingWallpapers, ::handleFetchedWallpapers)
            }, categoryId)
        } else {
            activity?.let {
                val favoriteManager = FavoriteManager(it)
                val wallpapers: ArrayList<Wallpaper> = favoriteManager.getWallpapers()
                setList(wallpapers)
            }

        }
    }

    protected fun setList() {
        // Requires a cached list for this category and page; a null entry makes requireNotNull
        // throw IllegalArgumentException.
        setList(requireNotNull(wallpapers))
    }

    protected fun setList(wallpapers: java.util.ArrayList<Wallpaper>) {

        // The adapter always receives the full list, and the refresh indicator is stopped whether
        // the list is empty or not.
        adapter.replaceAll(wallpapers)
        if (wallpapers.isEmpty()) {
            showEmptyView()
        } else {
            hideEmptyView()
        }
        stopRefreshing()
    }

    /**
     * Each group of parallel arrays is zipped by index, so the i-th id, content, frame, X and Y
     * together make one Wallpaper. A group with an empty array or unequal sizes yields an empty
     * list; for example, 4 download ids with 3 content entries give an empty DOWNLOAD page and its
     * empty view.
     */
    internal fun handleFetchedWallpapers(wallpaperList: WallpapersResponse) {


        val wallpapers = ArrayList<Wallpaper>(wallpaperList.downloadIds.size)
        if (wallpaperList.downloadIds.isNotEmpty() && wallpaperList.downloadContent.isNotEmpty() && wallpaperList.downloadFrame.isNotEmpty() && wallpaperList.downloadX.isNotEmpty() && wallpaperList.downloadY.isNotEmpty()
            && wallpaperList.downloadIds.size == wallpaperList.downloadContent.size && wallpaperList.downloadContent.size == wallpaperList.downloadFrame.size && wallpaperList.downloadFrame.size == wallpaperList.downloadX.size && wallpaperList.downloadX.size == wallpaperList.downloadY.size
        ) {
            for (i in wallpaperList.downloadIds.indices) {

                wallpapers.add(
                    Wallpaper(
                        wallpaperList.downloadIds[i],
                        wallpaperList.downloadContent[i],
                        wallpaperList.downloadFrame[i],
                        wallpaperList.downloadX[i],
                        wallpaperList.downloadY[i]
                    )
                )
            }
        }
// Adding like data only when all like arrays have the same size
        val likeData = ArrayList<Wallpaper>(wallpaperList.likeIds.size)
        if (wallpaperList.likeIds.isNotEmpty() && wallpaperList.likeContent.isNotEmpty() && wallpaperList.likeFrame.isNotEmpty() && wallpaperList.likeX.isNotEmpty() && wallpaperList.likeY.isNotEmpty()
            && wallpaperList.likeIds.size == wallpaperList.likeContent.size && wallpaperList.likeContent.size == wallpaperList.likeFrame.size && wallpaperList.likeFrame.size == wallpaperList.likeX.size && wallpaperList.likeX.size == wallpaperList.likeY.size
        ) {

            for (i in wallpaperList.likeIds.indices) {
                likeData.add(
                    Wallpaper(
                        wallpaperList.likeIds[i],
                        wallpaperList.likeContent[i],
                        wallpaperList.likeFrame[i],
                        wallpaperList.likeX[i],
                        wallpaperList.likeY[i]
                    )
                )
            }
        }// Adding new data only when all new arrays have the same size
        val newData = ArrayList<Wallpaper>(wallpaperList.newIds.size)
        if (wallpaperList.newIds.isNotEmpty() && wallpaperList.newContent.isNotEmpty() && wallpaperList.newFrame.isNotEmpty() && wallpaperList.newX.isNotEmpty() && wallpaperList.newY.isNotEmpty()
            && wallpaperList.newIds.size == wallpaperList.newContent.size && wallpaperList.newContent.size == wallpaperList.newFrame.size && wallpaperList.newFrame.size == wallpaperList.newX.size && wallpaperList.newX.size == wallpaperList.newY.size
        ) {
            for (i in wallpaperList.newIds.indices) {

                newData.add(
                    Wallpaper(
                        wallpaperList.newIds[i],
                        wallpaperList.newContent[i],
                        wallpaperList.newFrame[i],
                        wallpaperList.newX[i],
                        wallpaperList.newY[i]
                    )
                )
            }
        }
        // All three pages are cached no matter which page asked for the fetch, and setList then
        // shows this fragment's own page from the cache.
        setWallpapersFor(categoryId, Page.DOWNLOAD, wallpapers)
        setWallpapersFor(categoryId, Page.NEW, newData)
        setWallpapersFor(categoryId, Page.LIKE, likeData)

        setList()
    }

    protected fun handleFailFetchingWallpapers(failure: Failure) {
        // The cache and the grid are left unchanged on failure; the reason is only shown as a
        // toast and logged.
        Toast.makeText(activity, failure.reason, Toast.LENGTH_SHORT).show()
        Timber.e("Failed to fetch wallpapers for MainFragment ${failure.reason}")
    }


    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun onEvent(event: FavEvent)
    {
        // Only the top-liked adapter receives favorite changes, so every other adapter ignores
        // these events.
        if (adapter is TopLikeWallpapersAdapter) {
            (adapter as TopLikeWallpapersAdapter).setFav(event)
        }
    }
}
