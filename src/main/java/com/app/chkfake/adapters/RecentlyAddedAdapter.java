/*
 * Feeds an adapter-backed list view with one row per recently added item, showing its brand name
 * and a Glide-loaded brand image. Rows are recycled through a view holder stored as the row's tag,
 * so view lookups happen once per inflated row and each getView call only rebinds content.
 */
package com.app.chkfake.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.chkfake.beans.recentlyaddedbean.RecentlyAddedResponse;
import com.traceology.delarue.R;

import java.util.ArrayList;

public class RecentlyAddedAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Used for asset access and as the Glide lifecycle source.
     */
    Context context;
    /**
     * Held by reference, so count and items follow the caller's list.
     */
    private ArrayList<RecentlyAddedResponse.ResultEntity> items;

    public RecentlyAddedAdapter(final Context context, final ArrayList<RecentlyAddedResponse.ResultEntity> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecentlyAddedResponse.ResultEntity getItem(final int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(final int position) {
        // The position doubles as the row id, so ids change when items shift.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        RecentlyAddedViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.recently_added_items, null);
            holder = new RecentlyAddedViewHolder();
            holder.nameView = convertView.findViewById(R.id.productTextView);
            holder.imageView = convertView.findViewById(R.id.productImageView);
            // The holder rides on the row as its tag; the else branch relies on every recycled row
            // having been built here.
            convertView.setTag(holder);
        } else {
            holder = (RecentlyAddedViewHolder) convertView.getTag();
        }
        // The typeface is loaded from assets on every bind, for new and recycled rows alike.
        holder.nameView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/josefin-sans/JosefinSans-Regular.ttf"));
        RecentlyAddedResponse.ResultEntity item = getItem(position);
        holder.nameView.setText(item.getBrandName());
        // The placeholder covers both loading and failure, with RESOURCE disk caching and a 700
        // millisecond cross-fade.
        final com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.ic_imageplaceholder)
                .error(R.drawable.ic_imageplaceholder)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE);
        com.bumptech.glide.Glide.with(context)
                .load(item.getBrandImagePath())
                .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(700))
                .apply(options)
                .into(holder.imageView);
        return convertView;
    }

    private class RecentlyAddedViewHolder {

        private TextView nameView;
        private ImageView imageView;
    }

}
