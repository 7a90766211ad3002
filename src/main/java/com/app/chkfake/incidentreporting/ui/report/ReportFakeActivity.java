/*
 * Runs the fake-product report flow: a screen with three steps (where the item was bought,
 * purchase photos, and additional info or survey), then a final comment submission. setupViews
 * picks one of two paths. On one, an existing report is reopened using the ir_id extra and its
 * purchase metadata is fetched. On the other, a new report is created: the location is geocoded,
 * enriched by a web lookup, and posted, and the response sets reportId before the metadata fetch.
 * Child activities return through onActivityResult, which shows step ticks, and updateSubmitButton
 * decides whether the comment can be sent. State is shared through the ApplicationController
 * singleton, chiefly reportId, pendingShares, metaResults and the per-tag maps.
 */
package com.app.chkfake.incidentreporting.ui.report;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.activity.AdditionalInfoActivity;
import com.app.chkfake.activity.HomeActivity;
import com.app.chkfake.activity.BaseActivity;
import com.app.chkfake.beans.onlineretailersbean.OnlineRetailersResponse;
import com.app.chkfake.beans.productdetailbean.ProductDetailResult;
import com.app.chkfake.model.CheckInData;
import com.app.chkfake.model.CheckInResponse;
import com.app.chkfake.model.ShopInfo;
import com.app.chkfake.incidentreporting.ui.report.vo.PurchaseMetaResponse;
import com.app.chkfake.incidentreporting.ui.sharepurchagedetails.ActivityPurchaseDetails;
import com.app.chkfake.incidentreporting.ui.sharepurchagedetails.model.IncidentDetails;
import com.app.chkfake.incidentreporting.ui.wheredidyoubuy.CheckInListActivity;
import com.app.chkfake.incidentreporting.ui.wheredidyoubuy.WhereDidYouBuyActivity;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.SnackbarHelper;
import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.traceology.delarue.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each step row, the submit button and the close toggle use this activity as their click listener,
 * and request codes 1, 2 and 3 tie each launched step to its result handling.
 */
public class ReportFakeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ReportFakeActivity.class.getSimpleName();

    Tracker gaTracker;
    FirebaseCrashlytics crashReporter;
    AppEventsLogger facebookTracker;
    FirebaseAnalytics firebaseAnalytics;
    CleverTapAPI cleverTapApi;

    private TextView headerCenterText;
    private ImageView drawerToggle;
    private LinearLayout rowFirst;
    private LinearLayout rowSecond;
    private LinearLayout rowThird;
    private Button submitButton;
    private ImageView productImage;
    private TextView brandName;
    private TextView productName;
    private TextView companyName;
    private TextView dateView;
    /**
     * Verification outcome shown by resultIcon: 1 is thumbs up, 2 is thumbs down, and any other
     * value is indeterminate. readIntentExtras defaults it to 2 when the "result" extra is absent.
     */
    private int result;
    private EditText commentBox;
    private ImageView resultIcon;
    /**
     * Set to 1 only when the COMINGFROMHISTORY extra is exactly 1; together with
     * comingFromProductDetails it selects the reopen-existing-report path in setupViews.
     */
    private int comingFromHistory;
    private int comingFromProductDetails;
    ImageView tickThird, tickSecond, tickFirst;
    /**
     * Parsed from the purchase_details extra. Each key is an image tag that maps to an array of
     * objects carrying path, file_id and comment, which uploadMedia reads.
     */
    private JSONObject purchaseDetailsJson;
    private JSONObject purchaseInfoJson;
    private String photoDirectory = null;
    private int purchaseInfoFlag;
    /**
     * Becomes 1 when purchase_details is non-empty; it makes the metadata listener download and
     * store the existing media.
     */
    private int mediaFlag;
    /**
     * 1 when a survey is available, either from extras or from the report response. It enables the
     * third row's click and makes the third tick count towards submission.
     */
    private int surveyFlag;
    /**
     * 1 when updateSubmitButton judges the required steps done; onClick sends the comment only in
     * that case.
     */
    private int submitEnabled;
    private String surveyUrl = null;
    private String reportingSource = null;
    private String surveySuccessUrl = null;
    private String surveyFailureUrl = null;
    /**
     * 0 when the product's company id equals "106". In that case the second step alone is enough
     * to enable submit.
     */
    private int companyFlag = 1;
    /**
     * Set to 1 together with survey info, and reset to 0 when the additional-info screen returns
     * result code 111. The value 0 lets submission go ahead without the third tick.
     */
    private int surveyCompleted;
    /**
     * True once purchase media exists locally, either from extras, from ActivityPurchaseDetails,
     * or from uploadMedia. clearPhotoDirectory deletes files only while it is true.
     */
    boolean isDataUploaded;
    private double latitude;
    private double longitude;
    private Address address;
    /**
     * Filled by buildLocationObject from the device Geocoder, updated by reverseGeocode, and sent
     * as reverse_geo. It stays null when no address was found or geocoding threw.
     */
    private JSONObject locationJson;
    private ArrayList<OnlineRetailersResponse.ResultEntity> retailers = new ArrayList<>();
    private ProductDetailResult product;

    /**
     * Appends a placeholder record with status "failed", keyed by the image tag in its date field,
     * to the shared pending list. uploadMedia later overwrites that slot with the filled record,
     * so a failed download still leaves an entry.
     */
    private IncidentDetails createPurchaseRecord(final String date) {
        IncidentDetails history = new IncidentDetails();
        history.setTime("");
        history.setLocation("");
        history.setStatus("failed");
        history.setDate(date);
        ApplicationController.getInstance().getPendingShares().add(history);
        return history;
    }

    /**
     * Looks up state and country for the current coordinates through a web service and overwrites
     * those fields in locationJson. A new Volley queue is made per call and stopped in both
     * callbacks. Success and error both continue to submitReportData, so the report is posted
     * whether or not the lookup works.
     */
    private void reverseGeocode() {
        final RequestQueue queue = Volley.newRequestQueue(this);

        // %s formats each double with Double.toString. For example, latitude 12.5 and longitude
        // 77.25 yield "...?latitude=12.5&longitude=77.25&localityLanguage=en".
        String url = String.format("%s%s%s%s%s", "https://api.bigdatacloud.net/data/reverse-geocode-client?latitude=", latitude, "&longitude=", longitude, "&localityLanguage=en");

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, ApiService.host(url), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                queue.stop();
                try {
                    // getString throws JSONException when a key is absent. That aborts the
                    // remaining fields, in the order state_code, state, country_code, country.
                    // Values set earlier stay in locationJson.
                    if (response.getString("principalSubdivisionCode") != null && response.getString("principalSubdivisionCode").length() > 0) {
                        if (locationJson != null) {
                            locationJson.put("state_code", response.getString("principalSubdivisionCode"));
                        }
                    }
                    if (response.getString("principalSubdivision") != null && response.getString("principalSubdivision").length() > 0) {
                        if (locationJson != null) {
                            locationJson.put("state", response.getString("principalSubdivision"));
                        }
                    }
                    if (response.getString("countryCode") != null && response.getString("countryCode").length() > 0) {
                        if (locationJson != null) {
                            locationJson.put("country_code", response.getString("countryCode"));
                        }
                    }
                    if (response.getString("countryName") != null && response.getString("countryName").length() > 0) {
                        if (locationJson != null) {
                            locationJson.put("country", response.getString("countryName"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try block so the report is still submitted when parsing throws.
                submitReportData();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                boolean errorMatches = error instanceof com.android.volley.NetworkError;
                submitReportData();
            }
        });
        queue.add(request);
    }

    /**
     * Needs reportId to be set first, either from the report response or from the ir_id extra,
     * because it is sent as ir_id. When offline, the snackbar's retry calls this again.
     */
    private void fetchPurchaseMeta() {
        if (AppUtils.isNetworkConnected(this)) {
            try {
                showProgress(true);
                String userId = AppUtils.getPreferenceString(this, "user_id");
                String token = AppUtils.getPreferenceString(this, "token");
                // reportId is read from the singleton at call time, so a retry picks up any value
                // set since.
                String reportIdParam = "&ir_id=" + ApplicationController.getInstance().reportId;
                ApiService<PurchaseMetaResponse> request = new ApiService<>();
                // The success response goes to createPurchaseMetaListener. Failures go to the
                // error listener from createApiCallback.
                request.sendRequest(PurchaseMetaResponse.class, Request.Method.GET, null, null, createPurchaseMetaListener(), createApiCallback(), TAG, "/wsapi/reports/purchase/meta" + "?user_id=" + userId + "&token=" + token + reportIdParam);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // No request is made offline; the snackbar's retry action reruns this whole method,
            // including the network check.
            snackbar = SnackbarHelper.make(findViewById(R.id.layout_report_fake), getString(R.string.no_internet_connection)).setActionTextColor(getResources().getColor(R.color.app_color_primary)).setActionText(getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fetchPurchaseMeta();
                }
            }).show();
        }
    }

    /**
     * Handles the response to the initial report. reportId is set from irId here, and the meta
     * fetch, the photo file names and the final submit URL all depend on it.
     */
    private Response.Listener<CheckInResponse> createReportListener() {
        return new Response.Listener<CheckInResponse>() {
            @Override
            public void onResponse(CheckInResponse response) {
                showProgress(false);
                if (response != null) {
                    // Success is tested by comparing getHasSurvey with 200. Any other value leaves
                    // reportId unchanged, skips the metadata fetch and only hides the progress.
                    if (response.getHasSurvey() == HttpURLConnection.HTTP_OK) {
                        ApplicationController.getInstance().reportId = response.getIrId();
                        // With status code 1 but no survey info, the survey fields keep whatever
                        // readIntentExtras set. Any other status disables the survey and shows the
                        // comment box.
                        if (response.getStatusCode() != null && response.getStatusCode() == 1) {
                            if (response.getSurveyInfo() != null) {
                                surveyFlag = 1;
                                surveyCompleted = 1;
                                surveyUrl = response.getSurveyInfo().getSurveyUrl();
                                surveySuccessUrl = response.getSurveyInfo().getSurveySuccessUrl();
                                surveyFailureUrl = response.getSurveyInfo().getSurveyFailureUrl();
                            }
                        } else {
                            surveyFlag = 0;
                            commentBox.setVisibility(View.VISIBLE);
                        }
                        fetchPurchaseMeta();
                    }
                } else {
                    snackbar = SnackbarHelper.make(findViewById(R.id.layout_report_fake), getString(R.string.invalid_request)).show();
                }
            }
        };
    }

    /**
     * Builds the listener for the purchase metadata response. On success it replaces the shared
     * metaResults with media_meta, starts the media download when mediaFlag is 1, and labels the
     * third row according to surveyFlag.
     */
    private Response.Listener<PurchaseMetaResponse> createPurchaseMetaListener() {
        return new Response.Listener<PurchaseMetaResponse>() {
            @Override
            public void onResponse(PurchaseMetaResponse response) {
                showProgress(false);
                if (response != null) {
                    if (response.getStatus_code() == HttpURLConnection.HTTP_OK) {
                        new ArrayList<>();
                        // A fresh list is assigned before addAll, so a repeated fetch, for example
                        // after a retry, does not duplicate entries.
                        ApplicationController.getInstance().metaResults = new ArrayList<>();
                        ApplicationController.getInstance().getMetaResults().addAll(response.getMedia_meta());
                        if (mediaFlag == 1) {
                            ArrayList<PurchaseMetaResponse.MetaResultEntity> meta = new ArrayList<>();
                            meta.addAll(response.getMedia_meta());
                            // Progress was hidden at the top of the listener, so it is shown again
                            // here; uploadMedia hides it when its background loop finishes.
                            showProgress(true);
                            uploadMedia(meta);
                        }
                        if (surveyFlag == 1) {
                            ((TextView) rowThird.findViewById(R.id.description_third)).setText(getString(R.string.tell_us_more));
                        } else {
                            ((TextView) rowThird.findViewById(R.id.description_third)).setText(getString(R.string.additional_info));
                        }
                    }
                } else {
                    snackbar = SnackbarHelper.make(findViewById(R.id.layout_report_fake), getString(R.string.invalid_request)).show();
                }
            }
        };
    }

    /**
     * Copies launch extras into fields. It must run after findViews, because it toggles
     * commentBox. The company check dereferences product, so the data extra must hold a
     * ProductDetailResult.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Parcelable parcelable = extras.getParcelable("data");
            if (parcelable != null && parcelable instanceof ProductDetailResult) {
                product = (ProductDetailResult) parcelable;
            }
            if (extras.containsKey("COMINGFROMHISTORY") && extras.getInt("COMINGFROMHISTORY") == 1) {
                comingFromHistory = 1;
            } else {
                comingFromHistory = 0;
            }
            comingFromProductDetails = extras.getInt("COMINGFROMPRODDETAILS", 0);
            result = extras.getInt("result", 2);
            // A non-empty survey_url turns the survey on and hides the free-text comment box.
            // Without one, the comment box is shown instead.
            if (extras.containsKey("survey_url") && extras.getString("survey_url") != null && extras.getString("survey_url").length() > 0) {
                surveyFlag = 1;
                surveyCompleted = 1;
                surveyUrl = extras.getString("survey_url");
                surveySuccessUrl = extras.getString("survey_success_url");
                surveyFailureUrl = extras.getString("survey_failure_url");
                commentBox.setVisibility(View.GONE);
            } else {
                surveyFlag = 0;
                commentBox.setVisibility(View.VISIBLE);
            }
            if (extras.containsKey("reporting_source")) {
                reportingSource = extras.getString("reporting_source");
            } else {
                // Default source value, sent as the reporting_source query parameter when a new
                // report is posted.
                reportingSource = "ver_result";
            }
            if (product.getCompanyId().equalsIgnoreCase("106")) {
                companyFlag = 0;
            } else {
                companyFlag = 1;
            }
        }
    }

    /**
     * Turns the coordinates into locationJson using the device Geocoder in English and its first
     * result. It then calls reverseGeocode, whether or not an address was found, so the flow
     * always reaches submitReportData while online.
     */
    private void buildLocationObject() {
        if (AppUtils.isNetworkConnected(this)) {
            try {
                Geocoder geocoder = new Geocoder(this, Locale.ENGLISH);
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                // An empty result list leaves address and locationJson null; the crash log records
                // it and the report goes out without reverse_geo.
                address = addresses.isEmpty() ? null : addresses.get(0);
                if (address != null) {
                    locationJson = new JSONObject();
                    String streetAddress = "";
                    if (address.getThoroughfare() != null) {
                        streetAddress = address.getThoroughfare();
                    } else {
                        // Collect the address line parts that come before the locality
                        String[] addressParts = address.getAddressLine(0).split(",");
                        for (int i = 0; i < addressParts.length; i++) {
                            if (addressParts[i].trim().equalsIgnoreCase(address.getLocality())) {
                                break;
                            }
                            streetAddress += (addressParts[i] + ", ");
                        }
                    }
                    locationJson.put("street_address", streetAddress);
                    if (address.getSubLocality() != null) {
                        locationJson.put("locality", address.getSubLocality());
                    }
                    if (address.getLocality() != null) {
                        locationJson.put("city", address.getLocality());
                    }
                    if (address.getAdminArea() != null) {
                        locationJson.put("state", address.getAdminArea());
                    }
                    if (address.getSubAdminArea() != null) {
                        locationJson.put("district", address.getSubAdminArea());
                    }
                    if (address.getPostalCode() != null) {
                        locationJson.put("pin", address.getPostalCode());
                    }
                    if (address.getAddressLine(0) != null) {
                        locationJson.put("full_address", address.getAddressLine(0));
                    }
                    if (address.getCountryName() != null) {
                        locationJson.put("country", address.getCountryName());
                    }
                    if (address.getCountryCode() != null) {
                        locationJson.put("country_code", address.getCountryCode());
                    }
                    // Coordinates are taken from the matched address, not from the latitude and
                    // longitude extras.
                    locationJson.put("latitude", address.getLatitude());
                    locationJson.put("longitude", address.getLongitude());

                } else {
                    crashReporter.log("Best match null in Report Fake screen");
                }
            } catch (Exception e) {
                // Geocoder failures, such as an I/O error from the service, are recorded to
                // Crashlytics. reverseGeocode still runs afterwards.
                e.printStackTrace();
                crashReporter.log("Exception on setting location object from Report Fake screen");
                crashReporter.recordException(e);
            }
            reverseGeocode();
        } else {
            // This snackbar has no retry action, so on this path the report is not posted until
            // the screen is opened again.
            snackbar = SnackbarHelper.make(findViewById(R.id.layout_report_fake), getString(R.string.no_internet_connection)).show();
        }
    }

    private void goToHome() {
        AppUtils.clearSession();
        ApplicationController.getInstance().getDynamicInfos().clear();
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        // These flags clear the whole task, so this screen and its back stack are gone once home
        // opens.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("extra_string_data", true);
        startActivity(intent);
        overridePendingTransition(R.anim.animate_none, R.anim.bottom_sheet_hide);
    }

    /**
     * Any exception is only printed, so a failure part-way leaves the later trackers unassigned.
     * The screen view is sent to the legacy tracker once per setup.
     */
    private void initAnalytics() {
        try {
            crashReporter = FirebaseCrashlytics.getInstance();
            facebookTracker = AppEventsLogger.newLogger(this);
            cleverTapApi = CleverTapAPI.getDefaultInstance(this);
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.setCurrentScreen(this, getResources().getString(R.string.analytics_scan_title), getClass().getName());

            gaTracker = ((ApplicationController) getApplication()).getTracker(ApplicationController.TrackerType.APP_TRACKER);
            gaTracker.setScreenName(getResources().getString(R.string.analytics_report_fake_screen));
            gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the whole local incident-reporting photo folder that saveBitmap writes into, but
     * only while isDataUploaded is true.
     */
    private void clearPhotoDirectory() {
        String extStage;
        if (isDataUploaded) {
            extStage = Environment.getExternalStorageDirectory().toString();
            File myDirectory = new File(extStage + "/chkfake/incidentreporting/");
            AppUtils.deleteRecursive(myDirectory);
        }
    }

    /**
     * Writes a downloaded image as JPEG at quality 85 under the shared external folder and returns
     * its absolute path. A null bitmap throws inside the try, which leaves an empty file whose
     * path is still returned.
     */
    private String saveBitmap(final int metaIndex, int imageIndex, Bitmap bitmap, int metaId, final String tag) {
        photoDirectory = Environment.getExternalStorageDirectory().toString() + "/chkfake/incidentreporting/";
        OutputStream fos;
        File file = new File(photoDirectory);
        if (!file.exists()) {
            // Creates any missing parent folders so that the FileOutputStream below can open the
            // file.
            file.mkdirs();
        }
        // The name is reportId_metaId_tag_ plus the image index. For example, reportId 57,
        // metaId 3, tag "bill" and imageIndex 0 give "57_3_bill_0.jpg". An existing file with that name
        // is deleted first, so running this again replaces the file.
        String namePrefix = ApplicationController.getInstance().reportId + "_" + metaId + "_" + tag + "_";
        file = new File(photoDirectory, namePrefix + imageIndex + ".jpg");
        if (file.exists()) {
            file.delete();
        }
        try {
            fos = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    /**
     * Fills the product card. The check date is parsed as UTC with milliseconds and shown in the
     * device time zone as "dd MMM-yy HH:mm". A parse failure leaves the date view untouched. The
     * icon reflects result.
     */
    private void bindProductInfo() {
        if (product != null) {
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.ic_circular_placeholder).error(R.drawable.ic_circular_placeholder);
            com.bumptech.glide.Glide.with(this).load(product.getProductImagePath()).apply(options).into(productImage);
            brandName.setText(product.getBrandName());
            productName.setText(product.getProductName());
            companyName.setText(product.getCategory());
        }
        if (ApplicationController.getInstance().responseDate != null) {
            String dateString = ApplicationController.getInstance().responseDate;
            String date = null;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd MMM-yy HH:mm");
            try {
                Date convertedDate = simpleDateFormat.parse(dateString);
                outputDateFormat.setTimeZone(TimeZone.getDefault());
                date = outputDateFormat.format(convertedDate);
                String checked = getString(R.string.chked_on) + " " + date;
                dateView.setText(checked);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (result == 1) {
            resultIcon.setImageResource(R.drawable.ic_circlethumbsup);
        } else if (result == 2) {
            resultIcon.setImageResource(R.drawable.ic_circlethumbsdown);
        } else {
            resultIcon.setImageResource(R.drawable.ic_circleindeterninate);
        }
    }

    /**
     * Downloads every previously uploaded image for tags present in both the metadata and
     * purchaseDetailsJson, on a background thread. Each image is saved locally, and its
     * pending-share record, local paths and comments are stored per tag in the singleton. Tags
     * absent from purchaseDetailsJson are skipped.
     */
    private void uploadMedia(final ArrayList<PurchaseMetaResponse.MetaResultEntity> metaList) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // rowCount runs across all tags, not per tag. set(rowCount) hits the placeholder
                // appended in the same iteration only when the pending list was empty before this
                // loop.
                int rowCount = -1;
                for (int i = 0; i < metaList.size(); i++) {
                    String key = metaList.get(i).getImage_tag();
                    int metaId = metaList.get(i).getId();
                    if (purchaseDetailsJson.has(key)) {
                        ArrayList<String> list;
                        ArrayList<String> nameList;
                        ArrayList<String> commentList;
                        JSONArray array;
                        JSONObject jsonPart;
                        IncidentDetails history;
                        Bitmap bitmap;
                        // Set as soon as a tag matches, before any download succeeds, so leaving
                        // the screen will clear the photo folder.
                        isDataUploaded = true;
                        try {
                            nameList = new ArrayList<>();
                            commentList = new ArrayList<String>();

                            array = purchaseDetailsJson.getJSONArray(key);
                            list = new ArrayList<String>();
                            for (int j = 0; j < array.length(); j++) {
                                rowCount++;
                                jsonPart = array.getJSONObject(j);
                                list.add(array.getString(j));
                                history = createPurchaseRecord(key);
                                String path = null;
                                try {
                                    URL url = new URL(jsonPart.getString("path"));
                                    // A blocking network read; it is acceptable here only because
                                    // this runs inside AsyncTask.execute rather than on the main
                                    // thread.
                                    bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                                    path = saveBitmap(i, j, bitmap, metaId, key);
                                    history.setTime(path);
                                    history.setLocation("");
                                    history.setReference(jsonPart.getString("file_id"));
                                    history.setDate(key);
                                    history.setDescription(jsonPart.getString("path"));
                                    history.setCategory(jsonPart.getString("comment"));
                                    history.setStatus("uploaded");
                                } catch (Exception e) {
                                    System.out.println(e);
                                    e.printStackTrace();
                                }
                                ArrayList<IncidentDetails> histories = ApplicationController.getInstance().getPendingShares();
                                histories.set(rowCount, history);
                                nameList.add(path);
                                if (!jsonPart.isNull("comment"))
                                    commentList.add(jsonPart.getString("comment"));
                                else
                                    commentList.add("");
                            }
                            // The three maps are filled once per tag, after all of that tag's
                            // images are processed. A JSON error mid-tag skips these puts for that
                            // tag.
                            ApplicationController.getInstance().getListsByKey().put(key, nameList);
                            ApplicationController.getInstance().getTagMap().put(key, commentList);
                            ApplicationController.getInstance().getStringMap().put(key, "uploaded");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                showProgress(false);
            }
        });
    }

    /**
     * Looks up the views and sets up the header as a close button. setupViews calls it before
     * readIntentExtras, which needs commentBox.
     */
    private void findViews() {
        headerCenterText = findViewById(R.id.header_center_image);
        drawerToggle = findViewById(R.id.drawer_toggle);
        rowFirst = findViewById(R.id.row_first);
        rowSecond = findViewById(R.id.row_second);
        rowThird = findViewById(R.id.row_third);
        productImage = findViewById(R.id.prod_image);
        commentBox = findViewById(R.id.comment_box_et);
        productName = findViewById(R.id.prod_name);
        brandName = findViewById(R.id.brand_name);
        submitButton = findViewById(R.id.submit_btn);
        companyName = findViewById(R.id.compny_name);
        tickFirst = findViewById(R.id.tick_first);
        tickSecond = findViewById(R.id.tick_second);
        tickThird = findViewById(R.id.tick_third);
        resultIcon = findViewById(R.id.resultIcon);
        dateView = findViewById(R.id.date_tv);
        findViewById(R.id.image).setVisibility(View.GONE);
        headerCenterText.setVisibility(View.VISIBLE);
        headerCenterText.setText(getString(R.string.report_fake));
        drawerToggle.setImageResource(R.drawable.ic_cancel_white);
        drawerToggle.setOnClickListener(this);
    }

    /**
     * Row and submit clicks all route to onClick; the close toggle is wired in findViews.
     */
    private void setClickListeners() {
        rowFirst.setOnClickListener(this);
        rowSecond.setOnClickListener(this);
        rowThird.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * Turns purchase_info into a CheckInData. Every key read below must be present, otherwise the
     * JSONException skips the remaining fields and setSelectedCheckIn.
     */
    private void buildPurchaseDetails() {
        if (purchaseInfoJson != null) {
            CheckInData dataModel = new CheckInData();
            try {
                dataModel.setTitle(purchaseInfoJson.getString("buying_mode"));
                dataModel.setDate(purchaseInfoJson.getString("retailer_name"));
                dataModel.setTime(purchaseInfoJson.getString("store_name"));
                dataModel.setPoints(purchaseInfoJson.getInt("place_id"));
                dataModel.setVenue(purchaseInfoJson.getString("other_modes"));
                dataModel.setMessage("other_modes_reason");
                // Buying modes ONL, OFL and OTH map to check-in status 1, 0 and 2. Any other mode
                // leaves the status at its default.
                if (purchaseInfoJson.getString("buying_mode").equalsIgnoreCase("ONL")) {
                    dataModel.setCheckInStatus(1);
                } else if (purchaseInfoJson.getString("buying_mode").equalsIgnoreCase("OFL")) {
                    dataModel.setCheckInStatus(0);
                } else if (purchaseInfoJson.getString("buying_mode").equalsIgnoreCase("OTH")) {
                    dataModel.setCheckInStatus(2);
                }
                // setSelectedCheckIn is called only when a "place" key exists, even if the place is
                // empty.
                if (purchaseInfoJson.has("place")) {
                    JSONObject placeObject = purchaseInfoJson.getJSONObject("place");
                    if (placeObject != null && placeObject.length() > 0) {
                        ShopInfo shopInfo = new ShopInfo();
                        shopInfo.setStoreName(placeObject.getString("store_name"));
                        shopInfo.setShopName(placeObject.getString("street_address"));
                        shopInfo.setPhone(placeObject.getString("locality"));
                        shopInfo.setState(placeObject.getString("district"));
                        shopInfo.setAddress(placeObject.getString("city_state_pin"));
                        shopInfo.setCity(placeObject.getString("city"));
                        shopInfo.setPostalCode(placeObject.getString("state"));
                        shopInfo.setCountry(placeObject.getString("state_code"));
                        shopInfo.setDescription(placeObject.getString("country"));
                        shopInfo.setOpeningHours(placeObject.getString("country_code"));
                        shopInfo.setEmail(placeObject.getString("pin"));
                        shopInfo.setImageUrl(placeObject.getString("full_address"));
                        shopInfo.setLatitude(placeObject.getDouble("latitude"));
                        shopInfo.setLongitude(placeObject.getDouble("longitude"));
                        dataModel.setShop(shopInfo);
                    } else {
                        dataModel.setShop(null);
                    }
                    ApplicationController.getInstance().setSelectedCheckIn(dataModel);
                } else {
                    dataModel.setShop(null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decides whether the comment may be submitted and colours the button to match. Example: with
     * the first and second ticks shown, surveyFlag 1, the third tick hidden and surveyCompleted 1,
     * submit stays disabled. The same case with surveyCompleted 0 enables it. When the first tick
     * is missing, only companyFlag 0 with the second tick enables it.
     */
    private void updateSubmitButton() {
        if (tickFirst.getVisibility() == View.VISIBLE && tickSecond.getVisibility() == View.VISIBLE) {
            if (surveyFlag == 0
                    || (surveyFlag == 1 && (tickThird.getVisibility() == View.VISIBLE))
                    || (surveyFlag == 1 && surveyCompleted == 0)) {
                submitEnabled = 1;
                submitButton.setBackgroundResource(R.color.app_color_secondary);
            } else {
                submitEnabled = 0;
                submitButton.setBackgroundResource(R.color.app_color_indeterminate);
            }
        } else {
            if (tickSecond.getVisibility() == View.VISIBLE && companyFlag == 0) {
                submitEnabled = 1;
                submitButton.setBackgroundResource(R.color.app_color_secondary);
            } else {
                submitEnabled = 0;
                submitButton.setBackgroundResource(R.color.app_color_indeterminate);
            }
        }
    }

    /**
     * Final confirmation after a successful comment submit. Its OK button clears the local photos
     * and returns home, and the dialog itself has no other way out coded here.
     */
    private void showThankYouDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.general_dialog);
        TextView titleView = dialog.findViewById(R.id.text_title);
        TextView textDescription = dialog.findViewById(R.id.text_desc);
        TextView okText = dialog.findViewById(R.id.ok);
        titleView.setText(R.string.thank_you);
        textDescription.setText(R.string.contribution_appreciated);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPhotoDirectory();
                goToHome();
            }
        });
        dialog.show();
    }

    /**
     * Same success test as the report listener: getHasSurvey must equal 200 before the thank-you
     * dialog appears. Any other value just hides the progress.
     */
    private Response.Listener<CheckInResponse> createSubmitListener() {
        return new Response.Listener<CheckInResponse>() {
            @Override
            public void onResponse(CheckInResponse response) {
                showProgress(false);
                if (response != null) {
                    if (response.getHasSurvey() == HttpURLConnection.HTTP_OK) {
                        showThankYouDialog();
                    }
                } else {
                    snackbar = SnackbarHelper.make(findViewById(R.id.layout_report_fake), getString(R.string.invalid_request)).show();
                }
            }
        };
    }

    /**
     * Shows step one as done and re-evaluates the submit button, because the tick visibility is
     * what updateSubmitButton reads.
     */
    private void markFirstStepDone() {
        TextView indexFirst = rowFirst.findViewById(R.id.index_first);
        indexFirst.setTextColor(getResources().getColor(R.color.app_color_primary));
        TextView message = rowFirst.findViewById(R.id.description_first);
        ImageView tickIcon = rowFirst.findViewById(R.id.tick_first);
        message.setTextColor(getResources().getColor(R.color.app_color_primary));
        tickIcon.setVisibility(View.VISIBLE);
        updateSubmitButton();
    }

    /**
     * Shows step two as done. It reuses the tickSecond field, which is the same view
     * updateSubmitButton checks.
     */
    private void markSecondStepDone() {
        TextView tvIndexSecond = rowSecond.findViewById(R.id.index_second);
        tvIndexSecond.setTextColor(getResources().getColor(R.color.app_color_primary));
        TextView description = rowSecond.findViewById(R.id.description_second);
        description.setTextColor(getResources().getColor(R.color.app_color_primary));
        ImageView tickIcon = tickSecond;
        tickIcon.setVisibility(View.VISIBLE);
        updateSubmitButton();
    }

    /**
     * Shows step three as done after the additional-info screen returns RESULT_OK.
     */
    private void markThirdStepDone() {
        TextView thirdIndex = rowThird.findViewById(R.id.index_third);
        thirdIndex.setTextColor(getResources().getColor(R.color.app_color_primary));
        TextView thirdDescription = rowThird.findViewById(R.id.description_third);
        thirdDescription.setTextColor(getResources().getColor(R.color.app_color_primary));
        ImageView tickIcon = tickThird;
        tickIcon.setVisibility(View.VISIBLE);
        updateSubmitButton();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_report_fake;
    }

    /**
     * Posts the comment to the report identified by reportId, so the report must already have
     * been created. Retry while offline calls this again.
     */
    void submitComment() {
        if (AppUtils.isNetworkConnected(this)) {
            try {
                JSONObject object = new JSONObject();
                // Trimmed text is sent even when the comment box is hidden for a survey, in which
                // case it is usually empty.
                object.put("comment", commentBox.getText().toString().trim());
                showProgress(true);
                ApiService<CheckInResponse> request = new ApiService<>();
                Response.Listener<CheckInResponse> listener = createSubmitListener();
                Response.ErrorListener errorListener = createApiCallback();
                int reportId = ApplicationController.getInstance().reportId;
                String userId = AppUtils.getPreferenceString(this, "user_id");
                String token = AppUtils.getPreferenceString(this, "token");
                // reportId goes into the path, so a value of 0 from a missing ir_id is posted as
                // report 0.
                request.sendRequest(CheckInResponse.class, Request.Method.POST, null, object, listener, errorListener, TAG, "/wsapi/reports/submit/" + reportId + "?user_id=" + userId + "&token=" + token);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            snackbar = SnackbarHelper.make(findViewById(R.id.viewpager), getString(R.string.no_internet_connection)).setActionTextColor(getResources().getColor(R
                    .color.app_color_primary)).setActionText(getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitComment();
                }
            }).show();
        }
    }

    /**
     * Creates the report on the server. It is reached from reverseGeocode on the location path, or
     * directly from setupViews when the loc_on_start_chk_reported preference is 1. Its listener
     * sets reportId and continues to fetchPurchaseMeta.
     */
    void submitReportData() {
        if (AppUtils.isNetworkConnected(this)) {
            try {
                showProgress(true);
                JSONObject object = new JSONObject();
                // verification_id is included only when the singleton's submitId is non-empty.
                if (ApplicationController.getInstance().submitId != null
                        && ApplicationController.getInstance().submitId.length() > 0) {
                    object.put("verification_id", ApplicationController.getInstance().submitId);
                }
                // reverse_geo is attached only when the preference is 0, which is the same
                // condition under which setupViews builds locationJson.
                if (AppUtils.getPreferenceInt(this, "loc_on_start_chk_reported") == 0)
                    if (locationJson != null && locationJson.length() > 0) {
                        object.put("reverse_geo", locationJson);
                    }
                String countryId = AppUtils.getPreferenceString(this, "prefs_region_country_id");
                ApiService<CheckInResponse> request = new ApiService<>();
                Response.Listener<CheckInResponse> listener = createReportListener();
                Response.ErrorListener errorListener = createApiCallback();
                String userId = AppUtils.getPreferenceString(this, "user_id");
                String token = AppUtils.getPreferenceString(this, "token");
                request.sendRequest(CheckInResponse.class, Request.Method.POST, null, object, listener, errorListener, TAG, "/wsapi/reports" + "?user_id=" + userId + "&token=" + token + "&country_id=" + countryId + "&reporting_source=" + reportingSource);
            } catch (
                    Exception e) {
                e.printStackTrace();
            }
        } else {
            snackbar = SnackbarHelper.make(findViewById(R.id.layout_report_fake), getString(R.string.no_internet_connection)).setActionTextColor(getResources()
                    .getColor(R.color.app_color_primary)).setActionText(getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitReportData();
                }
            }).show();
        }
    }

    /**
     * Opens the photo step (request code 2) when the camera permission is granted. Otherwise it
     * asks for the permission with request code 0, which onRequestPermissionsResult handles.
     */
    public void openCamera() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
        } else {
            ApplicationController.getInstance().isOffline = false;
            startActivityForResult(new Intent(this, ActivityPurchaseDetails.class), 2);
        }
    }

    /**
     * Order matters: the views must exist before extras are read, and the product is bound before
     * either the reopen path or the new-report path starts network work. The uploaded flag is read
     * last, so the second tick can appear immediately.
     */
    @Override
    public void setupViews() {
        initAnalytics();
        findViews();
        setClickListeners();
        readIntentExtras();
        bindProductInfo();
        if (comingFromHistory == 1 || comingFromProductDetails == 1) {
            String s1 = null, s2 = null;
            // The extras bundle is non-null here, since both flags can only become 1 by reading
            // from a non-null bundle.
            if (getIntent().getExtras().containsKey("purchase_details")) {
                s1 = getIntent().getStringExtra("purchase_details");
            }
            if (getIntent().getExtras().containsKey("purchase_info")) {
                s2 = getIntent().getStringExtra("purchase_info");
            }
            if (getIntent().getExtras().containsKey("ir_id")) {
                // A missing or non-int ir_id leaves reportId as 0, which the metadata fetch then
                // sends.
                ApplicationController.getInstance().reportId = getIntent().getIntExtra("ir_id", 0);

            }
            try {
                if (s1 != null && s1.length() > 0) {
                    // Both parses share one try, so malformed purchase_details also skips
                    // purchase_info. mediaFlag is set only after a successful parse.
                    purchaseDetailsJson = new JSONObject(s1);
                    mediaFlag = 1;
                }
                if (s2 != null && s2.length() > 0) {
                    purchaseInfoJson = new JSONObject(s2);
                    purchaseInfoFlag = 1;
                    buildPurchaseDetails();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            fetchPurchaseMeta();
        } else {
            if (AppUtils.getPreferenceInt(this, "loc_on_start_chk_reported") == 1) {
                submitReportData();
            } else {
                // Both coordinates default to 0.0 when the extras are missing; the geocoder is
                // then queried at 0,0.
                latitude = getIntent().getDoubleExtra("latitude", 0.0);
                longitude = getIntent().getDoubleExtra("longitude", 0.0);
                buildLocationObject();
            }
        }
        readUploadedFlag();
        if (isDataUploaded) {
            markSecondStepDone();
        }
    }

    private void readUploadedFlag() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("isDataUploaded")) {
            isDataUploaded = extras.getBoolean("isDataUploaded");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 1 comes from the where-bought screens, 2 from purchase details, 3 from
        // additional info. From request 3, result code 111 marks the survey as not completed,
        // which can enable submit without the third tick.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (data.hasExtra("isDataUploaded")) {
                        isDataUploaded = data.getBooleanExtra("isDataUploaded", false);
                        if (isDataUploaded) {
                            markSecondStepDone();
                        }
                    }
                }
            }
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            markFirstStepDone();
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            markThirdStepDone();
        } else if (requestCode == 3 && resultCode == 111) {
            surveyCompleted = 0;
            updateSubmitButton();
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes this activity first; home is then started with a cleared
        // task, after the local photos are removed.
        super.onBackPressed();
        clearPhotoDirectory();
        goToHome();
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        // Defaults to request code 1, which the first row uses; only the third row changes it to
        // 3.
        int req = 1;
        switch (view.getId()) {
            case R.id.submit_btn:
                // submitEnabled, not the button colour, is the real gate; a disabled tap just
                // re-applies the grey colour.
                if (submitEnabled == 1) {
                    submitButton.setBackgroundResource(R.color.app_color_secondary);
                    submitComment();
                } else {
                    submitButton.setBackgroundResource(R.color.app_color_indeterminate);
                }
                break;
            case R.id.drawer_toggle:
                clearPhotoDirectory();
                goToHome();
                break;
            case R.id.row_first:
                // The check-in list is used only when the preference flag is 1 and the stored
                // group company id equals the product's. parseInt requires the product's company
                // id to be numeric.
                if (AppUtils.getPreferenceInt(this, "loc_on_start_chk") == 1 && AppUtils.getPreferenceInt(this,
                        "company_id_for_user_group") == Integer.parseInt(product.getCompanyId())) {
                    intent = new Intent(this, CheckInListActivity.class);
                } else {
                    intent = new Intent(this, WhereDidYouBuyActivity.class);
                    intent.putExtra("data", product.getProductId());
                }
                break;
            case R.id.row_second:
                openCamera();
                break;
            case R.id.row_third:
                // With no survey, tapping the third row does nothing, because intent stays null.
                if (surveyFlag == 1) {
                    intent = new Intent(this, AdditionalInfoActivity.class);
                    intent.putExtra("survey_url", surveyUrl);
                    intent.putExtra("survey_success_url", surveySuccessUrl);
                    intent.putExtra("survey_failure_url", surveyFailureUrl);
                    req = 3;
                }
                break;
        }
        if (intent != null) {
            startActivityForResult(intent, req);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode)
        {
            // Code 0 matches openCamera's request. Empty results, which occur when the request is
            // cancelled, are treated as a denial and only show a toast.
            case 0: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    ApplicationController.getInstance().isOffline = false;

                    startActivityForResult(new Intent(this, ActivityPurchaseDetails.class), 2);

                } else {


                    Toast.makeText(this, getString(R.string.permission_required), Toast.LENGTH_SHORT).show();

                }
            }
        }
    }
}
