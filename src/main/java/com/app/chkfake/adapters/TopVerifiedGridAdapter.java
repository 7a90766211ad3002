/*
 * Adapts a list of top verified products to grid cells, each showing the product's name and an
 * image loaded from a remote path. getView inflates a cell once and keeps its two child views in a
 * holder stored as the view's tag. On every bind it sets the font and the name text, then starts a
 * Glide image load into the recycled image view.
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

import com.app.chkfake.beans.topverifiedbean.TopVerifiedResponse;
import com.traceology.delarue.R;

import java.util.ArrayList;

/**
 * Shows each top verified product's name and image. Row ids are positions, so they are not stable
 * when the list changes.
 */
public class TopVerifiedGridAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    Context context;
    /**
     * The caller's list is held by reference, not copied, so changes to it show only after
     * notifyDataSetChanged.
     */
    private ArrayList<TopVerifiedResponse.ResultEntity> items;

    public TopVerifiedGridAdapter(final Context context, final ArrayList<TopVerifiedResponse.ResultEntity> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public TopVerifiedResponse.ResultEntity getItem(final int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        TopVerifiedViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the row root's layout params are not applied.
            convertView = inflater.inflate(R.layout.top_verified_items, null);
            holder = new TopVerifiedViewHolder();
            holder.nameView = convertView.findViewById(R.id.productTextView);
            holder.imageView = convertView.findViewById(R.id.productImageView);
            // The holder is stored in the tag so recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (TopVerifiedViewHolder) convertView.getTag();
        }
        // The typeface is loaded from assets again on every bind.
        holder.nameView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/josefin-sans/JosefinSans-Regular.ttf"));
        TopVerifiedResponse.ResultEntity item = getItem(position);
        Log.v("prod name", item.getProductName());
        holder.nameView.setText(item.getProductName());
        // The placeholder drawable shows while loading and again if the load fails. RESOURCE
        // caches the decoded, transformed image on disk rather than the original download.
        final com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.ic_imageplaceholder)
                .error(R.drawable.ic_imageplaceholder)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE);
        // Glide ties the request to the context's lifecycle. into replaces any earlier request on
        // a recycled image view, so a reused cell does not receive an earlier row's image. The
        // fade lasts 700 ms.
        com.bumptech.glide.Glide.with(context)
                .load(item.getImagePath())
                .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(700))
                .apply(options)
                .into(holder.imageView);
        return convertView;
    }

    /**
     * This is a non-static inner class, so each holder keeps a reference to the adapter.
     */
    private class TopVerifiedViewHolder {

        private TextView nameView;
        private ImageView imageView;
    }
}
