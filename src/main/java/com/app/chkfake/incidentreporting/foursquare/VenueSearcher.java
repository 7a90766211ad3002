/*
 * Defines the three venue operations the search screen calls: loadVenues once at start with an
 * address, a limit and the progress dialog, filterVenues on each non-empty text change, and
 * searchVenues on submit, each given the shared venue list and its adapter.
 */
package com.app.chkfake.incidentreporting.foursquare;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public interface VenueSearcher {
    void searchVenues(String searchedText, List venues, RecyclerView.Adapter venueAdapter, Context context);

    void filterVenues(String newText, List venues, RecyclerView.Adapter venueAdapter, Context context);

    void loadVenues(Address address, List venues, RecyclerView.Adapter venueAdapter, int limit, Context context, ProgressDialog progressDialog);
}
