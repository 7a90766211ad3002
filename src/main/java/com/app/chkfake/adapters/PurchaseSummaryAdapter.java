/*
 * Shows one summary row per purchase meta entry on an upload screen, with the entry's text, a
 * status icon and a thumbnail from the first purchase image whose date field equals the entry's
 * image tag. Upload state and per-tag image lists come from maps held by the ApplicationController
 * singleton, so rows reflect that shared state at bind time. Taps on the image or overlay report
 * the row position to the hosting UploadActivity, and a tap on the status icon can ask it to
 * retry. updateItems swaps both lists and redraws all rows.
 */
package com.app.chkfake.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.incidentreporting.ui.report.vo.PurchaseMetaResponse;
import com.app.chkfake.incidentreporting.ui.sharepurchagedetails.model.IncidentDetails;
import com.app.chkfake.incidentreporting.ui.sharepurchagedetails.upload.UploadActivity;
import com.traceology.delarue.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PurchaseSummaryAdapter extends RecyclerView.Adapter<PurchaseSummaryAdapter.PurchaseSummaryViewHolder> {

    /**
     * Searched linearly for each row to find an image whose date equals the row's tag; it does not
     * set the row count.
     */
    private List<IncidentDetails> purchaseImages;
    Context context;
    /**
     * The rows themselves; getItemCount uses this list's size.
     */
    List<PurchaseMetaResponse.MetaResultEntity> entities = new ArrayList<>();

    public PurchaseSummaryAdapter(final Context context, final List<IncidentDetails> purchaseImages, final ArrayList<PurchaseMetaResponse.MetaResultEntity> entities) {
        this.purchaseImages = purchaseImages;
        this.entities = entities;
        this.context = context;

    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    @Override
    public void onBindViewHolder(final PurchaseSummaryViewHolder holder, final int position) {
        PurchaseMetaResponse.MetaResultEntity metaResultEntity = entities.get(position);

        holder.productNameView.setText(metaResultEntity.getImage_text());
        // Kept for the status icon's click listener, which looks the upload state up again at tap
        // time instead of using the state seen at bind.
        final String uploadStatus = metaResultEntity.getImage_tag();
        // The status icon is picked from the shared string map's value for this tag; when none of
        // the three branches is taken, the icon is not set here.
        if (ApplicationController.getInstance().getStringMap().get(metaResultEntity.getImage_tag()) == "uploaded") {
            holder.statusIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_bpri));
        } else if (ApplicationController.getInstance().getStringMap().get(metaResultEntity.getImage_tag()) == "in_progress") {
            holder.statusIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_ir_loader_bpri));
        } else if (ApplicationController.getInstance().getStringMap().get(metaResultEntity.getImage_tag()) == "failed") {
            holder.statusIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_ir_retry));
        }

        // Show the first image matching this tag, with a count of any further images
        for (int i = 0; i < purchaseImages.size(); i++) {
            if (purchaseImages.get(i).getDate().equals(metaResultEntity.getImage_tag())) {
                IncidentDetails incidentDetails = purchaseImages.get(i);
                // The image address is the record's description followed directly by its location,
                // with no separator.
                Picasso.with(context).load(incidentDetails.getDescription() + incidentDetails.getLocation()).into(holder.productImageView);
                HashMap<String, List<String>> hashMap = ApplicationController.getInstance().getListsByKey();
                // The shared per-tag list drives the count badge: a tag with 3 entries shows "+2",
                // and a single entry hides the badge while keeping its space (INVISIBLE, not
                // GONE).
                if (hashMap.get(metaResultEntity.getImage_tag()).size() > 1) {
                    holder.imageCountView.setVisibility(View.VISIBLE);
                    holder.imageCountView.setText("+" + (hashMap.get(metaResultEntity.getImage_tag()).size() - 1) + "");
                } else {
                    holder.imageCountView.setVisibility(View.INVISIBLE);
                }
                // An empty list for the tag overrides any status icon with the incomplete icon.
                if (hashMap.get(metaResultEntity.getImage_tag()).size() == 0) {
                    holder.statusIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_ir_incomplete));
                }
                // The overlay frame is made visible only for rows that found a matching image.
                holder.overlayLayout.setVisibility(View.VISIBLE);
                holder.overlayLayout.setBackground(context.getResources().getDrawable(R.drawable.border_rounded_blue_grey));
                break;
            }
        }

        // Repeats the empty-list check outside the loop so rows without a matching image also get
        // the incomplete icon; a tag with no list keeps its status icon.
        HashMap<String, List<String>> listsByKey = ApplicationController.getInstance().getListsByKey();
        if (listsByKey.get(metaResultEntity.getImage_tag()) != null) {
            if (listsByKey.get(metaResultEntity.getImage_tag()).size() == 0) {
                holder.statusIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_ir_incomplete));
            }

        }

        // The position is captured at bind time; the context must be an UploadActivity, or the
        // cast throws ClassCastException on tap.
        holder.productImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((UploadActivity) context).finishWithPosition(position);
            }
        });
        holder.overlayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((UploadActivity) context).finishWithPosition(position);
            }
        });
        holder.statusIconView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {

                // Only a failed upload can be retried from the status icon
                if (ApplicationController.getInstance().getStringMap().get(uploadStatus) == "failed") {
                    ((UploadActivity) context).retryUpload(position);
                }
            }
        });
    }

    @Override
    public PurchaseSummaryViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_purchase_summary, viewGroup, false);
        return new PurchaseSummaryViewHolder(view);
    }


    /**
     * Both lists are replaced together by reference, then every row is rebound.
     */
    public void updateItems(final List<IncidentDetails> purchaseImages, ArrayList<PurchaseMetaResponse.MetaResultEntity> entities) {
        this.purchaseImages = purchaseImages;
        this.entities = entities;
        notifyDataSetChanged();
    }

    public class PurchaseSummaryViewHolder extends RecyclerView.ViewHolder {

        private TextView productNameView, imageCountView;
        private ImageView productImageView, statusIconView;
        private RelativeLayout overlayLayout;

        /**
         * Finds all five views once per holder, so binding only sets their content.
         */
        private PurchaseSummaryViewHolder(final View itemView) {
            super(itemView);
            productNameView = itemView.findViewById(R.id.upload_product_tv);
            productImageView = itemView.findViewById(R.id.upload_product_iv);
            overlayLayout = itemView.findViewById(R.id.overlayRL);
            imageCountView = itemView.findViewById(R.id.imageCount);
            statusIconView = itemView.findViewById(R.id.upload_status_icon);
        }
    }


}
