/*
 * Shows a searchable list of venues near an Address passed in under the "data" extra and returns
 * the tapped venue as the activity result. onCreate sets up the toolbar, reads the address and
 * builds the list, while the search view is wired later in onCreateOptionsMenu. One venues list is
 * shared by the adapter and the VenueSearcher, which loads, filters and searches into it, and
 * onPlaceSelected reads the tapped position from that same list. A progress dialog is shown before
 * the first load and handed to the searcher.
 */
package com.app.chkfake.incidentreporting.foursquare;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.chkfake.incidentreporting.osmap.OnPlaceSelectedListener;
import com.traceology.delarue.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user search for a venue and returns the selected one as the result.
 */
public class PlaceSearchActivity extends AppCompatActivity implements OnPlaceSelectedListener {
    /**
     * Read from the "data" extra; it stays null when the intent has no extras or no such entry,
     * and is passed to loadVenues as is.
     */
    Address address;
    /**
     * The one list given to the adapter and to every VenueSearcher call; onPlaceSelected indexes
     * into it, so positions must match what the adapter shows.
     */
    private List<Venue> venues;
    private Toolbar toolbar;
    private RecyclerView.Adapter venueAdapter;
    private VenueSearcher venueSearcher;
    private ProgressDialog progressDialog;

    private void readIntentData() {
        Intent callingIntent = getIntent();
        if (callingIntent != null) {
            Bundle bundle = callingIntent.getExtras();
            if (bundle != null) {
                address = bundle.getParcelable("data");
            }
        }
    }

    private void setupVenueList() {
        // Must run first: it assigns progressDialog, which is passed to loadVenues below.
        showProgressDialog();
        venues = new ArrayList<>();
        venueSearcher = new FoursquareVenueSearch();
        RecyclerView venuesRecyclerView = findViewById(R.id.venues_recycler_view);
        venuesRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        venueAdapter = new VenueAdapter(venues, this, this);
        venuesRecyclerView.setAdapter(venueAdapter);

        // First load asks for up to 20 venues near the address.
        venueSearcher.loadVenues(address, venues, venueAdapter, 20, this, progressDialog);
    }

    private void setupSearchView(SearchView searchView, MenuItem searchMenuItem) {
        searchView.setIconifiedByDefault(true);
        searchView.setFocusable(true);
        // Opening the view here and expanding the item below puts the search field in edit mode as
        // soon as the menu is built.
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();

        searchMenuItem.expandActionView();
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        // Binds the searchable configuration registered for this activity's component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Empty text is skipped, including the "" set after a submit, so clearing the
                // query does not trigger a filter.
                if (newText != null && newText.length() > 0) {
                    venueSearcher.filterVenues(newText, venues, venueAdapter, PlaceSearchActivity.this);
                }
                // Returning false lets the SearchView apply its default handling of text changes.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                venueSearcher.searchVenues(query, venues, venueAdapter, PlaceSearchActivity.this);
                searchView.clearFocus();
                searchView.setQuery("", false);
                // Returning true marks the submit as handled, so the SearchView launches no search
                // intent of its own; the query above is reset without resubmitting.
                return true;
            }
        });
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran first.
        getSupportActionBar().setTitle(getResources().getString(R.string.search_or_set_store_location));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onPlaceSelected(int position) {
        Venue venue = venues.get(position);
        // Records the list position on the venue before it is sent back.
        venue.setSortOrder(position);
        Intent data = new Intent();
        // Uses the same "data" key that readIntentData reads, this time for the returned Venue.
        data.putExtra("data", venue);
        setResult(RESULT_OK, data);
        finish();
    }

    void showProgressDialog() {
        progressDialog = new ProgressDialog(PlaceSearchActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.venue_search_loading));
        progressDialog.setIndeterminate(false);
        // Not cancelable, so the user cannot dismiss it while venues load.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_placesearch);
        setupToolbar();
        readIntentData();
        setupVenueList();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing is dismissed so its window is not left attached to a destroyed
        // activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem mSearchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) mSearchMenuItem.getActionView();
        // Wired here, after onCreate, so venueSearcher already exists when the query listeners
        // fire.
        setupSearchView(searchView, mSearchMenuItem);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up navigation finishes without setResult, so the caller receives RESULT_CANCELED and
            // no venue.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
