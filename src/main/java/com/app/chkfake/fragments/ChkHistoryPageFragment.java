/*
 * Shows one page of the user's verification history and, when a row is tapped, a panel of options
 * to remove that entry, report it, repeat the verification or share it. setupViews reads the list
 * and page index from the fragment arguments, binds the adapter and wires three click listeners
 * that all act on selectedResult, the row tapped last. Reporting runs as a chain:
 * checkLocationForReport checks permission and GPS and gets a fix, resolveAddress fills
 * reverseGeoJson through Geocoder, requestReverseGeocode adds state and country from a web
 * service, and sendReport posts the report. Its listener then fills ApplicationController and
 * opens ReportFakeActivity.
 */
package com.app.chkfake.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.app.chkfake.ApplicationController;
import com.app.chkfake.activity.ProductDetailActivity;
import com.app.chkfake.adapters.ChkHistoryAdapter;
import com.app.chkfake.adapters.HistoryOptionsAdapter;
import com.app.chkfake.beans.CommonResponseBean;
import com.app.chkfake.beans.historybean.ChkHistoryResponse;
import com.app.chkfake.beans.productdetailbean.ProductDetailResult;
import com.app.chkfake.customUi.SearchTextView;
import com.app.chkfake.incidentreporting.ui.report.ReportFakeActivity;
import com.app.chkfake.model.CheckInResponse;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.LocationTracker;
import com.app.chkfake.utils.SnackbarHelper;
import com.traceology.delarue.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ChkHistoryPageFragment extends BaseFragment implements LocationListener {
    private static final String TAG = ChkHistoryPageFragment.class.getSimpleName();

    private ListView historyListView;
    private ListView optionsListView;
    private RelativeLayout optionsLayout;
    private ImageView productImage;
    private ImageView resultImage;
    private ImageView illustrationImage;
    private SearchTextView illustrationText;
    private LinearLayout illustrationView;

    private HistoryOptionsAdapter optionsAdapter;
    private ChkHistoryAdapter historyAdapter;

    /**
     * The adapter is built on this same list object, so notifying the adapter shows any change
     * made to this object; row positions index straight into it.
     */
    private ArrayList<ChkHistoryResponse.ResultEntity> historyList = new ArrayList<>();
    /**
     * Set by each row tap and read by every option and by the whole report chain, so an option
     * always applies to the most recently tapped row.
     */
    private ChkHistoryResponse.ResultEntity selectedResult = new ChkHistoryResponse.ResultEntity();

    private Boolean refreshPending = false;
    /**
     * Page index from the "pos" argument; it only chooses the empty-page illustration: 0 for all,
     * 1 for report later, anything else for reported.
     */
    private int selectedPosition;
    /**
     * Short share link filled in asynchronously by buildShareLink; shareProduct leaves the link
     * text out while it is null or empty.
     */
    private Uri shareUri;

    private String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Index-aligned with optionLabels; index 1 is the report option, which the row click removes
     * from both arrays at the same index so they stay aligned.
     */
    private int[] optionIcons = new int[]{R.drawable.ic_delete_grey, R.drawable.ic_history_reportnow_grey, R.drawable.ic_history_repeatvf_grey, R.drawable.ic_share_grey, R.drawable.ic_cancel_grey};
    private String[] optionLabels;
    private String[] visibleOptionLabels;

    private int[] visibleOptionIcons;
    private ProductDetailResult productDetail = new ProductDetailResult();
    /**
     * Address sent as "reverse_geo" with a report; reset to null for each report, created by
     * resolveAddress and extended by requestReverseGeocode.
     */
    private JSONObject reverseGeoJson;
    /**
     * Coordinates of the fix used for address lookup; they stay 0.0 until a fix is read.
     */
    private double latitude = 0.0, longitude = 0.0;
    private Address address;
    Location location;
    LocationManager locationManager;

    com.google.firebase.crashlytics.FirebaseCrashlytics crashlytics;
    ChkHistoryFragment historyFragment = new ChkHistoryFragment();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_chk_history_listview;
    }


    /**
     * Request code 2 is the fine-location request made in checkLocationForReport. Only the first
     * result is checked because only one permission is asked for; an empty result array counts as
     * a denial and shows the toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // On grant the whole check reruns, so the GPS test and the location fetch still
                // happen in order.
                checkLocationForReport();
            } else {
                Toast.makeText(getActivity(), getString(R.string.permission_required), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Redraws the list each time the page comes back, so changes made to the shared list while
     * another screen was open appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshPending = false;
        if (historyAdapter != null) {
            historyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * bindViews must run first because everything below uses the bound views, and optionLabels
     * must be built before any row tap reads it.
     */
    @Override
    public void setupViews() {
        crashlytics = com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance();
        bindViews();

        optionLabels = new String[]{
                getString(R.string.remove_from_history),
                getString(R.string.report_now),
                getString(R.string.repeat_ver), getString(R.string.share),
                getString(R.string.cancel)};

        // Kept for isGpsEnabled, the one-off location requests and onDestroy.
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);


        Bundle extras = new Bundle();
        extras = getArguments();
        // With no arguments the field's empty list stays, no adapter is set and the empty
        // illustration shows. If the key is absent getParcelableArrayList returns null, which
        // refreshHistoryAdapter and updateEmptyView both handle.
        if (extras != null) {
            Log.v("array", extras.toString());
            historyList = extras.getParcelableArrayList("ARRAY_LIST");
            selectedPosition = extras.getInt("pos");

            refreshHistoryAdapter();
        }

        updateEmptyView();

        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedResult = historyList.get(position);
                // The short link is built asynchronously; shareProduct uses whatever shareUri
                // holds when Share is tapped.
                buildShareLink();
                // Stored as a preference so checkLocationForReport can skip the location lookup
                // for a result whose location was already reported.
                if (selectedResult.getIsLocationReported() == 1) {
                    AppUtils.savePreferenceInt(getActivity(), "loc_on_start_chk_reported", 1);
                } else {
                    AppUtils.savePreferenceInt(getActivity(), "loc_on_start_chk_reported", 0);
                }
                // By default all five options are shown.
                visibleOptionLabels = optionLabels;
                visibleOptionIcons = optionIcons;

                // reporting is not offered for these results, so drop the "report now" option
                if (selectedResult.getIsReportingAvailable() == 0 || selectedResult.getIsReported() == 1 || selectedResult.getResult() == 1) {
                    List<String> stringList = new ArrayList<>(Arrays.asList(optionLabels));
                    List<Integer> integerList = new ArrayList<>();
                    for (Integer value : optionIcons) {
                        integerList.add(value);
                    }
                    // remove(1) on a List of Integer picks the remove(int index) overload, so the
                    // icon at index 1 is dropped, not the value 1. Example: labels become remove,
                    // repeat, share, cancel and the icons shrink from five to four the same way.
                    stringList.remove(1);
                    integerList.remove(1);
                    visibleOptionLabels = new String[stringList.size()];
                    stringList.toArray(visibleOptionLabels);
                    // The adapter takes a primitive int array, so the boxed list is converted
                    // back.
                    visibleOptionIcons = com.google.android.gms.common.util.ArrayUtils.toPrimitiveArray(integerList);
                }
                optionsAdapter = new HistoryOptionsAdapter(getContext(), selectedResult, visibleOptionLabels, visibleOptionIcons);
                optionsListView.setAdapter(optionsAdapter);
                // The panel stays up until an option or a tap on the backdrop hides it.
                optionsLayout.setVisibility(RelativeLayout.VISIBLE);

                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                        .placeholder(R.drawable.ic_imageplaceholder)
                        .error(R.drawable.ic_imageplaceholder);

                // Glide shows the placeholder while loading and again if the thumbnail fails to
                // load.
                com.bumptech.glide.Glide.with(activity).load(selectedResult.getProductThumbnail()).apply(options).into(productImage);

                // Result code 1 shows thumbs up, 2 thumbs down, and any other value the
                // indeterminate icon; code 1 also hides the report option above.
                if (selectedResult.getResult() == 1) {
                    resultImage.setImageResource(R.drawable.ic_circlethumbsup);
                } else if (selectedResult.getResult() == 2) {
                    resultImage.setImageResource(R.drawable.ic_circlethumbsdown);
                } else {
                    resultImage.setImageResource(R.drawable.ic_circleindeterninate);
                }


            }
        });

        // Options are matched by their label text rather than by position, because positions shift
        // when the report option is removed.
        optionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent itt;
                if (parent.getItemAtPosition(position).toString().equals(getString(R.string.remove_from_history))) {
                    int vId = selectedResult.getVerificationId();
                    // The panel stays open during removal; createRemoveListener hides it only on
                    // success.
                    removeFromHistory(vId);
                } else if (parent.getItemAtPosition(position).toString().equals(getString(R.string.report_now))) {
                    // The panel stays open here too; checkLocationForReport hides it once location
                    // access is confirmed.
                    checkLocationForReport();
                } else {
                    // Cancel matches none of the labels, so it only reaches the hide below.
                    if (parent.getItemAtPosition(position).toString().equals(getString(R.string.repeat_ver))) {
                        itt = new Intent(getActivity(), ProductDetailActivity.class);
                        // The product id is passed as a string, alongside the brand name, which is
                        // also recorded as the last screen.
                        itt.putExtra("extra_string_name_key", Integer.toString(selectedResult.getProductId()));
                        itt.putExtra("extra_string_brand_name_key", selectedResult.getBrandName());
                        ApplicationController.getInstance().setLastScreen(selectedResult.getBrandName());
                        startActivity(itt);
                    } else if (parent.getItemAtPosition(position).toString().equals(getString(R.string.share))) {
                        shareProduct();
                    }
                    optionsLayout.setVisibility(RelativeLayout.GONE);
                }
            }
        });

        // Tapping outside the options list dismisses the panel.
        optionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsLayout.setVisibility(RelativeLayout.GONE);
            }
        });
    }


    /**
     * Sends a DELETE with the verification id in the path and user_id and token from preferences
     * in the query. When offline nothing is sent and no message is shown.
     */
    void removeFromHistory(int vId) {
        if (AppUtils.isNetworkConnected(getContext())) {
            try {
                showProgressDialog(true);
                new ApiService<CommonResponseBean>().sendRequest(CommonResponseBean.class,
                        Request.Method.DELETE, null, null,
                        createRemoveListener(vId), createErrorListener(), TAG, "/wsapi/users/verification/history/" + vId + "?user_id=" + AppUtils.getPreferenceString(getContext(), "user_id") + "&token=" + AppUtils.getPreferenceString(getContext(), "token"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The adapter is created once, bound to historyList; later calls only notify it. A null list
     * is skipped.
     */
    private void refreshHistoryAdapter() {
        if (historyList != null) {
            if (historyAdapter == null) {
                historyAdapter = new ChkHistoryAdapter(getContext(), historyList);
                historyListView.setAdapter(historyAdapter);
            } else {
                historyAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Example: an empty list on page 2 shows the reported-empty image with the no_reported text; a
     * non-empty list hides the illustration.
     */
    private void updateEmptyView() {
        if (historyList == null || historyList.size() == 0) {
            if (selectedPosition == 0) {
                illustrationImage.setImageResource(R.drawable.ic_hist_allempty);
                illustrationText.setText(getString(R.string.no_history));
            } else if (selectedPosition == 1) {
                illustrationImage.setImageResource(R.drawable.ic_hist_reportedempty);
                illustrationText.setText(getString(R.string.no_report_later));
            } else {
                illustrationImage.setImageResource(R.drawable.ic_hist_reportedempty);
                illustrationText.setText(getString(R.string.no_reported));
            }
            illustrationView.setVisibility(LinearLayout.VISIBLE);
        } else {
            illustrationView.setVisibility(LinearLayout.GONE);
        }
    }

    /**
     * Runs three gates in order: fine-location permission, then GPS, then fetching a fix. Each
     * failing gate stops the chain until the user acts, and the permission and settings callbacks
     * call this method again. GPS status is read before the permission check but is only used
     * after it passes.
     */
    public void checkLocationForReport() {
        boolean gpsenabled = isGpsEnabled();
        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            // Code 2 is the one onRequestPermissionsResult listens for.
            requestPermissions(permissions, 2);
        } else if (!gpsenabled) {
            // The settings dialog is only offered when online; offline, a snackbar is shown
            // instead and no report is started.
            if (AppUtils.isNetworkConnected(getActivity())) {

                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setMessage(getResources().getString(R.string.allow_location_access));
                dialog.setPositiveButton(getResources().getString(R.string.ok_caps), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface paramDialogInterface,
                                        int paramInt) {
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Request code 4 brings control back to onActivityResult, which repeats the whole check.
                        // If GPS is still off, the dialog appears again.
                        startActivityForResult(myIntent, 4);
                    }
                });
                dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface paramDialogInterface,
                                        int paramInt) {
                        // Cancel abandons the report and only shows the toast.
                        Toast.makeText(getActivity(), getString(R.string.permission_required),
                                Toast.LENGTH_SHORT).show();
                    }
                });
                dialog.show();

            } else {
                snackbar = SnackbarHelper.make(findViewById(R.id.fragment_list_view),
                        getString(R.string.no_internet_connection)).show();
            }

        } else {
            optionsLayout.setVisibility(RelativeLayout.GONE);
            // Each report starts with no place, so none of an earlier report is sent with it.
            reverseGeoJson = null;
            // When the flag saved by the row tap is 1, the lookup is skipped and reverseGeoJson
            // stays null, so the report goes out without a "reverse_geo" field.
            if (AppUtils.getPreferenceInt(getActivity(), "loc_on_start_chk_reported") == 1) {
                sendReport();
            } else {
                LocationTracker locationTracker = LocationTracker.getInstance(getActivity());
                // A null result means the tracker has no fix yet.
                location = locationTracker.getLocation();
                if (location == null) {
                    // Both providers are asked for one update; whichever answers first reaches
                    // onLocationChanged, whose removeUpdates cancels the other. If the manager is
                    // null, the code falls through to the tracker's coordinates.
                    if (locationManager != null) {
                        // wait for onLocationChanged
                        locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, null);
                        locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, null);
                        return;
                    }

                }

                latitude = locationTracker.getLatitude();
                longitude = locationTracker.getLongitude();
                resolveAddress();
            }
        }


    }

    /**
     * Any exception from the provider check, including a null manager, is treated as GPS disabled.
     */
    private boolean isGpsEnabled() {
        boolean result = false;
        try {
            result = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {

        }
        // getting GPS status
        return result;
    }

    /**
     * resultCode and data are not read; the rerun check tests GPS itself.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4) {
            checkLocationForReport();
        }
    }

    /**
     * Removing updates first cancels the other pending single request, so resolveAddress runs once
     * per fix.
     */
    @Override
    public void onLocationChanged(Location location) {
        locationManager.removeUpdates(this);
        this.location = location;
        latitude = location.getLatitude();
        longitude = this.location.getLongitude();
        resolveAddress();
    }


    /**
     * This clears the shared state held by ApplicationController before the report screen opens.
     * reportId, responseDate and submitId are not touched.
     */
    public void clearCachedData() {
        // Each collection below is emptied with clear(), so every holder of the same collection
        // object sees it empty.
        ApplicationController.getInstance().isOffline = false;
        ApplicationController.getInstance().getPendingShares().clear();

        ApplicationController.getInstance().getMetaResults().clear();

        ApplicationController.getInstance().getBooleanMap().clear();

        ApplicationController.getInstance().getListsByKey().clear();

        ApplicationController.getInstance().getTagMap().clear();

        ApplicationController.getInstance().getBooleanMap().clear();
        ApplicationController.getInstance().getStringMap().clear();
        ApplicationController.getInstance().getShareList().clear();

        ApplicationController.getInstance().getExtraMap().clear();

        ApplicationController.getInstance().getUrlMap().clear();
    }


    /**
     * %s formats a double through its toString, so the decimal point does not depend on the
     * locale. Example: 12.5 and 77.25 give "latitude=12.5&longitude=77.25&localityLanguage=en".
     */
    private void requestReverseGeocode() {
        // A fresh queue is made for each lookup and stopped in both callbacks once the single
        // request ends.
        final com.android.volley.RequestQueue queue = com.android.volley.toolbox.Volley.newRequestQueue(getActivity());
        String geocodeUrl = String.format("%s%s%s%s%s",
                "https://api.bigdatacloud.net/data/reverse-geocode-client?latitude=",
                latitude, "&longitude=", longitude,
                "&localityLanguage=en");

        // Method 0 is a GET in Volley's Request.Method.
        com.android.volley.toolbox.JsonObjectRequest jsObjRequest = new com.android.volley.toolbox.JsonObjectRequest
                (0, ApiService.host(geocodeUrl), null, new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        queue.stop();
                        try {
                            // Values are written only when Geocoder built reverseGeoJson,
                            // replacing its state and country with the service's values. getString
                            // throws JSONException on a missing key, which skips the remaining
                            // fields but still reaches sendReport.
                            if (response.getString("principalSubdivisionCode") != null && response.getString("principalSubdivisionCode").length() > 0) {
                                if (reverseGeoJson != null)
                                    reverseGeoJson.put("state_code", response.getString("principalSubdivisionCode"));
                            }
                            if (response.getString("principalSubdivision") != null && response.getString("principalSubdivision").length() > 0) {
                                if (reverseGeoJson != null)
                                    reverseGeoJson.put("state", response.getString("principalSubdivision"));
                            }
                            if (response.getString("countryCode") != null && response.getString("countryCode").length() > 0) {
                                if (reverseGeoJson != null)
                                    reverseGeoJson.put("country_code", response.getString("countryCode"));
                            }
                            if (response.getString("countryName") != null && response.getString("countryName").length() > 0) {
                                if (reverseGeoJson != null)
                                    reverseGeoJson.put("country", response.getString("countryName"));
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The report is sent whether or not any fields were merged.
                        sendReport();

                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        queue.stop();
                        // On failure the report still goes out with the Geocoder fields only, or
                        // without any address.
                        sendReport();
                    }
                });
        queue.add(jsObjRequest);
    }

    /**
     * The body is {"verification_id": id} plus "reverse_geo" only when the address object has
     * entries. The query carries user_id, token and country_id from preferences and a fixed
     * reporting_source.
     */
    void sendReport() {
        if (AppUtils.isNetworkConnected(getContext())) {
            try {
                showProgressDialog(true);
                JSONObject json = new JSONObject();
                json.put("verification_id", selectedResult.getVerificationId());
                if (reverseGeoJson != null && reverseGeoJson.length() > 0) {
                    json.put("reverse_geo", reverseGeoJson);
                }
                String countryId = AppUtils.getPreferenceString(getContext(), "prefs_region_country_id");

                new ApiService<CheckInResponse>().sendRequest(CheckInResponse.class,
                        Request.Method.POST, null, json,
                        createReportListener(), createErrorListener(), TAG, "/wsapi/reports?user_id=" + AppUtils.getPreferenceString(getContext(), "user_id") + "&token=" + AppUtils.getPreferenceString(getContext(), "token") + "&country_id=" + countryId + "&reporting_source=ver_result");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Retry calls this method again with the same selectedResult and reverseGeoJson, so
            // the address is not looked up again.
            snackbar = SnackbarHelper.make(findViewById(R.id.chk_history_list_view),
                    getString(R.string.no_internet_connection)).setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sendReport();
                        }
                    }).show();

        }
    }

    /**
     * The report screen opens only when getHasSurvey equals HTTP_OK (200); any other value just
     * closes the progress dialog. The report id, response date and submit id are set before
     * clearCachedData, which leaves those three alone.
     */
    private com.android.volley.Response.Listener<CheckInResponse> createReportListener() {
        return new com.android.volley.Response.Listener<CheckInResponse>() {
            @Override
            public void onResponse(CheckInResponse response) {
                showProgressDialog(false);
                if (response != null) {
                    if (response.getHasSurvey() == HttpURLConnection.HTTP_OK) {
                        ApplicationController.getInstance().reportId = response.getIrId();
                        ApplicationController.getInstance().responseDate = selectedResult.getResponseDate();
                        ApplicationController.getInstance().submitId = String.valueOf(selectedResult.getVerificationId());
                        prepareProductDetail();

                        clearCachedData();                                               // clear cached data before opening the report screen
                        ApplicationController.getInstance().setSelectedCheckIn(null);
                        Intent itt = new Intent(getActivity(), ReportFakeActivity.class);
                        // productDetail was rebuilt from selectedResult just above by
                        // prepareProductDetail.
                        itt.putExtra("data", productDetail);
                        itt.putExtra("result", selectedResult.getResult());

                        // The survey URLs are passed only when the status code is 1 and survey
                        // info is present.
                        if (response.getStatusCode() != null && response.getStatusCode() == 1) {
                            if (response.getSurveyInfo() != null) {
                                itt.putExtra("survey_url", response.getSurveyInfo().getSurveyUrl());
                                itt.putExtra("survey_success_url", response.getSurveyInfo().getSurveySuccessUrl());
                                itt.putExtra("survey_failure_url", response.getSurveyInfo().getSurveyFailureUrl());
                            }
                        }
                        itt.putExtra("COMINGFROMHISTORY", 1);

                        startActivity(itt);

                    }
                } else {
                    snackbar = SnackbarHelper.make(findViewById(R.id.fragment_list_view),
                            getString(R.string.invalid_request)).show();
                }
            }
        };
    }

    /**
     * vId is captured so the reply removes the entry that was asked for, even if another row has
     * been tapped since.
     */
    private com.android.volley.Response.Listener<CommonResponseBean> createRemoveListener(final int vId) {
        return new com.android.volley.Response.Listener<CommonResponseBean>() {
            @Override
            public void onResponse(CommonResponseBean commonResponse) {
                showProgressDialog(false);
                if (commonResponse != null) {
                    if (commonResponse.getSuccess() == HttpURLConnection.HTTP_OK) {
                        optionsLayout.setVisibility(RelativeLayout.GONE);
                        // The history container fragment is found by the simple class name used as
                        // its tag. This page refreshes its adapter and empty view only when that
                        // fragment reports that it removed the entry.
                        ChkHistoryFragment cf = (ChkHistoryFragment) getActivity().getSupportFragmentManager().findFragmentByTag(ChkHistoryFragment.class.getSimpleName());
                        if (cf != null) {
                            if (cf.removeVerification(vId)) {
                                if (historyAdapter != null) {
                                    historyAdapter.notifyDataSetChanged();
                                    updateEmptyView();
                                }
                            }
                        }
                    }

                }
            }
        };
    }

    private void shareProduct() {
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", new Date());
        try {
            Intent shareintent = new Intent();
            shareintent.setAction(Intent.ACTION_SEND);
            if (shareUri != null && shareUri.toString().length() > 0) {
                // Example text: the tap_to_chk_genuine string, a space, the product name, a
                // newline and the short link. Without a link the intent carries no text at all.
                shareintent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.tap_to_chk_genuine) + " " + selectedResult.getProductName() + "\n" + shareUri);

            }
            shareintent.setType("text/plain");
            // Failures to open the chooser are swallowed, so Share then does nothing.
            try {
                startActivity(Intent.createChooser(shareintent, getResources().getString(R.string.invite_title)));
            } catch (Exception ex) {
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The long URL is website_url + "/products/" + id + "/", so id 42 gives
     * "<website_url>/products/42/". Firebase Dynamic Links shortens it with the Android and iOS
     * package parameters, and the listener is bound to the activity's lifecycle.
     */
    private void buildShareLink() {
        String productUrl = getString(R.string.website_url) + "/products/" + selectedResult.getProductId() + "/";
        com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(productUrl))
                .setDomainUriPrefix(getString(R.string.dynamic_link_domain))
                .setAndroidParameters(new com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder(getString(R.string.android_app_package_name)).build())
                .setIosParameters(new com.google.firebase.dynamiclinks.DynamicLink.IosParameters.Builder(getString(R.string.ios_app_package_name)).build())
                .buildShortDynamicLink()
                .addOnCompleteListener(getActivity(), new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.dynamiclinks.ShortDynamicLink>() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.dynamiclinks.ShortDynamicLink> task) {
                        // A failed task leaves shareUri unchanged.
                        if (task.isSuccessful()) {
                            shareUri = task.getResult().getShortLink();
                        }
                    }
                });
    }

    /**
     * A new object is built each time so no field from an earlier report is carried over; ids are
     * converted to strings for ProductDetailResult.
     */
    private void prepareProductDetail() {

        productDetail = new ProductDetailResult();
        productDetail.setProductId(String.valueOf(selectedResult.getProductId()));
        productDetail.setCompanyId(String.valueOf(selectedResult.getCompanyId()));
        productDetail.setProductName(selectedResult.getProductName());
        productDetail.setProductImagePath(selectedResult.getProductImagePath());
        productDetail.setCategoryId(selectedResult.getCategoryId());
        productDetail.setCategory(selectedResult.getCategoryName());
        productDetail.setBrandName(selectedResult.getBrandName());

    }

    /**
     * Geocoder is asked in English for at most one address. Any exception is logged to Crashlytics
     * and the flow still continues to requestReverseGeocode, possibly with reverseGeoJson null.
     * When offline only a snackbar is shown and no report is sent.
     */
    private void resolveAddress() {
        if (AppUtils.isNetworkConnected(getActivity())) {
            List<Address> addresses = null;
            try {
                Geocoder geocoder = new Geocoder(getActivity(), Locale.ENGLISH);
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
                address = addresses.isEmpty() ? null : addresses.get(0);
                //Get the address
                if (address != null) {
                    String thoroughfare = "";
                    reverseGeoJson = new JSONObject();
                    if (address.getThoroughfare() != null) {
                        thoroughfare = address.getThoroughfare();
                    } else {
                        // Parts of the first address line are joined up to the first one equal to
                        // the locality, ignoring case and surrounding spaces. Example: "12 Main
                        // Rd, Eastside, Springfield" with locality "Springfield" gives "12 Main
                        // Rd,  Eastside, " because parts are appended untrimmed. If no part
                        // matches, every part is joined.
                        String[] strArr = address.getAddressLine(0).split(",");

                        for (int i = 0; i < strArr.length; i++) {
                            if (!strArr[i].trim().equalsIgnoreCase(address.getLocality())) {
                                thoroughfare += strArr[i] + ", ";
                            } else {
                                break;
                            }
                        }
                    }

                    reverseGeoJson.put("street_address", thoroughfare);
                    reverseGeoJson.put("locality", address.getSubLocality());
                    reverseGeoJson.put("city", address.getLocality());
                    reverseGeoJson.put("state", address.getAdminArea());
                    reverseGeoJson.put("district", address.getSubAdminArea());
                    reverseGeoJson.put("pin", address.getPostalCode());
                    reverseGeoJson.put("full_address", address.getAddressLine(0));
                    reverseGeoJson.put("country", address.getCountryName());
                    reverseGeoJson.put("country_code", address.getCountryCode());
                    // These coordinates come from the geocoded address, not from the fix.
                    reverseGeoJson.put("latitude", address.getLatitude());
                    reverseGeoJson.put("longitude", address.getLongitude());
                }
            } catch (Exception e) {
                e.printStackTrace();
                crashlytics.log("Exception on setting location object from hsitory ");
                crashlytics.recordException(e);
            }
            requestReverseGeocode();
        } else {
            snackbar = SnackbarHelper.make(findViewById(R.id.chk_history_list_view),
                    getString(R.string.no_internet_connection)).show();
        }
    }

    /**
     * The provider callbacks belong to LocationListener and do nothing here.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Redraws from historyList without rebuilding the adapter; it does nothing before the adapter
     * exists and leaves the empty view as it was.
     */
    public void notifyHistoryChanged() {
        if (historyAdapter != null) {
            historyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any single update still pending so onLocationChanged is not called after the
        // fragment is destroyed.
        locationManager.removeUpdates(ChkHistoryPageFragment.this);
    }

    /**
     * Looks up every view this page uses; setupViews calls it before anything else touches them.
     */
    private void bindViews() {
        historyListView = (ListView) findViewById(R.id.chk_history_list_view);
        optionsListView = (ListView) findViewById(R.id.history_options_list_view);
        optionsLayout = (RelativeLayout) findViewById(R.id.options_rel_layout);
        productImage = (ImageView) findViewById(R.id.product_img);
        resultImage = (ImageView) findViewById(R.id.result_img);
        illustrationImage = (ImageView) findViewById(R.id.illustration_img);
        illustrationText = (SearchTextView) findViewById(R.id.illustration_txt);
        illustrationView = (LinearLayout) findViewById(R.id.illustration_view);
    }
}
