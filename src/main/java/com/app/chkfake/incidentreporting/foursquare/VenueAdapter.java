/*
 * Shows a list of venues in a RecyclerView. Position 0 is drawn as a current-location row,
 * position 1 as a fixed set-store-location row, and every later position as an ordinary venue row.
 * Each holder remembers its bound position, and a tap on any row reports that position to the
 * OnPlaceSelectedListener. The caller is expected to change the shared list in place and then
 * notify the adapter.
 */
package com.app.chkfake.incidentreporting.foursquare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.chkfake.incidentreporting.osmap.OnPlaceSelectedListener;
import com.traceology.delarue.R;

import java.util.List;

/**
 * The layout rule depends on order: the list's first two entries are read as the current-location
 * row and the set-location row.
 */
public class VenueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnPlaceSelectedListener listener;
    private List<Venue> venues;
    private Context context;


    /**
     * The adapter stores the list reference it is given rather than a copy. Changes made to that
     * list show up after notifyDataSetChanged.
     */
    public VenueAdapter(List<Venue> venues, OnPlaceSelectedListener listener, Context context) {
        this.venues = venues;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return venues.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the position itself, so onCreateViewHolder receives the position and
        // can choose the holder by it. Because every position has its own type, holders are not
        // recycled between positions.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        Venue present = venues.get(i);

        // The set-location row only takes the position here; its text was set once when the
        // holder was created. The current-location row also refreshes its address.
        if(holder instanceof CurrentLocationViewHolder){
            ((CurrentLocationViewHolder) holder).setPosition(i);
            ((CurrentLocationViewHolder) holder).addressText.setText(present.getFullAddress());
        }
        else if(holder instanceof SetLocationViewHolder){
            ((SetLocationViewHolder) holder).setPosition(i);
        }
        else if(holder instanceof LocationViewHolder) {
            ((LocationViewHolder) holder).setPosition(i);
            ((LocationViewHolder) holder).nameText.setText(present.getName());
            ((LocationViewHolder) holder).addressText.setText(present.getFullAddress());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // All three row kinds inflate the same place_item layout and differ only in what their
        // holders set on it.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.place_item, viewGroup, false);
        // Positions 0 and 1 are special no matter what the venue data at those indexes contains.
        if(i == 0){
            return new CurrentLocationViewHolder(itemView);
        }
        else if(i == 1){
            return new SetLocationViewHolder(itemView);
        }
        else {
            return new LocationViewHolder(itemView);
        }
    }

    /**
     * Ordinary venue row. The generic store icon is set once at creation, and name and address are
     * filled on each bind.
     */
    public class LocationViewHolder extends RecyclerView.ViewHolder  {
        TextView nameText, addressText;
        ImageView iconView;
        int position;

        public LocationViewHolder(View view) {
            super (view);
            nameText = (TextView) view.findViewById(R.id.location_name_tv);
            addressText = (TextView) view.findViewById(R.id.location_address_tv);
            iconView = (ImageView) view.findViewById(R.id.location_icon);
            iconView.setImageResource(R.drawable.ic_ir_storelocation_grey);
            // The click reports the position stored by the most recent bind, not a position looked
            // up at click time.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null)
                        listener.onPlaceSelected(position);
                }
            });
        }

        public void setPosition(int position){
            this.position = position;
        }
    }

    public class SetLocationViewHolder extends RecyclerView.ViewHolder  {
        TextView nameText, addressText;
        ImageView iconView;
        int position;

        public SetLocationViewHolder(View view) {
            super (view);
            nameText = (TextView) view.findViewById(R.id.location_name_tv);
            addressText = (TextView) view.findViewById(R.id.location_address_tv);

            // This row shows only its fixed label, so the address line is hidden.
            addressText.setVisibility(View.GONE);
            iconView = (ImageView) view.findViewById(R.id.location_icon);
            iconView.setImageResource(R.drawable.ic_setlocation_bpri);
            nameText.setText(R.string.set_store_location);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null)
                        listener.onPlaceSelected(position);
                }
            });
        }

        public void setPosition(int position){
            this.position = position;
        }
    }

    public class CurrentLocationViewHolder extends RecyclerView.ViewHolder  {
        TextView nameText, addressText;
        ImageView iconView;
        int position;

        public CurrentLocationViewHolder(View view) {
            super(view);
            // position is still 0 during construction, so this always reads the first venue. The
            // address text is set again on each bind.
            Venue today = venues.get(position);

            // itemView is the same view that was passed to super, so these lookups find the same
            // widgets as view.findViewById would.
            nameText = (TextView) itemView.findViewById(R.id.location_name_tv);
            addressText = (TextView) itemView.findViewById(R.id.location_address_tv);
            iconView = (ImageView) itemView.findViewById(R.id.location_icon);
            nameText.setText(R.string.current_location);
            addressText.setText(today.getFullAddress());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null)
                        listener.onPlaceSelected(position);
                }
            });
        }

        public void setPosition(int position){
            this.position = position;
        }
    }
}
