/*
 * Shows the user's favourite products and lets each row's favourite icon remove that product from
 * favourites. When the network is connected, a tap starts a FavoriteToggle for the product with
 * the flag "1". If the callback then reports "0", the entry is removed from the list and the rows
 * are rebuilt. The adapter edits the list it was given in place, so the caller's list loses the
 * entry too. Rows are recycled through a holder kept in the view's tag.
 */
package com.app.chkfake.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.chkfake.beans.favouritebean.FavouriteResponse;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.FavoriteToggle;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.traceology.delarue.R;

import java.util.ArrayList;

public class FavouriteAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    Activity activity;

    private ArrayList<FavouriteResponse.ResultEntity> favourites;

    /**
     * Stores the caller's list itself, which the remove in the click callback later edits.
     */
    public FavouriteAdapter(Activity activity, ArrayList<FavouriteResponse.ResultEntity> favourites) {
        super();
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.favourites = favourites;
    }

    @Override
    public FavouriteResponse.ResultEntity getItem(int position) {
        return favourites.get(position);
    }

    @Override
    public int getCount() {
        return favourites.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FavouriteViewHolder favouriteViewHolder;

        if (convertView == null) {
            // A new row is inflated only when there is no recycled view. Its holder is tagged
            // first and then filled, all within this block.
            convertView = inflater.inflate(R.layout.layout_fragment_favourite_row, null);
            favouriteViewHolder = new FavouriteViewHolder();
            convertView.setTag(favouriteViewHolder);
            favouriteViewHolder.productImage = convertView.findViewById(R.id.product_img);
            favouriteViewHolder.productNameView = convertView.findViewById(R.id.product_name_tv);
            favouriteViewHolder.modelNumberView = convertView.findViewById(R.id.product_model_tv);
            favouriteViewHolder.favouriteIcon = convertView.findViewById(R.id.product_fav_img);
            favouriteViewHolder.brandView = convertView.findViewById(R.id.row_search_result_brand);

        } else {
            favouriteViewHolder = (FavouriteViewHolder) convertView.getTag();
        }

        // The item is captured as final, so the click listener removes this exact entry even if
        // positions shift before the tap.
        final FavouriteResponse.ResultEntity favourite = getItem(position);

        favouriteViewHolder.productNameView.setText(favourite.getProductName());
        favouriteViewHolder.modelNumberView.setText(favourite.getModelNumber());
        favouriteViewHolder.brandView.setText(favourite.getBrandName());

        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.ic_imageplaceholder)
                .error(R.drawable.ic_imageplaceholder);

        Glide.with(activity)
                .load(favourite.getProductThumbnail())
                .apply(requestOptions)
                .into(favouriteViewHolder.productImage);

        // A new listener is attached on every bind, replacing the one a recycled row held for its
        // old item.
        favouriteViewHolder.favouriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no connection the tap does nothing, and no message is shown here.
                if (AppUtils.isNetworkConnected(activity)) {
                    new FavoriteToggle(activity, favourite.getProductId(), "1") {
                        @Override
                        public void onFavoriteUpdated(String resultFlag) {
                            // Only the result "0" changes the list. remove(Object) drops the first
                            // entry that equals this one, and notifyDataSetChanged makes the list
                            // rebuild its rows, so the row disappears. Any other result leaves the
                            // row in place.
                            if (resultFlag.equals("0")) {
                                //object deleted
                                favourites.remove(favourite);
                                notifyDataSetChanged();
                            }
                        }
                    }.toggle();
                }
            }
        });

        return convertView;
    }

    /**
     * Holds each row's image and text views for reuse.
     */
    public class FavouriteViewHolder {
        ImageView productImage, favouriteIcon;
        TextView productNameView, modelNumberView, brandView;
    }
}
