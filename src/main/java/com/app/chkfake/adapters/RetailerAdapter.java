/*
 * Backs a searchable list of online retailers, each row showing only the retailer's name. The
 * constructor copies the starting items into a full list, and filter rebuilds the visible list
 * from that copy, so the visible list can shrink and grow again without losing entries. The
 * visible list is the same object the caller passed in and getItems returns, so filtering changes
 * it in place.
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

import com.app.chkfake.beans.onlineretailersbean.OnlineRetailersResponse;
import com.traceology.delarue.R;

import java.util.ArrayList;
import java.util.Locale;

public class RetailerAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * The visible rows, and also the caller's own list; filter clears and refills it.
     */
    private ArrayList<com.app.chkfake.beans.onlineretailersbean.OnlineRetailersResponse.ResultEntity> filteredRetailers;
    /**
     * Snapshot taken at construction; later changes to the caller's list do not reach it.
     */
    private ArrayList<com.app.chkfake.beans.onlineretailersbean.OnlineRetailersResponse.ResultEntity> allRetailers;

    Context context;

    public RetailerAdapter(final Context context, ArrayList<com.app.chkfake.beans.onlineretailersbean.OnlineRetailersResponse.ResultEntity> items) {
        this.context = context;
        this.filteredRetailers = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        allRetailers = new ArrayList<OnlineRetailersResponse.ResultEntity>();
        allRetailers.addAll(filteredRetailers);
    }

    // Keeps only the retailers whose name contains the given text, ignoring case
    public void filter(final String charText) {
        // Both sides are lower-cased with the default locale, so "ONE" matches "Shop One"; an
        // empty string restores every retailer in the original order. charText must not be null.
        String text = charText.toLowerCase(Locale.getDefault());
        filteredRetailers.clear();
        if (text.length() == 0) {
            filteredRetailers.addAll(allRetailers);
        } else {
            for (OnlineRetailersResponse.ResultEntity country : allRetailers) {
                if (country.getRetailerName().toLowerCase(Locale.getDefault()).contains(text)) {
                    filteredRetailers.add(country);
                }
            }
        }
        // Redraws after the in-place change so the list view picks up the new count.
        notifyDataSetChanged();
    }

    @Override
    public OnlineRetailersResponse.ResultEntity getItem(final int position) {
        return filteredRetailers.get(position);
    }

    /**
     * Returns the live visible list, not a copy, so its contents change with the next filter call.
     */
    public ArrayList<OnlineRetailersResponse.ResultEntity> getItems() {
        return filteredRetailers;
    }

    @Override
    public int getCount() {
        return filteredRetailers.size();
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        RetailerViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_country_list, null);
            holder = new RetailerViewHolder();
            holder.nameView = convertView.findViewById(R.id.country_name_tv);
            holder.imageView = convertView.findViewById(R.id.country_img);
            convertView.setTag(holder);
        } else {
            holder = (RetailerViewHolder) convertView.getTag();
        }
        // The row layout has an image view, but retailer rows hide it on every bind.
        holder.imageView.setVisibility(View.GONE);
        holder.nameView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/josefin-sans/JosefinSans-Regular.ttf"));
        OnlineRetailersResponse.ResultEntity item = getItem(position);
        // A null entry leaves the name text as it was.
        if (item != null) {
            holder.nameView.setText(item.getRetailerName());
        }

        return convertView;
    }

    private class RetailerViewHolder {

        private ImageView imageView;
        private TextView nameView;
    }
}
