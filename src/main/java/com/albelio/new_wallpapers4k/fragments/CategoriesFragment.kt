/*
 * Screen that lists wallpaper categories. getListCategory runs once after the view is created, and
 * again on swipe or on the refresh button. When online, it sends a Volley GET for the
 * country-specific category URL through the shared request queue and parses the JSON with Gson.
 * The parsed categories go to setList, which builds a MyExpandableAdapter for the RecyclerView and
 * stops the refresh indicator. When offline, it shows noInternetLayout instead.
 */
package com.albelio.new_wallpapers4k.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.gson.Gson
import com.albelio.new_wallpapers4k.Config
import com.albelio.new_wallpapers4k.R
import com.albelio.new_wallpapers4k.RequestSingleton
import com.albelio.new_wallpapers4k.adapters.MyExpandableAdapter
import com.albelio.new_wallpapers4k.model.Category
import com.albelio.new_wallpapers4k.model.CategoryList
import kotlinx.android.synthetic.main.fragment_category.view.*
import org.json.JSONObject
import java.util.Locale

class CategoriesFragment : BaseFragment() {

    /**
     * Replaced by a new adapter on every successful load, and null until the first one.
     */
    private var adapter: MyExpandableAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireView is valid here because onCreateView has already returned the inflated layout.
        requireView().btnRefresh.setOnClickListener { onRefreshClicked() }
        requireView().recyclerViewCategories.layoutManager = LinearLayoutManager(requireActivity())
        requireView().swipeRefreshLayout.setOnRefreshListener { getListCategory() }
        getListCategory()
    }

    fun getListCategory() {
            if (isNetworkAvailable()) {

                // A successful check hides the offline layout left over from an earlier failed
                // attempt.
                requireView().noInternetLayout.visibility = View.GONE

                // The [LANG] placeholder takes the lowercased default-locale country, so a PL
                // locale gives "pl".
                var url: String = Config.server.list_category.replace("[LANG]", Locale.getDefault().country.toLowerCase())

                // The JSON is parsed with Gson. A request error stops the refresh indicator and is
                // told to the user.
                val jsonObjectRequest = JsonObjectRequest(Request.Method.GET, url, null, Response.Listener<JSONObject> { response ->
                    val categoryList: CategoryList? = Gson().fromJson(response.toString(), CategoryList::class.java)

                    // A null parse result or a missing categories field leaves both the list and
                    // the refresh indicator unchanged.
                    if (categoryList != null && categoryList.categories != null) {
                        // Copies into a fresh ArrayList because setList and the adapter take an
                        // ArrayList.
                        val categories: ArrayList<Category> = ArrayList<Category>()
                        for (category in categoryList.categories!!) {
                            categories.add(category)
                        }

                        setList(categories)
                    }

                }, Response.ErrorListener { error ->
                    Log.d("onErrorResponse: ", error.toString())
                    // view and activity are read with safe calls because the error can arrive
                    // after the fragment has lost them.
                    view?.swipeRefreshLayout?.isRefreshing = false
                    activity?.let { Toast.makeText(it, "Categories could not be loaded", Toast.LENGTH_SHORT).show() }
                })

                // Requests go through the app-wide RequestSingleton queue, obtained with the
                // current activity.
                RequestSingleton.getInstance(requireActivity()).addToRequestQue(jsonObjectRequest)

            }else{
                // The offline branch turns the refresh indicator off and shows noInternetLayout.
                requireView().swipeRefreshLayout.isRefreshing = false
                Toast.makeText(requireActivity(), "No Internet connection", Toast.LENGTH_SHORT).show()

                requireView().noInternetLayout.visibility = View.VISIBLE

            }
    }

    fun onRefreshClicked() {
        getListCategory()
    }

    fun setList(categories: ArrayList<Category>) {

        // The response can arrive after the fragment has detached or lost its view. Returning here
        // keeps requireActivity and requireView from throwing.
        if (activity == null || view == null)
            return

        adapter = MyExpandableAdapter(requireActivity(), categories)
        requireView().recyclerViewCategories.adapter = adapter

        //stopping swipe refresh
        requireView().swipeRefreshLayout.isRefreshing = false
    }


}
