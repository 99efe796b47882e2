/*
 * Shows categories as an expandable list in a RecyclerView. Each parent row is a Category and each
 * child row is a Subkat. Every row shows a name, an item count in parentheses and a round
 * thumbnail that Picasso loads from the server's category image URL. Tapping a parent or a child
 * opens CategoryActivity with that entry's id, name and item count. Parent and child rows use
 * separate layouts and view holders, but they are bound the same way.
 */
package com.albelio.new_wallpapers4k.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.albelio.new_wallpapers4k.Config;
import com.albelio.new_wallpapers4k.R;
import com.albelio.new_wallpapers4k.category.CategoryActivity;
import com.albelio.new_wallpapers4k.model.Category;
import com.albelio.new_wallpapers4k.model.Subkat;
import com.albelio.new_wallpapers4k.transformations.CircleTransform;

import java.util.List;

public class MyExpandableAdapter extends ExpandableRecyclerAdapter<MyExpandableAdapter.CustomParentViewHolder, MyExpandableAdapter.CustomChildViewHolder> {

    private LayoutInflater mInflater;
    private Context context;
    private Drawable placeholder;
    /**
     * The 120 is replaced in the constructor by the category_thumbnail dimension converted to
     * pixels.
     */
    private int thumbnailSize = 120;

    public MyExpandableAdapter(Context context, List<? extends ParentListItem> parentItemList) {
        super(parentItemList);
        this.context = context;
        mInflater = LayoutInflater.from(context);

        thumbnailSize = (int)context.getResources().getDimension(R.dimen.category_thumbnail);
        // A 120×120 alpha-only bitmap used as the placeholder for every row until its thumbnail
        // loads.
        placeholder = new BitmapDrawable(context.getResources(), Bitmap.createBitmap(120, 120, Bitmap.Config.ALPHA_8));
    }

    @Override
    public CustomParentViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        View categoryView = mInflater.inflate(R.layout.category_item_parent, parentViewGroup, false);
        return new CustomParentViewHolder(categoryView);
    }

    @Override
    public CustomChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        View categoryView = mInflater.inflate(R.layout.category_item_child, childViewGroup, false);
        return new CustomChildViewHolder(categoryView);
    }

    @Override
    public void onBindParentViewHolder(CustomParentViewHolder parentViewHolder, int position, ParentListItem parentListItem) {
        // The cast expects every parent item to be a Category; any other type throws
        // ClassCastException.
        final Category category = (Category) parentListItem;
        parentViewHolder.parentRoot.setOnClickListener(view -> {
            Intent intent = new Intent(context, CategoryActivity.class);
            intent.putExtra("id", category.getId());
            intent.putExtra("name", category.getN());
            intent.putExtra("items", category.getI());
            context.startActivity(intent);
        });
        // The count is wrapped in parentheses, so 42 is shown as "(42)".
        parentViewHolder.numberText.setText("(" + category.getI() + ")");
        parentViewHolder.nameText.setText(category.getN());
        // The URL comes from replacing "[ID]" in the configured template with the id; for example,
        // id 7 fills in "7". The image is resized to a thumbnailSize square and then cropped to a
        // circle.
        Picasso.get()
                .load(Config.INSTANCE.getServer().img_category.replace("[ID]", "" + category.getId()))
                .resize(thumbnailSize, thumbnailSize)
                .placeholder(placeholder)
                .transform(new CircleTransform())
                .into(parentViewHolder.imageView);
    }

    @Override
    public void onBindChildViewHolder(CustomChildViewHolder customChildViewHolder, int position, Object childListItem) {
        // The cast expects every child item to be a Subkat.
        final Subkat subkat = (Subkat) childListItem;
        customChildViewHolder.childRoot.setOnClickListener(view -> startCategoryActivity(subkat));
        customChildViewHolder.nameText.setText(subkat.getN());
        customChildViewHolder.numberText.setText("(" + subkat.getI() + ")");
        Picasso.get()
                .load(Config.INSTANCE.getServer().img_category.replace("[ID]", "" + subkat.getId()))
                .resize(thumbnailSize, thumbnailSize)
                .placeholder(placeholder)
                .transform(new CircleTransform())
                .into(customChildViewHolder.imageView);
    }

    /**
     * Holds the views of a parent row, which are looked up once when the holder is created and
     * reused on every bind.
     */
    class CustomParentViewHolder extends ParentViewHolder {
        TextView nameText;
        TextView numberText;
        ImageView imageView;
        RelativeLayout parentRoot;

        CustomParentViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view_category_parent);
            nameText = itemView.findViewById(R.id.text_view_category_parent);
            numberText = itemView.findViewById(R.id.text_view_category_parent_number);
            parentRoot = itemView.findViewById(R.id.parent_root);
        }
    }

    class CustomChildViewHolder extends ChildViewHolder {
        TextView nameText;
        TextView numberText;
        ImageView imageView;
        RelativeLayout childRoot;

        CustomChildViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.text_view_category_child);
            numberText = itemView.findViewById(R.id.text_view_category_child_number);
            imageView = itemView.findViewById(R.id.image_view_category_child);
            childRoot = itemView.findViewById(R.id.child_root);
        }
    }

    /**
     * Sends the same three extras as a parent click, so CategoryActivity receives the same extras
     * whether a parent or a child row was tapped.
     */
    void startCategoryActivity(Subkat subkat) {
        Intent intent = new Intent(context, CategoryActivity.class);
        intent.putExtra("id", subkat.getId());
        intent.putExtra("name", subkat.getN());
        intent.putExtra("items", subkat.getI());
        context.startActivity(intent);
    }
}
