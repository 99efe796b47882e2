/*
 * Shows a search screen where the user types a term, can pick from server-sent suggestions, and
 * gets a grid of wallpaper results. onCreateView inflates the layout, then onViewCreated wires the
 * search field and button to fetchAndLoad, requests suggestions and sizes the grid. Both requests
 * go through the shared RequestSingleton queue, and their callbacks hand results to setList or
 * setSuggest, which first check that an activity is still attached. The adapter field is only
 * assigned in onViewCreated, so setList must not run before it.
 */
package com.albelio.new_wallpapers4k.fragments

import android.app.Activity
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.gms.ads.AdView
import com.google.gson.Gson
import com.albelio.new_wallpapers4k.Config
import com.albelio.new_wallpapers4k.R
import com.albelio.new_wallpapers4k.RequestSingleton
import com.albelio.new_wallpapers4k.adapters.TopDownloadWallpapersAdapter
import com.albelio.new_wallpapers4k.model.SearchResponse
import com.albelio.new_wallpapers4k.model.Suggest
import com.albelio.new_wallpapers4k.model.Wallpaper
import com.albelio.new_wallpapers4k.utils.LogUtils
import com.albelio.new_wallpapers4k.utils.Utils
import java.util.Locale

class SearchFragment : BaseFragment() {
    private lateinit var adapter: TopDownloadWallpapersAdapter
    /**
     * Pixel edge of each grid cell, the width divided by columns; for example 1080 wide in
     * portrait with 2 columns gives 540.
     */
    private var thumbnailSize: Int = 0
    private var width = 0
    private var columns = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so returning to the screen puts focus back in the search field.
        requireView().findViewById<AutoCompleteTextView>(R.id.etSearchString).requestFocus()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val aContext: Activity = activity ?: return


        // Choosing a suggestion starts the search right away, using the field's text, which the
        // dropdown has already replaced with the chosen item.
        requireView().findViewById<AutoCompleteTextView>(R.id.etSearchString).setOnItemClickListener { parent, view, position, id ->
            if (isNetworkAvailable()) {

                fetchAndLoad()
            } else {
                showMessage("No Internet connection")
            }
        }

        // A key-down without an IME action triggers the search button
        requireView().findViewById<TextView>(R.id.etSearchString).setOnEditorActionListener { v, actionId, event ->
            Log.d("id= " + v.text.toString(), "actionId = $actionId KeyEvent$event")
            (actionId == EditorInfo.IME_NULL
                    && event.action == KeyEvent.ACTION_DOWN &&
                    requireView().findViewById<ImageView>(R.id.image_view_search).performClick())
        }
        requireView().findViewById<ImageView>(R.id.image_view_search).setOnClickListener {
            if (isNetworkAvailable()) {

                fetchAndLoad()
            } else {
                showMessage("No Internet connection")
            }
        }


        // Requested once per view creation; the reply fills the dropdown later, whenever it
        // arrives.
        fetchAndLoadSuggestions()

        width = getWidth(aContext)
        columns = 2
        thumbnailSize = width / columns



        val orientation = resources.configuration.orientation
        // Landscape doubles the columns, so for example a width of 1920 gives 480 pixel cells.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columns = 4
            thumbnailSize = width / columns

        }

        // The column count here must match the one used for thumbnailSize, or the cells will not
        // fill each row.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSearch).layoutManager = GridLayoutManager(aContext, columns)
        // Built before any response can arrive, since setList calls into this adapter.
        adapter = TopDownloadWallpapersAdapter(aContext, thumbnailSize)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSearch).adapter = adapter

        setAdViewBottomMargin()
        loadAd()
    }


    private fun setAdViewBottomMargin() {
        // Looks up the platform flag by name; an id of 0 means it was not found and is treated as
        // no navigation bar, giving a margin of 0.
        val id = resources.getIdentifier("config_showNavigationBar", "bool", "android")
        val hasNavBar = id > 0 && resources.getBoolean(id)
        var params = requireView().findViewById<AdView>(R.id.adViewSearch).layoutParams
        if (params is ViewGroup.MarginLayoutParams) {
            params.bottomMargin = if (hasNavBar) resources.getDimension(R.dimen.adView_bottom_margin).toInt() else 0
        }
        // Assigning the params again makes the view pick up the changed margin.
        requireView().findViewById<AdView>(R.id.adViewSearch).layoutParams = params

    }

    private fun loadAd() {
        // When the flag is off, the ad view keeps the visibility set in the layout and no ad is
        // requested.
        if (Config.showAdInMainWindow) {

            val adRequest = Utils.createAdRequest(activity)
            requireView().findViewById<View>(R.id.adViewSearch).visibility = View.VISIBLE
            requireView().findViewById<AdView>(R.id.adViewSearch).loadAd(adRequest)
        }
    }

    private fun fetchAndLoad() {
        // When offline, only a message is shown and no request is queued.
        if (!isNetworkAvailable()) {
            startRefreshing()
            showMessage("No Internet connection")
        } else {

            // "[SZUK]" in the server template is the search-term placeholder
            val url = Config.server.search.replace("[SZUK]", Uri.encode(requireView().findViewById<AutoCompleteTextView>(R.id.etSearchString).text.toString()))
            // The reply is parsed with Gson into a SearchResponse holding parallel arrays, one
            // entry per wallpaper.
            val jsonObjectRequest: JsonObjectRequest = JsonObjectRequest(Request.Method.GET, url, null,
                    Response.Listener { response ->
                        val searchResponse = Gson().fromJson(response.toString(), SearchResponse::class.java)
                        val ids = searchResponse.ids
                        val contents = searchResponse.contents
                        val frames = searchResponse.frames
                        val xs = searchResponse.xs
                        val ys = searchResponse.ys

                        val wallpapers = ArrayList<Wallpaper>(ids.size)
                        // Index i of every array forms one wallpaper, and the loop length comes
                        // from ids, so each other array needs at least ids.size entries.
                        for (i in ids.indices) wallpapers.add(Wallpaper(ids[i], contents[i], frames[i], xs[i], ys[i]))

                        // Replaces the shown results rather than appending to them.
                        setList(wallpapers)
                    },
                    Response.ErrorListener { error -> Log.d("onErrorResponse: ", error.toString()) }
            )
            RequestSingleton.getInstance(activity).addToRequestQue(jsonObjectRequest)

        }
    }

    /**
     * Has no body; it is called on the offline path of fetchAndLoad.
     */
    fun startRefreshing() {
    }

    fun stopRefreshing() {


    }

    fun fetchAndLoadSuggestions() {
        // [LANG] becomes the device country in lower case, so a locale of en_US gives "us".
        val url = Config.server.suggest.replace("[LANG]", Locale.getDefault().country.lowercase(Locale.getDefault()))

        val jsonObjectRequest: JsonObjectRequest = JsonObjectRequest(Request.Method.GET, url, null,
                Response.Listener { response ->
                    val suggest: Suggest? = Gson().fromJson<Suggest>(response.toString(), Suggest::class.java)
                    // A null parse result leaves the dropdown as it was.
                    if (suggest != null) {
                        setSuggest(suggest.suggest)
                        LogUtils.d("getSuggest onRepsonse")
                    }

                },
                Response.ErrorListener { error ->
                    Log.d("onErrorResponse: ", error.toString())
                }
        )
        RequestSingleton.getInstance(activity).addToRequestQue(jsonObjectRequest)


    }

    fun setList(wallpapers: ArrayList<Wallpaper>) {


        activity?.let {
            adapter.replaceAll(wallpapers)
        }
    }

    fun setSuggest(suggestList: List<String>) {

        // Suggestions that arrive after detachment are ignored, since the adapter needs an
        // activity context, and so are those that arrive after the view is gone.
        val aContext: Activity = activity ?: return

        Log.d("suggestList", "" + suggestList.size)
        // Each suggestion is drawn with suggest_item, and the field filters this list against the
        // typed text.
        val adapter = ArrayAdapter<String>(
                aContext,
                R.layout.suggest_item, suggestList)


        view?.findViewById<AutoCompleteTextView>(R.id.etSearchString)?.setAdapter(adapter)

    }

}
