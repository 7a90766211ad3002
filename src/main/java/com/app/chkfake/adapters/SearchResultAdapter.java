/*
 * Lists product search results in a RecyclerView, each row showing the product name, model number,
 * brand and a Glide-loaded thumbnail. Every view holder records its row position at bind time, and
 * its click listener, set once at creation, reports that stored position to the
 * OnPlaceSelectedListener. When the listener is null, taps do nothing.
 */
package com.app.chkfake.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.chkfake.beans.searchproductbean.SearchProductResponse;
import com.app.chkfake.incidentreporting.osmap.OnPlaceSelectedListener;
import com.traceology.delarue.R;

import java.util.ArrayList;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The empty starting list is replaced by the constructor's argument, which is held by
     * reference.
     */
    private ArrayList<SearchProductResponse.ResultEntity> results = new ArrayList<>();
    private Context context;
    private OnPlaceSelectedListener clickListener;

    public SearchResultAdapter(final ArrayList<SearchProductResponse.ResultEntity> results, final OnPlaceSelectedListener clickListener, final Context context) {
        this.results = results;
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return results.size();

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        SearchProductResponse.ResultEntity result = results.get(position);
        // The cast holds because onCreateViewHolder only creates SearchResultViewHolder instances.
        SearchResultViewHolder viewHolder = (SearchResultViewHolder) holder;
        // Must run on every bind, since a recycled holder still carries the position of the row it
        // showed before.
        viewHolder.setPosition(position);
        viewHolder.productNameView.setText(result.getProductName());
        viewHolder.modelNumberView.setText(result.getModelNumber());
        viewHolder.brandView.setText(result.getBrandName());
        // The placeholder covers loading and failure, with RESOURCE disk caching and a 700
        // millisecond cross-fade.
        final com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.ic_imageplaceholder)
                .error(R.drawable.ic_imageplaceholder)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE);
        com.bumptech.glide.Glide.with(context)
                .load(result.getProductThumbnail())
                .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(700))
                .apply(options)
                .into(viewHolder.imageView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_home_search_results_row, viewGroup, false);
        return new SearchResultViewHolder(view);
    }

    public class SearchResultViewHolder extends RecyclerView.ViewHolder {

        /**
         * Written by onBindViewHolder and read by the click listener; it stays 0 until the first
         * bind.
         */
        int position;
        private TextView productNameView, brandView, modelNumberView;
        private ImageView imageView;

        public SearchResultViewHolder(final View itemView) {
            super(itemView);
            brandView = itemView.findViewById(R.id.row_search_result_brand);
            imageView = itemView.findViewById(R.id.row_search_result_img);
            productNameView = itemView.findViewById(R.id.row_search_result_name);
            modelNumberView = itemView.findViewById(R.id.model_no);
            // Set once per holder, not per bind, so it reads the position field at tap time
            // instead of a captured value.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (clickListener != null) {
                        clickListener.onPlaceSelected(position);
                    }
                }
            });
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }


}
