/*
 * Shows the top-verified products as rows with the product name, model number, brand and a
 * Glide-loaded thumbnail. It uses the same row layout and view ids as the two search adapters, so
 * changes to that layout affect all three. The data comes directly from the caller's list with no
 * copy, and the row count is that list's size. Rows reuse a holder kept in the view's tag.
 */
package com.app.chkfake.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.chkfake.beans.topverifiedbean.TopVerifiedResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.traceology.delarue.R;

import java.util.ArrayList;

public class TopVerifiedAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    Context context;

    private ArrayList<TopVerifiedResponse.ResultEntity> results;

    /**
     * Holds the caller's list by reference and fetches the inflater once, up front.
     */
    public TopVerifiedAdapter(Context context, ArrayList<TopVerifiedResponse.ResultEntity> results) {
        super();
        this.context = context;
        this.results = results;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public TopVerifiedResponse.ResultEntity getItem(int position) {
        return results.get(position);
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TopVerifiedViewHolder topVerifiedViewHolder;

        // Only a missing view triggers inflation and lookups. The holder is tagged after it is
        // filled, and recycled rows read it back in the else branch.
        if (view == null) {
            view = inflater.inflate(R.layout.layout_home_search_results_row, null);
            topVerifiedViewHolder = new TopVerifiedViewHolder();
            topVerifiedViewHolder.brandView = view.findViewById(R.id.row_search_result_brand);
            topVerifiedViewHolder.productImage = view.findViewById(R.id.row_search_result_img);
            topVerifiedViewHolder.productNameView = view.findViewById(R.id.row_search_result_name);
            topVerifiedViewHolder.modelNumberView = view.findViewById(R.id.model_no);
            view.setTag(topVerifiedViewHolder);
        } else {
            topVerifiedViewHolder = (TopVerifiedViewHolder) view.getTag();
        }

        // The model number comes from getModelNo and the image from getThumbnailPath, as in the
        // scan adapter. All three text views are reset on each bind for recycled rows.
        final TopVerifiedResponse.ResultEntity result = getItem(position);
        topVerifiedViewHolder.productNameView.setText(result.getProductName());
        topVerifiedViewHolder.modelNumberView.setText(result.getModelNo());
        topVerifiedViewHolder.brandView.setText(result.getBrandName());

        // Loading and failure both show the placeholder, so an empty or unreachable thumbnail path
        // still shows an image. Disk caching follows DiskCacheStrategy.RESOURCE.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.ic_imageplaceholder)
                .error(R.drawable.ic_imageplaceholder)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        // Each bind replaces the earlier image request on a recycled row, so a slow thumbnail from
        // an old row does not appear. The image fades in over 700 ms.
        Glide.with(context)
                .load(result.getThumbnailPath())
                .apply(requestOptions)
                .transition(new DrawableTransitionOptions().crossFade(700))
                .into(topVerifiedViewHolder.productImage);

        return view;
    }

    /**
     * Caches the row's views. Its private fields stay readable from getView in the enclosing
     * class.
     */
    public class TopVerifiedViewHolder {
        private TextView productNameView, modelNumberView, brandView;
        private ImageView productImage;
    }
}
