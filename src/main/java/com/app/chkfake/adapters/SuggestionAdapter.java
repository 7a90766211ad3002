/*
 * Lists search suggestion strings in a RecyclerView and reports which one was tapped by its
 * position. Each holder stores the position given at bind time, and a click listener set once at
 * creation passes that stored value to the OnPlaceSelectedListener, if one is set.
 */
package com.app.chkfake.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.chkfake.incidentreporting.osmap.OnPlaceSelectedListener;
import com.traceology.delarue.R;

import java.util.ArrayList;
import java.util.List;

public class SuggestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The empty starting list is replaced by the constructor's argument, held by reference.
     */
    private List<String> suggestions = new ArrayList<>();
    private Context context;
    private OnPlaceSelectedListener clickListener;


    public SuggestionAdapter(final List<String> suggestions, final OnPlaceSelectedListener clickListener, final Context context) {
        this.suggestions = suggestions;
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        String suggestion = suggestions.get(position);
        // The cast holds since onCreateViewHolder only makes SuggestionViewHolder instances.
        SuggestionViewHolder viewHolder = (SuggestionViewHolder) holder;
        // Updated on each bind because a recycled holder carries the position of its previous row.
        viewHolder.setPosition(position);
        viewHolder.nameView.setText(suggestion);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_suggestion_row, viewGroup, false);
        return new SuggestionViewHolder(view);
    }

    public class SuggestionViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        /**
         * Read by the click listener at tap time; it is 0 until the first bind.
         */
        int position;

        public SuggestionViewHolder(final View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.suggested_prod_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // A null listener turns taps into no-ops.
                    if (clickListener != null) {
                        clickListener.onPlaceSelected(position);
                    }
                }
            });
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
