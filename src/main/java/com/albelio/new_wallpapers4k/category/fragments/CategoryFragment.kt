/*
 * Shows one wallpaper category as a PageFragment page, with a header above the list giving the
 * category thumbnail, name and item count. newInstance stores every input in the arguments Bundle,
 * and the name and count are read from it lazily on first use. onViewCreated binds the list, hands
 * off to the base class, then builds the header. The refresh and empty-view hooks do nothing here.
 */
package com.albelio.new_wallpapers4k.category.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bartoszlipinski.recyclerviewheader.RecyclerViewHeader
import com.squareup.picasso.Picasso
import com.albelio.new_wallpapers4k.Config
import com.albelio.new_wallpapers4k.R
import com.albelio.new_wallpapers4k.core.extensions.args
import com.albelio.new_wallpapers4k.fragments.Page
import com.albelio.new_wallpapers4k.fragments.PageFragment

import de.hdodenhof.circleimageview.CircleImageView

class CategoryFragment : PageFragment() {

    /**
     * Returned by recyclerView(); as a lateinit field it throws
     * UninitializedPropertyAccessException if read before onViewCreated assigns it.
     */
    lateinit var recyclerView: RecyclerView

    private lateinit var header: RecyclerViewHeader

    /**
     * Read from arguments on first access; throws IllegalStateException if the fragment has no
     * arguments.
     */
    private val categoryName: String by args { arguments -> arguments.getString(CATEGORY_NAME_ARG) }

    private val categoryItemsCount: String by args { arguments -> arguments.getString(ITEMS_COUNT_ARG) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_category2, container, false)
    }

    override fun recyclerView(): RecyclerView { return recyclerView }

    override fun startRefreshing() {}

    override fun stopRefreshing() {}

    override fun showEmptyView() {}

    override fun hideEmptyView() {}


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Assigned before super.onViewCreated so the field is already set if the base class calls
        // recyclerView() there.
        recyclerView = view.findViewById(R.id.recyclerView)
        super.onViewCreated(view, savedInstanceState)
        setUpHeader()
    }

    private fun setUpHeader() {
        header = RecyclerViewHeader.fromXml(activity as Context, R.layout.header_category)

        val thumbnail = header.findViewById<CircleImageView>(R.id.category_thumbnail)
        val name = header.findViewById<TextView>(R.id.category_name)
        val items = header.findViewById<TextView>(R.id.category_items)

        header.attachTo(recyclerView)

        // Puts the category id in place of the [ID] placeholder in the configured URL, so id 7
        // puts 7 where [ID] was.
        Picasso.get().load(Config.server.img_category.replace("[ID]", categoryId.toString())).into(thumbnail)
        name.setText(categoryName)
        // A count of "120" gives "120", a space, then the wallpapers title string.
        items.text = "$categoryItemsCount ${getString(R.string.category_activity_title_wallpapers)}"
    }

    companion object {
        private const val CATEGORY_NAME_ARG = "categoryName"
        private const val ITEMS_COUNT_ARG = "categoryItemsCount"

        /**
         * categoryId and page go under keys inherited from PageFragment, and all four values stay
         * with the fragment in its arguments Bundle when it is recreated.
         */
        fun newInstance(categoryId: Int, page: Page, categoryName: String, categoryItems: String) = CategoryFragment().apply {
                arguments = Bundle().apply {
                    putInt(CATEGORY_ARG, categoryId)
                    putSerializable(PAGE_ARG, page)
                    putString(CATEGORY_NAME_ARG, categoryName)
                    putString(ITEMS_COUNT_ARG, categoryItems)
                }
        }
    }
}
