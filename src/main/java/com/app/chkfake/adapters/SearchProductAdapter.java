/*
 * Shows product-search results as rows with the product name, model number, brand and a
 * Glide-loaded thumbnail. It shares its row layout and view ids with the scan and top-verified
 * adapters but reads its own result type. The adapter works on the caller's list directly, so
 * positions, count and items all come from that list. Rows are recycled through a holder stored as
 * the view's tag.
 */
package com.app.chkfake.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.chkfake.beans.searchproductbean.SearchProductResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.traceology.delarue.R;

import java.util.ArrayList;

public class SearchProductAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    Context context;

    private ArrayList<SearchProductResponse.ResultEntity> results;

    /**
     * Stores the caller's list without copying it and fetches the inflater once.
     */
    public SearchProductAdapter(Context context, ArrayList<SearchProductResponse.ResultEntity> results) {
        super();
        this.context = context;
        this.results = results;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public SearchProductResponse.ResultEntity getItem(int position) {
        return results.get(position);
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the same product can get a different id after the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        SearchProductViewHolder searchProductViewHolder;

        // Inflation and view lookups happen only for a new row. Recycled rows take their holder
        // from the tag, which is set after all four views are found.
        if (view == null) {
            view = inflater.inflate(R.layout.layout_home_search_results_row, null);
            searchProductViewHolder = new SearchProductViewHolder();
            searchProductViewHolder.brandView = view.findViewById(R.id.row_search_result_brand);
            searchProductViewHolder.productImage = view.findViewById(R.id.row_search_result_img);
            searchProductViewHolder.productNameView = view.findViewById(R.id.row_search_result_name);
            searchProductViewHolder.modelNumberView = view.findViewById(R.id.model_no);
            view.setTag(searchProductViewHolder);
        } else {
            searchProductViewHolder = (SearchProductViewHolder) view.getTag();
        }

        // Unlike the scan and top-verified adapters, this one reads the model number from
        // getModelNumber and the image from getProductThumbnail. Every text field is rewritten so
        // recycled rows show only this result.
        final SearchProductResponse.ResultEntity result = getItem(position);
        searchProductViewHolder.productNameView.setText(result.getProductName());
        searchProductViewHolder.modelNumberView.setText(result.getModelNumber());
        searchProductViewHolder.brandView.setText(result.getBrandName());

        // The placeholder covers both loading and failure, so a null or broken thumbnail URL still
        // fills the image slot. Disk caching follows DiskCacheStrategy.RESOURCE.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.ic_imageplaceholder)
                .error(R.drawable.ic_imageplaceholder)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        // A recycled row's pending image request is replaced by this one, and the new image
        // cross-fades in over 700 ms.
        Glide.with(context)
                .load(result.getProductThumbnail())
                .apply(requestOptions)
                .transition(new DrawableTransitionOptions().crossFade(700))
                .into(searchProductViewHolder.productImage);

        return view;
    }

    /**
     * Holds the row's three text views and its image. getView reaches the private fields from the
     * outer class.
     */
    public class SearchProductViewHolder {
        private TextView productNameView, modelNumberView, brandView;
        private ImageView productImage;
    }
}
