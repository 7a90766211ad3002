/*
 * Shows one cell per incident record: a screenshot decoded from a local file path, plus an icon
 * for its upload state. Cells are recycled through a view holder kept as the cell's tag.
 */
package com.app.chkfake.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.app.chkfake.incidentreporting.ui.sharepurchagedetails.model.IncidentDetails;
import com.traceology.delarue.R;

import java.util.ArrayList;

public class ScreenshotAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Held by reference, so status changes on these records show once the list view redraws.
     */
    private ArrayList<IncidentDetails> items;
    private Context context;

    public ScreenshotAdapter(final Context context, final ArrayList<IncidentDetails> items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public IncidentDetails getItem(final int position) {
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
        ScreenshotViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_online_reporting_image, null);
            holder = new ScreenshotViewHolder();
            holder.screenshotView = convertView.findViewById(R.id.screenshot_iv);
            holder.statusView = convertView.findViewById(R.id.upload_status_iv);
            convertView.setTag(holder);
        } else {
            holder = (ScreenshotViewHolder) convertView.getTag();
        }
        final IncidentDetails details = getItem(position);
        // The time field holds the screenshot's file path here; a null or empty value skips
        // decoding and leaves the image view as it was.
        if (details.getTime() != null && details.getTime().length() > 0) {
            holder.screenshotView.setImageBitmap(BitmapFactory.decodeFile(details.getTime()));
        }
        // The literals come first so a null status matches no branch without throwing; any other
        // status leaves the icon as it was.
        if ("uploaded".equals(details.getStatus())) {
            holder.statusView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_bpri));
        } else if ("in_progress".equals(details.getStatus())) {
            holder.statusView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_ir_loader_bpri));
        } else if ("failed".equals(details.getStatus())) {
            holder.statusView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_ir_retry));
        }
        return convertView;

    }

    /**
     * Both views are found once per inflated cell.
     */
    private class ScreenshotViewHolder {

        private ImageView screenshotView;
        private ImageView statusView;
    }
}
