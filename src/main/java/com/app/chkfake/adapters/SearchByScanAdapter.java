/*
 * Shows search-by-scan results as rows with the product name, model number, brand and a thumbnail
 * that Glide fetches. The adapter reads directly from the caller's list, so its count and items
 * follow that list. It inflates the same row layout as the product-search and top-verified
 * adapters, so a change to a view id in that layout affects all three. Rows reuse a holder kept in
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

import com.app.chkfake.beans.searchbyscanbean.SearchByScanResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.traceology.delarue.R;

import java.util.ArrayList;

public class SearchByScanAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    Context context;

    private ArrayList<SearchByScanResponse.ResultEntity> results;

    /**
     * Keeps the caller's list itself and fetches the inflater once for all rows.
     */
    public SearchByScanAdapter(Context context, ArrayList<SearchByScanResponse.ResultEntity> results) {
        super();
        this.context = context;
        this.results = results;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public SearchByScanResponse.ResultEntity getItem(int position) {
        return results.get(position);
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when earlier results are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        SearchByScanViewHolder searchViewHolder;

        // The holder is completely filled before it becomes the tag, so the else branch always
        // gets a usable holder from a recycled row.
        if (view == null) {
            view = inflater.inflate(R.layout.layout_home_search_results_row, null);
            searchViewHolder = new SearchByScanViewHolder();
            searchViewHolder.brandView = view.findViewById(R.id.row_search_result_brand);
            searchViewHolder.productImage = view.findViewById(R.id.row_search_result_img);
            searchViewHolder.productNameView = view.findViewById(R.id.row_search_result_name);
            searchViewHolder.modelNumberView = view.findViewById(R.id.model_no);
            view.setTag(searchViewHolder);
        } else {
            searchViewHolder = (SearchByScanViewHolder) view.getTag();
        }

        // All three text fields are set on each bind so a recycled row drops the previous result's
        // values. The model number here comes from getModelNo.
        final SearchByScanResponse.ResultEntity result = getItem(position);
        searchViewHolder.productNameView.setText(result.getProductName());
        searchViewHolder.modelNumberView.setText(result.getModelNo());
        searchViewHolder.brandView.setText(result.getBrandName());

        // The placeholder is also used as the error image, so the cell is never left blank when a
        // thumbnail fails to load. Disk caching follows DiskCacheStrategy.RESOURCE.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.ic_imageplaceholder)
                .error(R.drawable.ic_imageplaceholder)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        // Loading into a recycled image view replaces its previous request, so only this result's
        // thumbnail ends up in the row. It fades in over 700 ms.
        Glide.with(context)
                .load(result.getThumbnailPath())
                .apply(requestOptions)
                .transition(new DrawableTransitionOptions().crossFade(700))
                .into(searchViewHolder.productImage);

        return view;
    }

    /**
     * The fields are private, but getView can still read them because an outer class can access
     * the private members of its inner class.
     */
    public class SearchByScanViewHolder {
        private TextView productNameView, modelNumberView, brandView;
        private ImageView productImage;
    }
}
