/*
 * Shows a list of Venue places as rows of one layout, with the first row styled as the current
 * location and every other row as a store. getItemViewType returns the position itself, so only
 * position 0 gets viewType 0 and a CurrentLocationViewHolder. Each holder remembers the position
 * it was last bound to and reports it to the OnPlaceSelectedListener when its row is tapped.
 */
package com.app.chkfake.incidentreporting.osmap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.chkfake.incidentreporting.foursquare.Venue;
import com.traceology.delarue.R;

import java.util.List;

public class PlaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Held as passed in and read directly by getItemCount and onBindViewHolder, so it must not be
     * null.
     */
    private List<Venue> places;
    private Context context;
    OnPlaceSelectedListener listener;


    public PlaceAdapter(List<Venue> places, OnPlaceSelectedListener listener, Context context) {
        this.places = places;
        this.context = context;
        this.listener = listener;

    }


    @Override
    public int getItemCount() {
        return places.size();
    }

    /**
     * Every position is its own view type, so RecyclerView reuses a holder only for the position
     * it was created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Both holder types show the venue's full address, and only store rows show the venue's
        // name, since the current-location row keeps its fixed label.
        Venue place = places.get(position);
        TextView addressTv;
        if (holder instanceof CurrentLocationViewHolder) {
            CurrentLocationViewHolder viewHolder = ((CurrentLocationViewHolder) holder);
            // The click listener reports this stored position, so it is set again on every bind.
            viewHolder.setPosition(position);
            addressTv = viewHolder.addressText;
        } else if (holder instanceof StoreViewHolder) {
            StoreViewHolder viewHolder = ((StoreViewHolder) holder);
            viewHolder.setPosition(position);
            viewHolder.nameText.setText(place.getName());
           addressTv = viewHolder.addressText;
        } else {
            return;
        }
        addressTv.setText(place.getFullAddress());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.place_item, parent, false);
        // viewType equals the position, so 0 means the first row.
        return (viewType == 0) ? new CurrentLocationViewHolder(v) : new StoreViewHolder(v);
    }

    //Current location
    public class CurrentLocationViewHolder extends RecyclerView.ViewHolder {

        TextView nameText, addressText;
        ImageView iconView;
        int position;

        public CurrentLocationViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.location_name_tv);
            addressText = (TextView) itemView.findViewById(R.id.location_address_tv);
            iconView = (ImageView) itemView.findViewById(R.id.location_icon);
            // The label is set once here, and binding never changes it.
            nameText.setText(R.string.current_location);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // position is read when the tap happens, so it reflects the latest
                        // setPosition call.
                        listener.onPlaceSelected(position);
                    }
                }
            });
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    //User selected location
    public class StoreViewHolder extends RecyclerView.ViewHolder {

        TextView nameText, addressText;
        ImageView iconView;
        int position;

        public StoreViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.location_name_tv);
            addressText = (TextView) itemView.findViewById(R.id.location_address_tv);
            iconView = (ImageView) itemView.findViewById(R.id.location_icon);
            // Store rows get the grey store icon, while the current-location row keeps the
            // layout's icon.
            iconView.setImageResource(R.drawable.ic_ir_storelocation_grey);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPlaceSelected(position);
                    }
                }
            });
        }

        public void setPosition(int position) {
            this.position = position;
        }

    }


}
