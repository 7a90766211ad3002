/*
 * Builds the rows of the check-history list. Each row shows a product thumbnail, a result icon,
 * the product and brand names, a localized verified-on date and, for some rows, a reporting-status
 * icon. The integer result code chooses the icon and also decides whether reporting status can
 * appear, because the icon is hidden when the result is 1. The response date arrives as UTC
 * timestamp text and is reformatted into the device's time zone on each bind. Rows are reused
 * through a holder kept in the view's tag.
 */
package com.app.chkfake.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.app.chkfake.beans.historybean.ChkHistoryResponse;
import com.app.chkfake.customUi.SearchTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.traceology.delarue.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class ChkHistoryAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    Context context;

    private ArrayList<ChkHistoryResponse.ResultEntity> items;

    /**
     * Keeps a reference to the caller's list, not a copy, and fetches the inflater once for all
     * rows.
     */
    public ChkHistoryAdapter(Context context, ArrayList<ChkHistoryResponse.ResultEntity> items) {
        super();
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ChkHistoryResponse.ResultEntity getItem(int i) {
        return items.get(i);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        // Row ids are plain positions, so they shift whenever the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ChkHistoryViewHolder chkHistoryViewHolder;

        if (view == null) {
            view = inflater.inflate(R.layout.layout_chk_history_row, null);
            chkHistoryViewHolder = new ChkHistoryViewHolder();

            // Setting the tag before filling the holder is harmless, because the holder is
            // completed within this same block before anything reads it.
            view.setTag(chkHistoryViewHolder);

            chkHistoryViewHolder.productImage = view.findViewById(R.id.prod_img);
            chkHistoryViewHolder.resultImage = view.findViewById(R.id.result_img);
            chkHistoryViewHolder.productName = view.findViewById(R.id.product_name_tv);
            chkHistoryViewHolder.brandName = view.findViewById(R.id.brand_name_tv);
            chkHistoryViewHolder.verifiedDate = view.findViewById(R.id.verified_date_tv);
            chkHistoryViewHolder.reportingStatusImage = view.findViewById(R.id.reporting_status_img);

        } else {
            chkHistoryViewHolder = (ChkHistoryViewHolder) view.getTag();
        }

        ChkHistoryResponse.ResultEntity item = getItem(i);

        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.ic_imageplaceholder)
                .error(R.drawable.ic_imageplaceholder);

        // Loading into a recycled image view cancels that view's earlier request, and the
        // placeholder covers both the loading and failure cases.
        Glide.with(context)
                .load(item.getProductThumbnail())
                .apply(requestOptions)
                .into(chkHistoryViewHolder.productImage);

        // Result 1 shows thumbs-up and result 2 shows thumbs-down. Every other value, including 0
        // or an unknown code, falls through to the indeterminate icon.
        if (item.getResult() == 1) {
            chkHistoryViewHolder.resultImage.setImageResource(R.drawable.ic_circlethumbsup);
        } else if (item.getResult() == 2) {
            chkHistoryViewHolder.resultImage.setImageResource(R.drawable.ic_circlethumbsdown);
        } else {
            chkHistoryViewHolder.resultImage.setImageResource(R.drawable.ic_circleindeterninate);
        }

        chkHistoryViewHolder.productName.setText(item.getProductName());
        chkHistoryViewHolder.brandName.setText(item.getBrandName());

        String responseDate = item.getResponseDate();

        // The input is read as UTC. The parse reads only the leading text that matches the
        // pattern, so trailing text such as fractional seconds is ignored.
        SimpleDateFormat responseDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        responseDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // The output is day, short month name, two-digit year and 24-hour time. Month names follow
        // the default locale. For example, an input time of 10:30 UTC shows as 16:00 on a device
        // set to UTC+5:30.
        SimpleDateFormat desiredFormat = new SimpleDateFormat("dd MMM-yy HH:mm");

        try {
            Date responseDateUTC = responseDateFormat.parse(responseDate);
            desiredFormat.setTimeZone(TimeZone.getDefault());
            String finalDate = desiredFormat.format(responseDateUTC);

            String verified_on = context.getString(R.string.verified_on) + " " + finalDate;
            chkHistoryViewHolder.verifiedDate.setText(verified_on);

        } catch (ParseException e) {
            e.printStackTrace();
            // Clearing the text matters on a recycled row, which would otherwise keep showing the
            // previous entry's date.
            chkHistoryViewHolder.verifiedDate.setText("");
        }

        // The reporting icon shows only when the reporting flag is 1 and the result is not 1. For
        // example, result 2 with reporting 1 and reported 0 gives the not-reported icon, while
        // result 1 hides the icon whatever the flags are.
        if (item.getIsReportingAvailable() == 1 && item.getResult() != 1) {
            chkHistoryViewHolder.reportingStatusImage.setVisibility(View.VISIBLE);
            if (item.getIsReported() == 1) {
                chkHistoryViewHolder.reportingStatusImage.setImageResource(R.drawable.ic_history_vfreported_bpri);
            } else {
                chkHistoryViewHolder.reportingStatusImage.setImageResource(R.drawable.ic_history_vfnotreported);
            }
        } else {
            // Visibility is set to GONE explicitly, so a recycled row that showed the icon loses
            // both the icon and its space.
            chkHistoryViewHolder.reportingStatusImage.setVisibility(View.GONE);
        }


        return view;
    }


    /**
     * Holds the row's child views so that recycled rows skip findViewById.
     */
    public class ChkHistoryViewHolder {
        ImageView productImage, resultImage, reportingStatusImage;
        SearchTextView productName, brandName, verifiedDate;
    }
}
