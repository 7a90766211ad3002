/*
 * Fetches venues from the Foursquare venue API with Volley and fills a caller-owned list, then
 * refreshes the caller's adapter. Each of the three public entry points builds a request URL and
 * passes it to requestVenues. requestVenues sends a GET request on a queue that every instance
 * shares, and parses the JSON reply in the response callback. The URL picks how the reply is read:
 * suggest-completion replies are read from minivenues and search replies from venues. The address
 * and progressDialog fields are written by the entry points and read later in the callback, so an
 * address stored by loadVenues is also put first in the results of later searches on the same
 * instance.
 */
package com.app.chkfake.incidentreporting.foursquare;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import com.app.chkfake.network.ApiService;
import com.app.chkfake.utils.LocationTracker;
import com.traceology.delarue.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoursquareVenueSearch implements VenueSearcher {

    /**
     * Fetched again by searchVenues and filterVenues on each call; its current location supplies
     * the ll latitude and longitude of the suggest-completion URL.
     */
    LocationTracker locationTracker;
    /**
     * Written only by loadVenues and null before that. While it is non-null, every response,
     * including later search and filter responses, gets an extra current-location venue at index
     * 0.
     */
    Address address;
    /**
     * Dismissed by both the success and the error callback. searchVenues creates it and loadVenues
     * takes it from the caller, but filterVenues does not set it, so filtering relies on a dialog
     * left from an earlier call.
     */
    private ProgressDialog progressDialog;

    /**
     * Static, so all instances share one queue. It is created lazily from the application context,
     * so the queue does not hold on to the activity context that is passed in.
     */
    private static RequestQueue requestQueue;

    /**
     * Returns nothing. Results arrive later in Volley's listener, which replaces the contents of
     * venues in place and then calls notifyDataSetChanged on the adapter.
     */
    private void requestVenues(  String url, final List venues, final RecyclerView.Adapter venueAdapter,final  Context context) {
// -------------- Get venues request를 보낸다.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        // Method 0 is Volley's GET, and the null body means nothing is posted. The URL is passed
        // through ApiService.host before the request is queued.
        requestQueue.add(
                    new com.android.volley.toolbox.JsonObjectRequest(
                            0,
                            ApiService.host(url),
                            null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject object) {
                                    // The dialog is dismissed before parsing, so it closes even if
                                    // the JSON turns out to be malformed.
                                    progressDialog.dismiss();
                                    try {
                                        // The list is cleared so that this reply replaces earlier
                                        // results instead of adding to them.
                                        venues.clear();
                                        // searchVenues and filterVenues build suggestcompletion
                                        // URLs and take this branch. loadVenues uses the search
                                        // endpoint and takes the else branch.
                                        if (url.contains("https://api.foursquare.com/v2/venues/suggestcompletion")) {
                                            // getJSONObject and getJSONArray throw JSONException
                                            // when a key is missing. Control then jumps to the
                                            // catch, which empties the list.
                                            JSONArray venuesArray = object.getJSONObject("response").getJSONArray("minivenues");
                                            for (int i = 0; i < venuesArray.length(); ++i) {
                                                JSONObject venueObject = venuesArray.getJSONObject(i);
                                                Venue venue = new Venue();
                                                // name is required. A venue without a name throws
                                                // and stops parsing of the whole reply.
                                                venue.setName(venueObject.getString("name"));

                                                JSONObject contactJson = venueObject.getJSONObject("location");
                                                if(contactJson != null){
                                                    // formAdd joins the parts that are present. For
                                                    // example, address "12 Main St" and city
                                                    // "Springfield" followed by state "IL" give "12 Main
                                                    // St, Springfield, IL". localAdd becomes
                                                    // "Springfield, IL, " with a trailing separator.
                                                    String formAdd="";
                                                    String localAdd="";
                                                    if(contactJson.has("address")) {
                                                        formAdd = formAdd + contactJson.getString("address") + ", ";
                                                        venue.setAddress(contactJson.getString("address"));
                                                    }
                                                    if(contactJson.has("crossStreet")) {
                                                        formAdd = formAdd + contactJson.getString("crossStreet") + ", ";
                                                        venue.setCrossStreet(contactJson.getString("crossStreet"));
                                                    }
                                                    if(contactJson.has("city")){
                                                        formAdd = formAdd + contactJson.getString("city") + ", ";
                                                        localAdd = localAdd + contactJson.getString("city") + ", ";

                                                    }
                                                    if(contactJson.has("state")){
                                                        formAdd = formAdd + contactJson.getString("state");
                                                        localAdd = localAdd + contactJson.getString("state") + ", ";
                                                    }

                                                    venue.setLocality(localAdd);
                                                    // This is set before setFormattedAddress runs. A
                                                    // formattedAddress array, when present, therefore
                                                    // overwrites this hand-built line.
                                                    venue.setFullAddress(formAdd);

                                                    if(contactJson.has("formattedAddress"))
                                                        venue.setFormattedAddress(contactJson.getJSONArray("formattedAddress"));

                                                    if(contactJson.has("lat"))
                                                        venue.setLatitude(contactJson.getDouble("lat"));
                                                    if(contactJson.has("lng"))
                                                        venue.setLongitude(contactJson.getDouble("lng"));

                                                    if(contactJson.has("city"))
                                                        venue.setCity(contactJson.getString("city"));
                                                    if(contactJson.has("district"))
                                                        venue.setDistrict(contactJson.getString("district"));
                                                    if(contactJson.has("state"))
                                                        venue.setState(contactJson.getString("state"));
                                                    if(contactJson.has("postalCode"))
                                                        venue.setPostalCode(contactJson.getString("postalCode"));
                                                    if(contactJson.has("cc"))
                                                        venue.setCountryCode(contactJson.getString("cc"));
                                                    if(contactJson.has("country"))
                                                        venue.setCountryName(contactJson.getString("country"));
                                                }
                                                // optJSONArray returns null when categories is
                                                // absent, and setCategories then leaves the icon URL
                                                // null instead of throwing.
                                                venue.setCategories(venueObject.optJSONArray("categories"));
                                                venues.add(venue);
                                            }
                                        } else {
                                            // Search replies build no hand-made fullAddress, so
                                            // fullAddress stays null unless formattedAddress is
                                            // present.
                                            JSONArray venuesArray = object.getJSONObject("response").getJSONArray("venues");
                                            for (int i = 0; i < venuesArray.length(); ++i) {
                                                JSONObject venueObject = venuesArray.getJSONObject(i);
                                                Venue venue = new Venue();
                                                venue.setName(venueObject.getString("name"));

                                                JSONObject contactJson = venueObject.getJSONObject("location");
                                                if(contactJson != null){

                                                    // Here the locality line is city, state and postal
                                                    // code. For example, "Springfield", "IL" and "62701"
                                                    // give "Springfield, IL, 62701".
                                                    String localAdd="";
                                                    if(contactJson.has("address")) {
                                                        venue.setAddress(contactJson.getString("address"));
                                                    }
                                                    if(contactJson.has("city")){
                                                        localAdd = localAdd + contactJson.getString("city") + ", ";
                                                    }
                                                    if(contactJson.has("state")){
                                                        localAdd = localAdd + contactJson.getString("state") + ", ";
                                                    }
                                                    if(contactJson.has("postalCode")){
                                                        localAdd = localAdd + contactJson.getString("postalCode");
                                                    }
                                                    venue.setLocality(localAdd);

                                                    if(contactJson.has("formattedAddress"))
                                                        venue.setFormattedAddress(contactJson.getJSONArray("formattedAddress"));

                                                    if(contactJson.has("lat"))
                                                        venue.setLatitude(contactJson.getDouble("lat"));
                                                    if(contactJson.has("lng"))
                                                        venue.setLongitude(contactJson.getDouble("lng"));

                                                    if(contactJson.has("city"))
                                                        venue.setCity(contactJson.getString("city"));
                                                    if(contactJson.has("state"))
                                                        venue.setState(contactJson.getString("state"));
                                                    if(contactJson.has("district"))
                                                        venue.setDistrict(contactJson.getString("district"));

                                                    if(contactJson.has("postalCode"))
                                                        venue.setPostalCode(contactJson.getString("postalCode"));
                                                    if(contactJson.has("cc"))
                                                        venue.setCountryCode(contactJson.getString("cc"));
                                                    if(contactJson.has("country"))
                                                        venue.setCountryName(contactJson.getString("country"));
                                                }
                                                venue.setCategories(venueObject.optJSONArray("categories"));
                                                venues.add(venue);
                                            }
                                        }

                                    } catch (JSONException e) {
                                        // Clearing again drops venues that were parsed before the
                                        // entry that failed, so the list never holds a partial
                                        // result.
                                        venues.clear();
                                        Toast.makeText(context, context.getString(R.string.venue_search_invalid_error), Toast.LENGTH_SHORT).show();
                                    }
                                    // Runs after both a successful parse and a parse failure, so
                                    // the location rows are added even when the venue list is
                                    // empty.
                                    if (address != null) {
                                        Venue venue = new Venue();
                                        // The first geocoder line is the text that the
                                        // current-location row shows.
                                        venue.setFullAddress(address.getAddressLine(0));
                                        if (address.getThoroughfare() != null)
                                            venue.setAddress(address.getThoroughfare());
                                        else {
                                            // Without a thoroughfare, the comma pieces before the
                                            // locality are kept. For "Unit 4, Park Rd,
                                            // Springfield" with locality "Springfield", the pieces
                                            // are "Unit 4" and " Park Rd". The result keeps the
                                            // untrimmed pieces, each followed by ", ".
                                            String[] splited = address.getAddressLine(0).split(",");
                                            String temp = "";
                                            for (int i = 0; i < splited.length; i++) {
                                                if (!splited[i].trim().equalsIgnoreCase(address.getLocality()))
                                                    temp += splited[i] + ", ";
                                                else
                                                    break;
                                            }
                                            venue.setAddress(temp);
                                        }
                                        venue.setLocality(address.getLocality() + ", " + address.getAdminArea() + ", " + address.getPostalCode());
                                        venue.setCrossStreet(address.getSubLocality());
                                        venue.setCity(address.getLocality());
                                        venue.setState(address.getAdminArea());
                                        venue.setPostalCode(address.getPostalCode());
                                        venue.setDistrict(address.getSubAdminArea());
                                        venue.setCountryCode(address.getCountryCode());
                                        venue.setCountryName(address.getCountryName());
                                        // The entry goes in at index 0 because the adapter draws
                                        // position 0 with its current-location holder.
                                        venues.add(0, venue);
                                        // The blank venue at index 1 becomes the adapter's
                                        // set-location row. It is added only when the URL contains
                                        // "limit=20", which includes both suggest-completion URLs.
                                        if (url.contains("limit=20")) {
                                            Venue currentLoc = new Venue();
                                            currentLoc.setFullAddress("");
                                            venues.add(1, currentLoc);
                                        }
                                    }
                                    // The adapter is notified once, after the list is replaced and
                                    // the location rows are added.
                                    venueAdapter.notifyDataSetChanged();
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Errors of type NetworkError get the no-connection message and every other
                            // error gets the generic loading message. Both paths close the dialog
                            // and leave venues as they were.
                            if (error instanceof com.android.volley.NetworkError) {
                                progressDialog.dismiss();
                                Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                            }
                            else {
                                progressDialog.dismiss();
                                Toast.makeText(context, context.getString(R.string.venue_search_loading_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }));
    }


    /**
     * Shows a blocking progress dialog and then starts a suggest-completion query near the
     * device's current location. The dialog is closed in the request callbacks.
     */
    @Override
    public void searchVenues(String venueName, List venues, RecyclerView.Adapter venueAdapter, Context context) {
        locationTracker = LocationTracker.getInstance(context);
        // Formulate the request and handle the response.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.venue_search_loading));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        String searchEndPoint = "";
        try {
            // URLEncoder encodes the typed name, so "coffee shop" is sent as "coffee+shop". If
            // encoding throws, searchEndPoint stays an empty string and only the toast is shown.
            searchEndPoint = "https://api.foursquare.com/v2/venues/suggestcompletion?client_id=YOUR_FOURSQUARE_CLIENT_ID&client_secret=YOUR_FOURSQUARE_CLIENT_SECRET&v=20180731&intent=global&limit=20" +
                            "&ll=" + locationTracker.getLocation().getLatitude() +
                            "," + locationTracker.getLocation().getLongitude() +
                            "&query=" + URLEncoder.encode(venueName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Toast.makeText(context, context.getResources().getString(R.string.venue_search_invalid_error), Toast.LENGTH_SHORT).show();
        }

        requestVenues(searchEndPoint, venues, venueAdapter, context);
    }


    /**
     * Runs the same query as searchVenues, but creates and shows no dialog of its own. The
     * callback still dismisses whatever dialog the field holds.
     */
    @Override
    public void filterVenues(String venueName, List venues, RecyclerView.Adapter venueAdapter, Context context) {
        locationTracker = LocationTracker.getInstance(context);
        // Formulate the request and handle the response.
        String searchEndPoint = "";
        try {
            searchEndPoint = "https://api.foursquare.com/v2/venues/suggestcompletion?client_id=YOUR_FOURSQUARE_CLIENT_ID&client_secret=YOUR_FOURSQUARE_CLIENT_SECRET&v=20180731&intent=global&limit=20" +
                    "&ll=" + locationTracker.getLocation().getLatitude() +
                    "," + locationTracker.getLocation().getLongitude() +
                    "&query=" + URLEncoder.encode(venueName, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            Toast.makeText(context, context.getResources().getString(R.string.venue_search_invalid_error), Toast.LENGTH_SHORT).show();
        }
        requestVenues(searchEndPoint, venues, venueAdapter, context);
    }

    /**
     * Stores mAddress and the caller's dialog in fields for the callback to read, then searches
     * around that address's coordinates.
     */
    @Override
    public void loadVenues(Address mAddress, List venues, RecyclerView.Adapter venueAdapter, int limit, Context context, ProgressDialog dialog) {
        address = mAddress;
        progressDialog = dialog;
        String searchEndPoint = "";
        try {
            // The caller chooses limit. When limit is 20, the URL matches the "limit=20" check and
            // the response also gets the blank set-location entry.
            searchEndPoint = "https://api.foursquare.com/v2/venues/search?client_id=YOUR_FOURSQUARE_CLIENT_ID&client_secret=YOUR_FOURSQUARE_CLIENT_SECRET&v=20180731" + "&limit=" + limit +
                            "&ll=" + mAddress.getLatitude() +
                            "," + mAddress.getLongitude();

        } catch (Exception e) {
            // A null mAddress throws inside the try and ends up here. The toast is then shown and
            // searchEndPoint stays empty.
            Toast.makeText(context, context.getResources().getString(R.string.venue_search_invalid_error), Toast.LENGTH_SHORT).show();
        }
        requestVenues(searchEndPoint, venues, venueAdapter, context);
    }
}
