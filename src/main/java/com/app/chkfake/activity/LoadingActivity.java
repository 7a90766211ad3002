/*
 * Shows an animated loader while a scanned code is looked up, then opens a product detail screen,
 * a product list screen or a try-again panel. setupViews reads the code from the intent and calls
 * requestLocation, which takes coordinates from LocationTracker or from a one-shot location
 * update. resolveAddress turns those coordinates into address fields in locationJson with
 * Geocoder, and reverseGeocode adds fields from a web lookup. searchProduct then posts the scan
 * search with that JSON, and the response listener stores the result in scanResponse and AppUtils
 * before picking the next screen. Most failures along the location path still end in
 * searchProduct, so the search is sent with or without an address.
 */
package com.app.chkfake.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.beans.searchbyscanbean.SearchByScanResponse;
import com.app.chkfake.customUi.SearchTextView;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.LocationTracker;
import com.app.chkfake.utils.SnackbarHelper;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.clevertap.android.sdk.CleverTapAPI;
import com.traceology.delarue.R;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the try-again panel and as its own LocationListener, so the
 * single-update requests in requestLocation call back into onLocationChanged here.
 */
public class LoadingActivity extends BaseActivity implements View.OnClickListener, LocationListener {

    private static final String TAG = LoadingActivity.class.getSimpleName();
    ImageView loadingAnimation;
    /**
     * Starts as the intent extra "raw result" and is replaced by the server's scanned code when
     * the response carries a non-empty one. That final value is what the detail and list screens
     * receive.
     */
    String scanCode;
    Bundle extras;
    private RelativeLayout loadingContainer, tryAgainContainer;
    private ImageView closeTryAgain;
    private SearchTextView searchTryAgain, tryAgainButton;
    FirebaseCrashlytics crashlytics;
    private AppEventsLogger facebookLogger;
    private CleverTapAPI clevertapApi;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Defaults to "en" and is replaced only by a non-empty saved language preference; it is sent
     * as the lang query parameter.
     */
    private String language = "en";
    /**
     * Stays 0.0 until requestLocation or onLocationChanged fills it in. The Geocoder lookup and
     * the web lookup both read these two fields.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    private LocationManager locationManager;
    private Location location;
    /**
     * Built by resolveAddress, extended by reverseGeocode and read by searchProduct. It stays null
     * when no address was found, and the request body is then sent without "reverse_geo".
     */
    private JSONObject locationJson;
    /**
     * Set only when the search succeeds with HTTP_OK. showListView reads it, which works because
     * it is assigned before that call.
     */
    private SearchByScanResponse scanResponse;

    @Override
    public int getLayoutId() {
        return R.layout.activity_loading;
    }

    @Override
    public void setupViews() {
        try {
            // A single try covers all four analytics clients, so an exception in one leaves the
            // later ones null. This is why the click handler and the response listener check each
            // client for null before logging.
            crashlytics = FirebaseCrashlytics.getInstance();
            facebookLogger = AppEventsLogger.newLogger(this);
            clevertapApi = CleverTapAPI.getDefaultInstance(this);
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.setCurrentScreen(LoadingActivity.this, this.getResources().getString(R.string.analytics_loading_screen), this.getClass().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadingAnimation = findViewById(R.id.loading_animation);
        loadingContainer = findViewById(R.id.loading_container);
        tryAgainContainer = findViewById(R.id.try_again_container);
        closeTryAgain = findViewById(R.id.close_try_again);
        tryAgainButton = findViewById(R.id.btn_try_again);
        searchTryAgain = findViewById(R.id.search_try_again);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Posting to the Handler runs the Glide load on a later pass of the current thread's
        // looper, after setupViews has returned.
        new Handler().post(new Runnable() {
            @Override

            public void run() {
                /*
                Load the animated loader from the raw resources using Glide into an ImageView
                 */
                Glide.with(LoadingActivity.this).load(R.raw.ic_loader_bps).into(loadingAnimation);
            }
        });

        // A null or empty preference keeps the default "en".
        if (AppUtils.getPreferenceString(this, "prefs_selected_app_language") != null && AppUtils.getPreferenceString(this, "prefs_selected_app_language").length() > 0) {
            language = AppUtils.getPreferenceString(this, "prefs_selected_app_language");
        }

        extras = getIntent().getExtras();
        // With no extras or no "raw result" string, no location request and no search are started,
        // so the loader stays up until the user leaves.
        if (extras != null) {

            scanCode = extras.getString("raw result");
            if (scanCode != null) {
                requestLocation();
            }
        }

        // The three listeners feed the onClick switch below, which tells the buttons apart by view
        // id.
        closeTryAgain.setOnClickListener(this);
        tryAgainButton.setOnClickListener(this);
        searchTryAgain.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        Intent intent;
        // Both try-again paths log the same event to Firebase, CleverTap and Facebook, open
        // another screen and finish this one. Close only finishes.
        switch (v.getId()) {
            case R.id.btn_try_again:
                Bundle tryAgainButtonClickedBundle = new Bundle();
                tryAgainButtonClickedBundle.putString("item_name", getString(R.string.analytics_event_try_again_clicked));
                if (firebaseAnalytics != null) firebaseAnalytics.logEvent(LoadingActivity.this.getResources().getString(R.string.analytics_event_try_again_clicked), tryAgainButtonClickedBundle);
                if (clevertapApi != null) clevertapApi.event.push(LoadingActivity.this.getResources().getString(R.string.analytics_event_try_again_clicked));
                if (facebookLogger != null) facebookLogger.logEvent(LoadingActivity.this.getResources().getString(R.string.analytics_event_try_again_clicked));
                intent = new Intent(this, DirectScanActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.search_try_again:
                Bundle searchTryAgainButtonClickedBundle = new Bundle();
                searchTryAgainButtonClickedBundle.putString("item_name", getString(R.string.analytics_event_type_in_your_search_clicked));
                if (firebaseAnalytics != null) firebaseAnalytics.logEvent(LoadingActivity.this.getResources().getString(R.string.analytics_event_type_in_your_search_clicked), searchTryAgainButtonClickedBundle);
                if (clevertapApi != null) clevertapApi.event.push(LoadingActivity.this.getResources().getString(R.string.analytics_event_type_in_your_search_clicked));
                if (facebookLogger != null) facebookLogger.logEvent(LoadingActivity.this.getResources().getString(R.string.analytics_event_type_in_your_search_clicked));
                intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.close_try_again:
                finish();
                break;
        }
    }

    private void requestLocation() {

        // A location cached by LocationTracker avoids waiting for a new fix.
        LocationTracker locationTracker = LocationTracker.getInstance(this);
        location = locationTracker.getLocation();

        if (location == null && locationManager != null) {
            // Without fine-location permission the address lookup is skipped and the search is
            // sent without a location.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                searchProduct(scanCode);
                return;
            }
            // Both providers are asked for a fix. The first fix that arrives calls
            // onLocationChanged, which cancels the other request and starts the address lookup. A
            // null looper delivers the callbacks on the calling thread.
            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, null);
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, null);
        } else {
            // Reached when the tracker already has a location, or when the location manager is
            // null. In both cases the coordinates come from the tracker.
            latitude = locationTracker.getLatitude();
            longitude = locationTracker.getLongitude();
            resolveAddress();
        }
    }

    @Override
    public void onLocationChanged(Location location) {

        // The location parameter shadows the field of the same name, so the field is not updated
        // here; only latitude and longitude are.
        locationManager.removeUpdates(this);
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        resolveAddress();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    private void resolveAddress() {

        // With no network a snackbar is shown and nothing else happens. The search is started from
        // the reverse-geocode callbacks, or directly when no address is found.
        if (AppUtils.isNetworkConnected(LoadingActivity.this)) {
            Address address = null;
            try {
                // Asks for at most one result, in English. An empty list, a null address or a
                // thrown exception all lead to a search sent without the address.
                List<Address> addresses = new Geocoder(this, Locale.ENGLISH)
                        .getFromLocation(latitude, longitude, 1);
                if (!addresses.isEmpty()) {
                    address = addresses.get(0);
                }
                if (address != null) {
                    locationJson = new JSONObject();

                    String streetAddress = "";

                    // The street is written first from the thoroughfare, or as an empty string.
                    // When there is no thoroughfare, the value is replaced below.
                    locationJson.put("street_address", address.getThoroughfare() != null ? address.getThoroughfare() : streetAddress);

                    if (address.getThoroughfare() == null) {
                        // Without a thoroughfare, address-line parts are collected up to the part
                        // equal to the locality. For example, "A St, B Area, C City, D State" with
                        // locality "C City" gives "A St,  B Area, ", keeping the leading spaces
                        // and a trailing comma. If no part matches, every part is appended.
                        String[] addrs = address.getAddressLine(0).split(",");
                        for (int i = 0; i < addrs.length; i++) {
                            if (!addrs[i].trim().equalsIgnoreCase(address.getLocality())) {
                                streetAddress += addrs[i] + ", ";
                            } else {
                                break;
                            }
                        }
                        locationJson.put("street_address", streetAddress);
                    }

                    // With org.json, putting a null value removes the key, so any field the
                    // Geocoder left empty is simply absent from the JSON.
                    locationJson.put("locality", address.getSubLocality());
                    locationJson.put("city", address.getLocality());
                    locationJson.put("state", address.getAdminArea());
                    locationJson.put("district", address.getSubAdminArea());
                    locationJson.put("pin", address.getPostalCode());
                    locationJson.put("full_address", address.getAddressLine(0));
                    locationJson.put("country", address.getCountryName());
                    locationJson.put("country_code", address.getCountryCode());
                    // These coordinates come from the geocoded address, not from the raw fix held
                    // in the latitude and longitude fields.
                    locationJson.put("latitude", address.getLatitude());
                    locationJson.put("longitude", address.getLongitude());

                    // The search is sent later from the web lookup's callbacks, so searchProduct
                    // is not called on this path.
                    reverseGeocode();
                } else {
                    searchProduct(scanCode);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // The search is sent before the exception is logged. locationJson may already be
                // partly filled if the failure came midway through the puts above.
                searchProduct(scanCode);
                crashlytics.log("Exception on setting location object from Loading Activity ");
                crashlytics.recordException(e);
            }
        } else {
            snackbar = SnackbarHelper.make(findViewById(R.id.loading_container), getString(R.string.no_internet_connection)).show();
        }
    }

    private void searchProduct(String scanCode) {

        if (AppUtils.isNetworkConnected(LoadingActivity.this)) {
            try {
                // Read once because it is used in both the request path and the log line.
                final String regionCountryId = AppUtils.getPreferenceString(this, "prefs_region_country_id");
                JSONObject jsonRequest = new JSONObject();
                // An empty request body is still posted when there is no address data.
                if (locationJson != null && locationJson.length() > 0) {
                    jsonRequest.put("reverse_geo", locationJson);
                }
                ApiService<SearchByScanResponse> apiService = new ApiService<>();

                // user_id, token, country_id and lang come from preferences and fields. Only the
                // code is URL-encoded, as UTF-8. An exception while building the request is only
                // printed, and the loader stays up.
                apiService.sendRequest(SearchByScanResponse.class, Request.Method.POST, null, jsonRequest, createResponseListener(), createApiCallback(), TAG, "/wsapi/search/products/scan?user_id=" + AppUtils.getPreferenceString(this, "user_id") + "&token=" + AppUtils.getPreferenceString(this, "token") + "&country_id=" + regionCountryId + "&code=" + URLEncoder.encode(scanCode, "utf-8") + "&lang=" + language);

                // The session token is left out of the log
                Log.v("API::", "/wsapi/search/products/scan?user_id=" + AppUtils.getPreferenceString(this, "user_id") + "&token=***" + "&country_id=" + regionCountryId + "&code=" + URLEncoder.encode(scanCode, "utf-8") + "&lang=" + language);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without a connection, an indefinite snackbar with an OK action is shown and the
            // activity finishes right away.
            snackbar = SnackbarHelper.make(findViewById(R.id.loading_container), getString(R.string.no_internet_connection)).setDuration(Snackbar.LENGTH_INDEFINITE).setActionTextColor(getResources().getColor(R.color.app_color_primary)).setActionText(getString(R.string.ok_caps)).show();
            finish();
        }
    }

    private Response.Listener<SearchByScanResponse> createResponseListener() {

        return new Response.Listener<SearchByScanResponse>() {
            @Override
            public void onResponse(SearchByScanResponse response) {

                // A null response shows an invalid-request snackbar and falls through to finish().
                if (response != null) {
                    // getSuccess is compared with 200. Any other value shows the try-again panel
                    // and logs product_found 0.
                    if (response.getSuccess() == HttpURLConnection.HTTP_OK) {
                        scanResponse = response;

                        Bundle productFoundBundle = new Bundle();
                        productFoundBundle.putString("item_name", LoadingActivity.this.getResources().getString(R.string.analytics_event_scan_code_searching));
                        productFoundBundle.putInt("product_found", 1);
                        if (firebaseAnalytics != null) firebaseAnalytics.logEvent(LoadingActivity.this.getResources().getString(R.string.analytics_event_scan_code_searching), productFoundBundle);

                        HashMap<String, Object> productFoundEvent = new HashMap<String, Object>();
                        productFoundEvent.put("product_found", 1);
                        if (clevertapApi != null) clevertapApi.event.push(LoadingActivity.this.getResources().getString(R.string.analytics_event_scan_code_searching), productFoundEvent);


                        if (facebookLogger != null) facebookLogger.logEvent(LoadingActivity.this.getResources().getString(R.string.analytics_event_scan_code_searching), productFoundBundle);

                        // An empty or null server code keeps the scanned value.
                        if (response.getScannedcode() != null && response.getScannedcode().length() > 0) {
                            scanCode = response.getScannedcode();
                        }
                        int flagCheckCode = response.getFlagCheckCode();
                        int isVerified = response.getIsVerified();

                        // A null result list counts as size 0. For example, flagCheckCode 1,
                        // isVerified 1 and size 0 fail both tests and show the try-again panel.
                        int size = response.getResult() != null ? response.getResult().size() : 0;
                        if (flagCheckCode == 1 && isVerified == 1 && size == 1) {

                            String scenario = null;
                            // The verification state is kept in AppUtils for later screens. When
                            // the server sends none, the result defaults to 1 and the stored code,
                            // reference message and scenario are cleared.
                            if (response.getVerificationResult() != null) {
                                AppUtils.setScannedCode(scanCode);
                                AppUtils.setVerificationResult(response.getVerificationResult());
                                if (response.getReferenceMsg() != null) {
                                    AppUtils.setReferenceMessage(response.getReferenceMsg());
                                }

                                if (response.getScenario() != null) {
                                    scenario = response.getScenario();
                                    AppUtils.setScenario(scenario);
                                }

                            } else {
                                AppUtils.setReferenceMessage(null);
                                AppUtils.setVerificationResult(1);
                                AppUtils.setScannedCode(null);
                                AppUtils.setScenario(scenario);
                            }

                            if (response.getResult() == null) {
                                return;
                            }

                            Intent productDetailsIntent = new Intent(LoadingActivity.this, ProductDetailActivity.class);

                            if (response.getDynamicInfo() != null && response.getDynamicInfo().size() > 0) {
                                ApplicationController.getInstance().setDynamicInfos(response.getDynamicInfo());
                            }
                            // Product and support details go straight into the intent. The
                            // attributes are converted to a JSON string with Gson and passed as a
                            // String extra.
                            productDetailsIntent.putExtra("productDetails", response.getProductDetails());
                            if (response.getSupportDetails() != null) {
                                productDetailsIntent.putExtra("supportDetails", response.getSupportDetails());
                            }
                            if (response.getAttributes() != null) {
                                Gson gson = new Gson();
                                String attributesInfo = gson.toJson(response.getAttributes());
                                productDetailsIntent.putExtra("attributes", attributesInfo);
                            }
                            productDetailsIntent.putExtra("extra_company_id", response.getCompanyId());
                            productDetailsIntent.putExtra("companyName", response.getCompanyName());
                            productDetailsIntent.putExtra("scanCode", scanCode);
                            // scanPath is passed as the string "true", not as a boolean.
                            productDetailsIntent.putExtra("scanPath", "true");
                            // The same default of 1 used for AppUtils above applies to the intent
                            // extra.
                            if (response.getVerificationResult() != null)
                                productDetailsIntent.putExtra("verificationResult", response.getVerificationResult());
                            else
                                productDetailsIntent.putExtra("verificationResult", 1);
                            startActivity(productDetailsIntent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        } else {
                            // Several results, an unverified code or flagCheckCode 0 go to the
                            // list screen, which finishes this one. Any other combination, such as
                            // a verified code with no results, shows the try-again panel.
                            if ((flagCheckCode == 1 && isVerified == 1 && size > 1) || (flagCheckCode == 1 && isVerified == 0) || (flagCheckCode == 0)) {
                                showListView(flagCheckCode, isVerified);
                            } else {
                                loadingContainer.setVisibility(View.GONE);
                                tryAgainContainer.setVisibility(View.VISIBLE);
                            }
                            return;
                        }
                    } else {
                        // This path returns without finish(), so the activity stays open with the
                        // try-again panel for the user to choose.
                        loadingContainer.setVisibility(View.GONE);
                        tryAgainContainer.setVisibility(View.VISIBLE);
                        Bundle noResultBundle = new Bundle();
                        noResultBundle.putString("item_name", LoadingActivity.this.getResources().getString(R.string.analytics_event_scan_code_searching));
                        noResultBundle.putInt("product_found", 0);
                        if (firebaseAnalytics != null) firebaseAnalytics.logEvent(LoadingActivity.this.getResources().getString(R.string.analytics_event_scan_code_searching), noResultBundle);
                        HashMap<String, Object> noResultEvent = new HashMap<String, Object>();
                        noResultEvent.put("product_found", 0);
                        if (clevertapApi != null) clevertapApi.event.push(LoadingActivity.this.getResources().getString(R.string.analytics_event_scan_code_searching), noResultEvent);
                        if (facebookLogger != null) facebookLogger.logEvent(LoadingActivity.this.getResources().getString(R.string.analytics_event_scan_code_searching), noResultBundle);
                        return;
                    }
                } else {
                    snackbar = SnackbarHelper.make(findViewById(R.id.loading_container), getString(R.string.invalid_request)).show();
                }
                // Reached after the detail screen starts or after the invalid-request snackbar.
                // The list and try-again branches return before this line.
                finish();
            }
        };
    }

    private void reverseGeocode() {

        // Each call creates its own queue. Both callbacks stop it once the one response arrives.
        final RequestQueue queue = Volley.newRequestQueue(this);
        String url = "https://api.bigdatacloud.net/data/reverse-geocode-client?latitude=" + latitude + "&longitude=" + longitude + "&localityLanguage=en";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, ApiService.host(url), null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                queue.stop();
                try {
                    // getString throws when a key is missing. The four keys are read in this
                    // order, so a missing key skips the later ones, and the search is still sent
                    // after the catch. Values found here replace the Geocoder's state, country
                    // code and country, and add state_code.
                    if (response.getString("principalSubdivisionCode") != null && response.getString("principalSubdivisionCode").length() > 0) {

                        if (locationJson != null)
                            locationJson.put("state_code", response.getString("principalSubdivisionCode"));
                    }

                    if (response.getString("principalSubdivision") != null && response.getString("principalSubdivision").length() > 0) {

                        locationJson.put("state", response.getString("principalSubdivision"));
                    }

                    if (response.getString("countryCode") != null && response.getString("countryCode").length() > 0) {

                        locationJson.put("country_code", response.getString("countryCode"));
                    }

                    if (response.getString("countryName") != null && response.getString("countryName").length() > 0) {

                        locationJson.put("country", response.getString("countryName"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                searchProduct(scanCode);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any error, including a network error, still sends the search with whatever the
                // Geocoder stored in locationJson.
                queue.stop();
                if (error instanceof com.android.volley.NetworkError) {

                }
                searchProduct(scanCode);
            }
        });
        queue.add(jsonObjectRequest);
    }

    /**
     * Packs the results, the company, the code and both flags into one Bundle under "ProductList",
     * starts the list screen and finishes this one.
     */
    void showListView(int flagCheckCode, int isVerified) {
        Intent showFmcProductsListIntent = new Intent(LoadingActivity.this, ListViewActivity.class);

        Bundle productsListBundle = new Bundle();
        // Only the key is set, with an empty value.
        productsListBundle.putString("showFmcProductList", "");
        productsListBundle.putParcelableArrayList("fmcProductsList", scanResponse.getResult());
        productsListBundle.putInt("extra_company_id", scanResponse.getCompanyId());
        productsListBundle.putString("companyName", scanResponse.getCompanyName());
        productsListBundle.putString("scanCode", scanCode);
        productsListBundle.putInt("flagCheckCode", flagCheckCode);
        productsListBundle.putInt("isVerified", isVerified);
        showFmcProductsListIntent.putExtra("ProductList", productsListBundle);
        startActivity(showFmcProductsListIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }
}
