/*
 * Lets the user confirm a store's address at one map coordinate and posts that store to the server
 * as a verification's purchase place. onCreate takes the coordinate from the
 * "user_lat"/"user_long" extras, or from LocationTracker when both are 0.0. It then starts the map
 * and runs a blocking Geocoder lookup that sets address and prefills the form, after which
 * fetchCountryDetails asynchronously sets the state and country fields from a reverse-geocoding
 * web service. Text watchers enable the save button once store name, city/state and locality all
 * have text. submitStore builds the payload from address when the geocoder found one, else from
 * the typed fields, and a reply whose getHasSurvey value is 200 publishes the store through
 * saveStorePlace and finishes with RESULT_OK.
 */
package com.app.chkfake.incidentreporting.osmap;

import android.app.ProgressDialog;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.activity.BaseActivity;
import com.app.chkfake.model.CheckInData;
import com.app.chkfake.model.CheckInResponse;
import com.app.chkfake.model.ShopInfo;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.LocationTracker;
import com.app.chkfake.utils.SnackbarHelper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.traceology.delarue.R;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onMapReady arrives after onCreate calls getMapAsync and puts its marker at the same latitude and
 * longitude the form was geocoded from.
 */
public class OsMapItemizedoverlay extends AppCompatActivity implements OnMapReadyCallback {

    private GoogleMap map;
    /**
     * Both at 0.0 is treated by onCreate as no coordinate, which triggers the LocationTracker
     * fallback; a real point at 0,0 is handled the same way.
     */
    private double latitude;
    private double longitude;
    private TextView headerTitle;
    private ImageView backButton;
    private ProgressDialog progressDialog;
    /**
     * Geocoder result for the coordinate; while it is null, submitStore sends the typed fields
     * with address_by SELF, otherwise it sends the geocoded parts with MAP.
     */
    Address address;
    protected Snackbar snackbar;
    /**
     * Set only by fetchCountryDetails when its reply carries non-empty values, and they stay null
     * if that reply has not arrived or failed by the time submitStore runs.
     */
    String stateCode, state, countryCode, countryName;

    EditText cityStateField, localityField, storeNameField, streetAddressField;
    /**
     * The store as last posted by submitStore; kept as the purchase place once the server has it.
     */
    JSONObject storePlace;
    /**
     * Disabled in onCreate and enabled again only through updateSaveButton when isFormFilled
     * holds.
     */
    TextView saveButton;
    FirebaseCrashlytics crashlytics;
    private static final String TAG = OsMapItemizedoverlay.class.getName();


    /**
     * Sends one GET for the current coordinate on a queue made just for this call, and each
     * listener stops that queue once the single reply or error is in. Nothing waits for it;
     * submitStore reads whatever has arrived.
     */
    private void fetchCountryDetails() {

        final RequestQueue queue = Volley.newRequestQueue(this);
        // %s renders each double with Double.toString, so 12.5 and 77.25 give
        // "latitude=12.5&longitude=77.25".
        String url =String.format("%s%s%s%s%s","https://api.bigdatacloud.net/data/reverse-geocode-client?latitude=",latitude,"&longitude=",longitude,"&localityLanguage=en");
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, ApiService.host(url), null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        queue.stop();
                        try {
                            // getString throws JSONException for an absent key, and the one try
                            // covers all four keys, so a missing key leaves it and every key after
                            // it unread. An empty value keeps the field's earlier value.
                            if (response.getString("principalSubdivisionCode") != null && response.getString("principalSubdivisionCode").length() > 0)
                                stateCode = response.getString("principalSubdivisionCode");
                            if (response.getString("principalSubdivision") != null && response.getString("principalSubdivision").length() > 0)
                                state = response.getString("principalSubdivision");
                            if (response.getString("countryCode") != null && response.getString("countryCode").length() > 0)
                                countryCode = response.getString("countryCode");
                            if (response.getString("countryName") != null && response.getString("countryName").length() > 0)
                                countryName = response.getString("countryName");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        // Errors are ignored.
                        if (error instanceof com.android.volley.NetworkError) {
                        }
                    }
                });
        queue.add(jsObjRequest);
    }


    /**
     * Prefills the street, city/state and locality fields from a geocoded address, then ends the
     * progress dialog.
     */
    private void fillAddressFields(Address addresses) {


        if (addresses.getThoroughfare() != null) {
            streetAddressField.setText(addresses.getThoroughfare());
        } else {
            // Without a thoroughfare, the street is every comma-separated part of the first
            // address line before the part equal to the locality, ignoring case and outer spaces.
            // For "12 Main Rd, Green Park, Springfield" with locality Springfield this gives "12
            // Main Rd,  Green Park, ", where the double space comes from the untrimmed token. If
            // no part matches, the whole line is used.
            String addressString = addresses.getAddressLine(0);
            String[] tokens = addressString.split(",");
            String addressEntered = "";
            for (int i = 0; i < tokens.length; i++) {
                if (tokens[i].trim().equalsIgnoreCase(addresses.getLocality())) {
                    break;
                } else {
                    addressEntered = addressEntered.concat(tokens[i] + ", ");
                }
            }

            streetAddressField.setText(addressEntered);
        }

        // Joins the parts with commas, e.g. "Springfield, Stateville, 12345"; string concatenation
        // writes a null part as the word null.
        String cityStateText = addresses.getLocality() + ", " + addresses.getAdminArea() + ", " + addresses.getPostalCode();

        cityStateField.setText(cityStateText);

        localityField.setText(addresses.getSubLocality());
        hideProgress();
    }

    /**
     * Shows the dialog and, online only, asks Geocoder synchronously for at most one result at the
     * current coordinate, so the screen waits for it.
     */
    private void loadAddressFromLocation() {
        showProgress();
        if (AppUtils.isNetworkConnected(this)) {
            try {
                Geocoder geocoder = new Geocoder(this, Locale.ENGLISH);
                List<Address> fromLocation = geocoder.getFromLocation(latitude, longitude, 1);
                // An empty result sets address to null, which later makes submitStore send the
                // typed fields instead.
                address = (fromLocation.isEmpty()) ? null : fromLocation.get(0);
                hideProgress();
                // Country details are requested only after the lookup call returns, even with no
                // address; an exception skips them and leaves address as it was.
                fetchCountryDetails();
            } catch (Exception e) {

                e.printStackTrace();
                hideProgress();
            }

            // fillAddressFields calls hideProgress again, and that second call does nothing
            // because hideProgress checks isShowing.
            if (address != null) {
                fillAddressFields(address);

            } else {
                Toast.makeText(this, getResources().getString(R.string.venue_search_loading_error), Toast.LENGTH_SHORT).show();

            }
        } else {
            // Offline, nothing is looked up: address stays null and the fields keep whatever the
            // layout gave them.
            hideProgress();
        }


    }

    /**
     * Builds the store payload and posts it. It does nothing when there is no network.
     */
    private void submitStore() {
        if (AppUtils.isNetworkConnected(this)) {
            try {
                showProgress();
                JSONObject jsonObject = new JSONObject();
                // The store name comes from the form on both paths.
                jsonObject.put("store_name", storeNameField.getText());
                // With a geocoded address, the other form fields are not read, and every address
                // key comes from the Geocoder result.
                if (address != null) {

                    String streetAddress = "";
                    // Same street rule as fillAddressFields but joined with single spaces, so "12
                    // Main Rd, Green Park, Springfield" gives "12 Main Rd  Green Park ".
                    if (address.getThoroughfare() != null)
                        streetAddress = address.getThoroughfare();
                    else {
                        String addressString = address.getAddressLine(0);
                        String[] tokens = addressString.split(",");
                        for (int i = 0; i < tokens.length; i++) {
                            if (tokens[i].trim().equalsIgnoreCase(address.getLocality())) {
                                break;
                            } else {
                                streetAddress = streetAddress.concat(tokens[i] + " ");
                            }
                        }
                    }
                    jsonObject.put("street_address", streetAddress);
                    // Unlike the form text, the parts are joined with no separator: Springfield,
                    // Stateville and 12345 give "SpringfieldStateville12345".
                    String cityStateString = address.getLocality() + address.getAdminArea() + address.getPostalCode();
                    jsonObject.put("locality", address.getSubLocality());
                    jsonObject.put("city", address.getLocality());
                    jsonObject.put("district", address.getSubAdminArea());
                    jsonObject.put("state", address.getAdminArea());
                    jsonObject.put("pin", address.getPostalCode());
                    jsonObject.put("full_address", address.getAddressLine(0));
                    jsonObject.put("address_by", "MAP");
                    jsonObject.put("country", address.getCountryName());
                    jsonObject.put("country_code", address.getCountryCode());
                    jsonObject.put("city_state_pin", cityStateString);
                    jsonObject.put("latitude", address.getLatitude());
                    jsonObject.put("longitude", address.getLongitude());
                } else {
                    // On the typed path only the street, locality, city/state text and the raw
                    // coordinate are sent. City, district, pin, full_address and the country keys
                    // are absent unless they are set below.
                    jsonObject.put("street_address", streetAddressField.getText());
                    jsonObject.put("locality", localityField.getText());
                    jsonObject.put("address_by", "SELF");
                    jsonObject.put("city_state_pin", cityStateField.getText());
                    jsonObject.put("latitude", latitude);
                    jsonObject.put("longitude", longitude);
                }
                // Web-service values are put last, so whenever that reply has arrived with
                // non-empty text they overwrite the geocoder's state, country and country_code.
                if (stateCode != null && stateCode.length() > 0)
                    jsonObject.put("state_code", stateCode);
                if (state != null && state.length() > 0)
                    jsonObject.put("state", state);
                if (countryCode != null && countryCode.length() > 0)
                    jsonObject.put("country_code", countryCode);
                if (countryName != null && countryName.length() > 0)
                    jsonObject.put("country", countryName);

                // Kept before posting so that saveStorePlace, run from the success listener, reads
                // exactly what was sent.
                storePlace = jsonObject;
                ApiService apiService = new ApiService<>();
                Response.Listener<CheckInResponse> success = createSaveListener();

                // This local TAG shadows the class field, so the request is tagged with
                // BaseActivity's simple name.
                String TAG = BaseActivity.class.getSimpleName();
                String userId = AppUtils.getPreferenceString(OsMapItemizedoverlay.this, "user_id");
                String token = AppUtils.getPreferenceString(OsMapItemizedoverlay.this, "token");
                String verificationResultId = AppUtils.getVerificationResultId();
                // The user id, token and verification id travel in the path's query string, and
                // the payload goes in the body.
                apiService.sendRequest(CheckInResponse.class, Request.Method.POST, null, jsonObject, success, createSaveErrorListener(), TAG, "/wsapi/products/verification/place?user_id=" + userId + "&token=" + token + "&verification_id=" + verificationResultId);
            } catch (Exception ex) {
                // Any exception while building, such as a JSONException from put, ends the wait
                // and shows a generic message without posting.
                hideProgress();
                Toast.makeText(OsMapItemizedoverlay.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                ex.printStackTrace();
            }
        }
    }

    /**
     * Turns the shared header views into a title plus a cancel icon that closes the screen without
     * setting a result, so the caller gets the default RESULT_CANCELED.
     */
    private void setupHeader() {
        headerTitle = (TextView) findViewById(R.id.header_center_image);
        backButton = (ImageView) findViewById(R.id.drawer_toggle);
        findViewById(R.id.image).setVisibility(View.GONE);
        headerTitle.setVisibility(View.VISIBLE);
        headerTitle.setText(getString(R.string.fill_store_address));
        backButton.setImageResource(R.drawable.ic_cancel_white);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * When a reply arrives, a getHasSurvey value of 200 saves the place and closes with RESULT_OK.
     * Any other value only ends the wait and leaves the form open with no message, and a null
     * reply shows an invalid-request snackbar.
     */
    private Response.Listener<CheckInResponse> createSaveListener() {
        return new Response.Listener<CheckInResponse>() {
            @Override
            public void onResponse(CheckInResponse response) {
                hideProgress();
                if (response != null) {
                    int status = response.getHasSurvey();
                    if (status == HttpURLConnection.HTTP_OK) {
                        saveStorePlace();
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    snackbar = SnackbarHelper.make(findViewById(R.id.g_map), getString(R.string.invalid_request)).show();
                }
            }
        };
    }

    /**
     * A failed post ends the wait, as a failure to build it does, and the form stays.
     */
    private Response.ErrorListener createSaveErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                Toast.makeText(OsMapItemizedoverlay.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Stores the saved store as the store-page purchase data (status 0, "OFL"), in the ShopInfo
     * slots WhereDidYouBuyActivity sends it from, as ReportFakeActivity fills them from a place.
     */
    private void saveStorePlace() {
        CheckInData checkInData = new CheckInData();
        checkInData.setCheckInStatus(0);
        checkInData.setTitle("OFL");
        // The CheckInData text slots carry the store name, street and locality, not a time, note
        // or user name.
        checkInData.setTime(storePlace.optString("store_name"));
        checkInData.setNote(storePlace.optString("street_address"));
        checkInData.setUserName(storePlace.optString("locality"));
        ShopInfo shopInfo = new ShopInfo();
        // optString yields an empty string for keys the typed path never sent, such as city,
        // district and pin, and also for state_code when the web service gave none. optDouble
        // would yield NaN for a missing coordinate, but both paths send one.
        shopInfo.setStoreName(storePlace.optString("store_name"));
        shopInfo.setShopName(storePlace.optString("street_address"));
        shopInfo.setPhone(storePlace.optString("locality"));
        shopInfo.setAddress(storePlace.optString("city_state_pin"));
        shopInfo.setImageUrl(storePlace.optString("full_address"));
        shopInfo.setWebsiteUrl(storePlace.optString("address_by"));
        shopInfo.setCity(storePlace.optString("city"));
        shopInfo.setState(storePlace.optString("district"));
        shopInfo.setPostalCode(storePlace.optString("state"));
        shopInfo.setCountry(storePlace.optString("state_code"));
        shopInfo.setEmail(storePlace.optString("pin"));
        shopInfo.setDescription(storePlace.optString("country"));
        shopInfo.setOpeningHours(storePlace.optString("country_code"));
        shopInfo.setLatitude(storePlace.optDouble("latitude"));
        shopInfo.setLongitude(storePlace.optDouble("longitude"));
        checkInData.setShop(shopInfo);
        // Published through the ApplicationController singleton for whichever screen reads the
        // selected check-in next.
        ApplicationController.getInstance().setSelectedCheckIn(checkInData);
    }

    /**
     * Does nothing when no dialog is showing, which lets both fillAddressFields and
     * loadAddressFromLocation call it for the same wait.
     */
    void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }


    /**
     * Each field gets its own watcher instance. Only afterTextChanged acts, and it re-checks the
     * whole form after every edit.
     */
    TextWatcher createFormWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButton(isFormFilled());

            }
        };
    }

    /**
     * The street address is watched but not required, and a field counts as filled with one
     * character, so a lone space passes.
     */
    boolean isFormFilled() {
        if (storeNameField == null || storeNameField.getText() == null || storeNameField.getText().toString().length() == 0)

            return false;
        if (cityStateField == null || cityStateField.getText() == null || cityStateField.getText().toString().length() == 0)
            return false;
        if (localityField == null || localityField.getText() == null || localityField.getText().toString().length() == 0)
            return false;
        return true;

    }

    /**
     * Sets the enabled state, background colour and alpha together: full opacity when filled, 0.7
     * when not.
     */
    void updateSaveButton(boolean isFilled) {
        if (isFilled) {
            saveButton.setBackgroundColor(getResources().getColor(R.color.app_color_secondary));
            saveButton.setEnabled(true);
            saveButton.setAlpha(1f);
        } else {
            saveButton.setBackgroundColor(getResources().getColor(R.color.app_color_indeterminate));
            saveButton.setEnabled(false);
            saveButton.setAlpha(0.7f);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_googlemap);
        crashlytics = FirebaseCrashlytics.getInstance();
        cityStateField = (EditText) findViewById(R.id.edit_city_state);
        localityField = (EditText) findViewById(R.id.edit_locality);
        storeNameField = (EditText) findViewById(R.id.edit_store_name);
        streetAddressField = (EditText) findViewById(R.id.edit_street_address);
        saveButton = (TextView) findViewById(R.id.save_and_next_tv);

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("user_lat")) {
            latitude = getIntent().getExtras().getDouble("user_lat");
            // user_long has no key check of its own; Bundle.getDouble returns 0.0 for a missing
            // key.
            longitude = getIntent().getExtras().getDouble("user_long");
            crashlytics.log("latitude in OSMapItemizedOverlay is" + latitude);
            crashlytics.log("longitude in OSMapItemizedOverlay is" + longitude);
        }
        // If the tracker has no location either, both stay 0.0 and the geocoder and map use that
        // point.
        if (latitude == 0.0 && longitude == 0.0) {
            LocationTracker locationTracker = LocationTracker.getInstance(this);
            if (locationTracker.getLocation() != null) {
                latitude = locationTracker.getLatitude();
                longitude = locationTracker.getLongitude();
            }
        }
        setupHeader();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.g_map);
        // The map arrives later through onMapReady.
        mapFragment.getMapAsync(this);
        // Starts disabled; only a text change after the watchers are attached can enable it.
        saveButton.setEnabled(false);
        // Runs before the watchers are attached, so the prefilled text does not trigger
        // isFormFilled, and the button stays disabled until the user edits a field.
        loadAddressFromLocation();

        attachTextWatchers();
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitStore();
            }
        });

    }

    private void attachTextWatchers() {
        cityStateField.addTextChangedListener(createFormWatcher());
        storeNameField.addTextChangedListener(createFormWatcher());
        localityField.addTextChangedListener(createFormWatcher());
        streetAddressField.addTextChangedListener(createFormWatcher());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Creates a new non-cancelable dialog on each call and replaces the field, so hideProgress can
     * dismiss only the latest one.
     */
    void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style));
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        // Equal minimum and maximum preferences lock the zoom at 15.
        map.setMinZoomPreference(15);
        map.setMaxZoomPreference(15);

        LatLng setLatLng = new LatLng(latitude, longitude);
        // The marker title is the first address line if address is set by then, otherwise none.
        map.addMarker(new MarkerOptions()
                .position(setLatLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_setlocation_black))
                .title(address != null ? address.getAddressLine(0) : null));
        CameraUpdate cu = CameraUpdateFactory.newLatLng(setLatLng);
        map.moveCamera(cu);
    }


}
