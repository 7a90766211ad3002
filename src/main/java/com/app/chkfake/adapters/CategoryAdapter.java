/*
 * Supplies category cells to an AdapterView. Each cell shows the category name in a font loaded
 * from the app's assets and an icon that Glide fetches from the category's icon path. The adapter
 * keeps the caller's list itself rather than a copy, so its count, items and positions all follow
 * that list. Cells are recycled through a holder stored as the view's tag, so findViewById runs
 * only when a cell is first inflated.
 */
package com.app.chkfake.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.chkfake.beans.categorybean.CategoryResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.traceology.delarue.R;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {

    Context context;
    private final LayoutInflater inflater;
    private ArrayList<CategoryResponse.ResultEntity> categories;

    /**
     * Fetches the inflater once here so getView does not look it up for every cell.
     */
    public CategoryAdapter(Context context, ArrayList<CategoryResponse.ResultEntity> categories) {
        super();
        this.context = context;
        this.categories = categories;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public CategoryResponse.ResultEntity getItem(int position) {
        return categories.get(position);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the position, so a given category's id changes whenever entries
        // before it are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CategoryViewHolder categoryViewHolder;

        // A null view means there is no recycled cell to reuse. A new cell is inflated and its
        // holder is stored as the tag, which the else branch reads back for recycled cells.
        if (view == null) {
            view = inflater.inflate(R.layout.category_gv_items, null);
            categoryViewHolder = new CategoryViewHolder();
            categoryViewHolder.categoryName = view.findViewById(R.id.categoryTextView);
            categoryViewHolder.categoryIcon = view.findViewById(R.id.categoryImageView);

            view.setTag(categoryViewHolder);
        } else {
            categoryViewHolder = (CategoryViewHolder) view.getTag();
        }

        // The font is created from assets on every bind. Font and text are both set each time
        // because a recycled cell may still be showing another category.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/josefin-sans/JosefinSans-Regular.ttf");

        categoryViewHolder.categoryName.setTypeface(tf);

        final CategoryResponse.ResultEntity category = getItem(position);

        categoryViewHolder.categoryName.setText(category.getCategoryName());

        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.ic_imageplaceholder)
                .error(R.drawable.ic_imageplaceholder)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        // Calling into() on a recycled image view replaces any earlier request on it, so a late
        // icon from the previous row does not land here. The icon fades in over 700 ms, and the
        // placeholder shows both while loading and on error.
        Glide.with(context)
                .load(category.getCategoryIconPath())
                .apply(requestOptions)
                .transition(new DrawableTransitionOptions().crossFade(700))
                .into(categoryViewHolder.categoryIcon);

        Log.v("IS AVAILABLE",""+category.getIsAvailable());

        return view;
    }

    /**
     * Holds the two child views of a cell so that recycled cells can skip the lookups.
     */
    private class CategoryViewHolder {
        private TextView categoryName;
        private ImageView categoryIcon;
    }
}
