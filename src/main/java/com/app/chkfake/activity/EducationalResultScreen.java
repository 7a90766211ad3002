/*
 * Shows the outcome of a product check: a ring chart of incorrect, skipped and correct step
 * counts, a per-status sound, icon and message, and one of three panels (reporting, support or
 * share). setupViews reads the shared step and calculation state from ApplicationController and
 * AppUtils, applies the status and draws the chart. It then starts a score task whose callback
 * submits the result. Reporting and call actions store a code in pendingAction and go through
 * requestLocationAndLoad, loadAddressFromLocation and fetchReverseGeocode, which ends in
 * handlePendingAction, so the location lookup runs before the action is dispatched. Sharing first
 * asks for storage permission, then uses DelayedShare to wait for the short dynamic link before
 * shareResult sends a screenshot.
 */
package com.app.chkfake.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.beans.addproductbean.AddProductResponse;
import com.app.chkfake.beans.productdetailbean.ProductDetailResult;
import com.app.chkfake.beans.productdetailbean.SupportDetails;
import com.app.chkfake.beans.searchbyscanbean.CommonScanResponse;
import com.app.chkfake.beans.stepdetailsbean.StepDetailsResponse;
import com.app.chkfake.beans.stepdetailsbean.StepDetailsResult;
import com.app.chkfake.beans.stepdetailsbean.StepQuestionsArrayResult;
import com.app.chkfake.beans.stepdetailsbean.StepsCalculationBean;
import com.app.chkfake.charts.PieChart;
import com.app.chkfake.customUi.LoadingDialog;
import com.app.chkfake.customUi.SearchTextView;
import com.app.chkfake.database.CountryDao;
import com.app.chkfake.incidentreporting.ui.report.ReportFakeActivity;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.permission.PermissionCallback;
import com.app.chkfake.permission.PermissionUtils;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.LocationTracker;
import com.app.chkfake.utils.ScoreCalculationTask;
import com.app.chkfake.utils.SnackbarHelper;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.traceology.delarue.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chart listener methods are empty, and clicks on every button wired in setClickListeners land
 * in onClick. The permission callbacks react only to the storage request, and the location
 * listener feeds new coordinates back into the address lookup.
 */
public class EducationalResultScreen extends BaseActivity
        implements com.github.mikephil.charting.listener.OnChartValueSelectedListener, View.OnClickListener, PermissionCallback, LocationListener {

    /**
     * Also passed to ApiService as the request tag for the report calls and to
     * ApplicationController when submitting the verification.
     */
    private static final String TAG = EducationalResultScreen.class.getSimpleName();
    /**
     * Each redo, skip and repeat action has twin views with separate ids, and onClick handles
     * every twin exactly like its plain counterpart.
     */
    private TextView skippedVerification;
    private TextView repeatVerification;
    private TextView incorrectVerification;
    private TextView skippedVerificationSkip;
    private TextView repeatVerificationSkip;
    private TextView incorrectVerificationIncorrect;
    private TextView repeatVerificationIncorrect;
    private TextView referenceMsgText;
    private ImageView drawerToggle;

    /**
     * Which of these three layouts is visible is decided in setupViews; a genuine result hides all
     * three again in applyResultState.
     */
    private LinearLayout allButtonsLayout;
    private LinearLayout skipButtonsLayout;
    private LinearLayout redoButtonsLayout;

    //report Layout
    private LinearLayout supportLayout, reportingLayout;
    private SearchTextView reportTv;
    private SearchTextView supportTv;
    private LinearLayout reportNowLayout;
    private ImageView callNowIcon;
    private LinearLayout reportLaterLayout;
    private ImageView callLaterIcon;
    /**
     * Filled only when the support panel is chosen in setupViews; the dial action reads
     * AppUtils.getSupportDetails() directly instead.
     */
    private SupportDetails supportDetails;

    /**
     * Both flags are parsed from product-detail strings in setupViews, and 1 means the service is
     * offered. handlePendingAction shows the choice dialog only when both are 1.
     */
    private int supportAvailable = 0;
    private int reportingAvailable = 0;

    /**
     * Request code handed to PermissionUtils; the permission callbacks further down ignore every
     * other code.
     */
    private static final int STORAGE_PERMISSION_CODE = 1004;
    ImageView shareButton;

    /**
     * Kept so that onPermissionGranted can share to the same target after the permission prompt
     * returns. Codes: 1 to 4 pick a fixed target app, 5 opens the system chooser.
     */
    int sharePlatform;

    private PieChart chart;
    private Typeface typeface;
    /**
     * The share card that captureView turns into the shared image; it must be measured before
     * capture because the bitmap takes its measured size.
     */
    private View shareView;
    ScrollView scrollView;
    private LoadingDialog progressDialog;
    private TextView descriptionTv;
    /**
     * Shared bean from ApplicationController; this screen writes the final result and score into
     * it and reads product id, country and verification id back for the payloads.
     */
    private StepsCalculationBean calculation;

    /**
     * Filled in setupViews in the fixed order incorrect, skipped, correct, leaving out zero
     * counts. Slice values, colours and the labels from the value formatter are all indexed by
     * this order.
     */
    List<LegendItem> legendItems = new ArrayList<>();

    /**
     * Package-visible so DelayedShare and ShareLinkListener can set it. When it is non-empty,
     * shareResult adds the link to the share text.
     */
    Uri shareLink = null;
    private Uri shareLinkAlt = null;
    private String pendingShareText = null;
    private String defaultSortKey = "99";

    /**
     * Both coordinates stay 0.0 until requestLocationAndLoad or onLocationChanged sets them. They
     * feed the reverse geocode lookups and the extras for ReportFakeActivity.
     */
    private LocationManager locationManager;
    private Location lastLocation;
    /**
     * Started in onResume and stopped in onPause. buildResultJson reads its coordinates;
     * requestLocationAndLoad uses its own local instance from LocationTracker.getInstance.
     */
    LocationTracker locationTracker;
    private double latitude = 0.0;
    private double longitude = 0.0;

    FirebaseAnalytics firebaseAnalytics;
    com.clevertap.android.sdk.CleverTapAPI clevertapApi;
    AppEventsLogger facebookLogger;
    Tracker tracker;
    com.google.firebase.crashlytics.FirebaseCrashlytics crashlytics;
    /**
     * Storage permissions checked before the screenshot is written to external storage.
     */
    private String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Taken from AppUtils.getVerificationResultId() in setupViews, and only when that is non-null.
     * It identifies the check in the callme, later and callnow requests and in the guest login
     * extras.
     */
    private String verificationId;
    private String phoneCountryCode;
    private TextView countryCodeTv;
    String phoneCountryIdKey;
    private EditText mobileNumberEdit;
    private RelativeLayout callLaterLayout;
    private RelativeLayout acknowledgeLayout;
    private ImageView countryImage;

    int stepPosition;
    /**
     * Rebuilt by loadAddressFromLocation from the Geocoder address, then extended by
     * fetchReverseGeocode. Report requests attach it as reverse_geo only when it is non-null and
     * has at least one key.
     */
    private JSONObject reverseGeoJson;
    private Address address;
    /**
     * allVerified holds AppUtils.hasIncorrectAnswers() and allSkipped holds
     * AppUtils.hasSkippedSteps(). setupViews uses only this pair to choose the button layout.
     */
    private boolean allVerified = false;
    private boolean allSkipped = false;
    /**
     * Action to run once the location lookup finishes: 1 report now, 2 report later, 3 call now, 4
     * call later. 0 or any other value makes handlePendingAction do nothing. It keeps its value
     * after dispatch.
     */
    private int pendingAction = 0;
    /**
     * onBackPressed navigates home only while this is true; otherwise the back press does nothing,
     * since super is not called.
     */
    private boolean exitOnBack = true;
    boolean isEducationFlow;
    private LinearLayout shareLayout;
    private ImageView resultIcon;

    TextView genuineOptionsText;
    View screenView;
    ProductDetailResult productDetails;

    /**
     * These three feedback codes start at 1, the value readSelectedOptions also assigns when no
     * option is checked. A checked option at index 0, 1 or 2 gives 2, 3 or 4.
     */
    private int isResultAccurate = 1;
    private int isProductGenuine = 1;
    private int canFollowInstructions = 1;
    private int selectStep = 0;
    private int actionStep = 0;
    /**
     * 1 genuine, 2 fake, 3 indeterminate, set by applyResultState from the overall status 0, 1 or
     * 2. The panel choice, the reference message and the attribute table all branch on it.
     */
    int finalResult;
    /**
     * Both are sent in the result payload. They stay null for a genuine result, because setupViews
     * fills them only when finalResult is not 1.
     */
    private String referenceMsg;
    private String scenario;
    private TextView headerCenterText;
    /**
     * readSelectedOptions uses the position of the first checked view in each list, so the order
     * of these lists fixes the codes that are sent.
     */
    ArrayList<CheckedTextView> accurateOptions = new ArrayList<>();
    ArrayList<CheckedTextView> followOptions = new ArrayList<>();
    ArrayList<CheckedTextView> genuineOptions = new ArrayList<>();
    /**
     * Cursor for the chart value formatter. It persists across draw passes and wraps back to 0
     * when it reaches legendItems.size().
     */
    int legendIndex = 0;

    /**
     * Starts as the product name and, for currency checks, may be reordered in applyResultState.
     * It is used in the share text.
     */
    private String shareProductName = "";
    /**
     * Reset to false on every onResume; it gates only the chooser share button, not the per-app
     * share buttons.
     */
    Boolean shareDisabled = Boolean.FALSE;

    private TableLayout attributesTable;
    private ImageView productImage;
    private TextView productName;
    /**
     * Created with the activity, so DelayedShare runs as a later message on this thread instead of
     * inside the click handler.
     */
    Handler handler = new Handler();

    StepDetailsResponse stepDetailsResponse;
    /**
     * Last started link build. DelayedShare checks whether it is missing, failed, finished or
     * still running to decide how to get the link.
     */
    Task<ShortDynamicLink> dynamicLinkTask;

    /**
     * Holds the sound player created in applyResultState; onDestroy releases it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Created lazily by fetchReverseGeocode and stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    /**
     * Written by the score callback just before submitResult and sent as final_weight_of_result.
     */
    int finalScore;

    @Override
    public int getLayoutId() {
        return R.layout.activity_educational_result;
    }

    /**
     * Second address lookup through a reverse-geocoding web service for the current latitude and
     * longitude. It only adds keys to an existing reverseGeoJson, overwriting Geocoder's state and
     * country, so loadAddressFromLocation must run first. Both the success and error paths end in
     * handlePendingAction, so the chosen action goes ahead whether or not this lookup works.
     */
    private void fetchReverseGeocode() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // Each coordinate is formatted with Double.toString, so latitude 12.5 and longitude 77.25
        // appear as "12.5" and "77.25" in the query.
        String url = String.format("%s%s%s%s%s", "https://api.bigdatacloud.net/data/reverse-geocode-client?latitude=", Double.valueOf(latitude), "&longitude=", Double.valueOf(longitude), "&localityLanguage=en");
        com.android.volley.toolbox.JsonObjectRequest jsonObjectRequest = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET, ApiService.host(url), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // org.json getString throws JSONException when a key is missing. That
                            // jumps to the catch and skips the remaining fields, but the pending
                            // action below still runs. When reverseGeoJson is null, no field is
                            // written.
                            if (response.getString("principalSubdivisionCode") != null && response.getString("principalSubdivisionCode").length() > 0) {
                                if (reverseGeoJson != null)
                                    reverseGeoJson.put("state_code", response.getString("principalSubdivisionCode"));
                            }

                            if (response.getString("principalSubdivision") != null && response.getString("principalSubdivision").length() > 0
                                    && reverseGeoJson != null) {
                                reverseGeoJson.put("state", response.getString("principalSubdivision"));
                            }

                            if (response.getString("countryCode") != null && response.getString("countryCode").length() > 0
                                    && reverseGeoJson != null) {
                                reverseGeoJson.put("country_code", response.getString("countryCode"));
                            }

                            if (response.getString("countryName") != null && response.getString("countryName").length() > 0
                                    && reverseGeoJson != null) {
                                reverseGeoJson.put("country", response.getString("countryName"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Placed after the try so the action is dispatched whatever the parsing
                        // outcome.
                        handlePendingAction();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (volleyError instanceof com.android.volley.NetworkError) {
                }
                // A failed request also continues with the action, using whatever Geocoder already
                // put into reverseGeoJson.
                handlePendingAction();
            }
        });
        // Queued asynchronously; the listeners above run on the main thread when the response or
        // error arrives.
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts the verification id and the full phone number entered in showCallDialog, plus
     * reverse_geo when available, with user id and token from preferences in the query.
     * callMeListener dismisses the progress dialog shown here. When offline, the snackbar's retry
     * calls this again with the same number.
     */
    private void requestCallMe(String phoneNumber) {
        if (AppUtils.isNetworkConnected(this)) {
            try {
                showProgress(true);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("verification_id", verificationId);
                jsonObject.put("phone_number", phoneNumber);
                if (reverseGeoJson != null && reverseGeoJson.length() > 0) {
                    jsonObject.put("reverse_geo", reverseGeoJson);
                }
                ApiService<AddProductResponse> service = new ApiService<>();
                service.sendRequest(AddProductResponse.class, Request.Method.POST, null, jsonObject,
                        callMeListener(), createApiCallback(), TAG,
                        "/wsapi/reports/callme?user_id=" + AppUtils.getPreferenceString(this, "user_id")
                                + "&token=" + AppUtils.getPreferenceString(this, "token"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            snackbar = SnackbarHelper.make(screenView, getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry))
                    .setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestCallMe(phoneNumber);
                        }
                    })
                    .show();
        }
    }

    /**
     * Same request as requestCallMe without a phone number and without a progress dialog. A
     * success response opens showSavedDialog through reportLaterListener, and the offline retry
     * calls this again.
     */
    private void reportLater() {
        if (AppUtils.isNetworkConnected(this)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("verification_id", verificationId);
                if (reverseGeoJson != null && reverseGeoJson.length() > 0) {
                    jsonObject.put("reverse_geo", reverseGeoJson);
                }
                ApiService<AddProductResponse> service = new ApiService<>();
                service.sendRequest(AddProductResponse.class, Request.Method.POST, null, jsonObject,
                        reportLaterListener(), createApiCallback(), TAG,
                        "/wsapi/reports/later?user_id=" + AppUtils.getPreferenceString(this, "user_id")
                                + "&token=" + AppUtils.getPreferenceString(this, "token"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            snackbar = SnackbarHelper.make(screenView, getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry))
                    .setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reportLater();
                        }
                    })
                    .show();
        }
    }

    /**
     * Reports false both when GPS is off and when the provider check throws.
     */
    private boolean isGpsEnabled() {
        LocationManager locMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean status = false;
        try {
            status = locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        return status;
    }

    /**
     * Always dismisses the progress dialog first. A null response shows an invalid-request
     * snackbar, a success code of 200 shows the acknowledgement dialog, and any other code does
     * nothing more.
     */
    private Response.Listener<AddProductResponse> callMeListener() {
        return new Response.Listener<AddProductResponse>() {
            @Override
            public void onResponse(AddProductResponse response) {
                showProgress(false);
                if (response != null) {
                    if (response.getSuccess() == HttpURLConnection.HTTP_OK) {
                        showCallMeConfirmation();
                    }
                } else {
                    snackbar = SnackbarHelper.make(screenView, getString(R.string.invalid_request)).show();
                }
            }
        };
    }

    /**
     * Starts building the short share link as soon as the share card is set up, so a later share
     * usually finds it ready. The long link is website_url + "/products/" + product id + "/", for
     * example id 42 gives ".../products/42/". The listener is tied to this activity and only
     * stores the short and preview links; a failure leaves shareLink null.
     */
    private void buildDynamicLink() {
        String dLinkUrl = getString(R.string.website_url) + "/products/" + productDetails.getProductId() + "/";
        dynamicLinkTask =
                com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().createDynamicLink()
                        .setLink(Uri.parse(dLinkUrl))
                        .setDomainUriPrefix(getString(R.string.dynamic_link_domain))
                        .setAndroidParameters(new com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder(getString(R.string.android_app_package_name)).build())
                        .setIosParameters(new com.google.firebase.dynamiclinks.DynamicLink.IosParameters.Builder(getString(R.string.ios_app_package_name)).build())
                        .buildShortDynamicLink()
                        .addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
                            @Override
                            public void onComplete(Task<ShortDynamicLink> task) {
                                if (task.isSuccessful()) {
                                    shareLink = task.getResult().getShortLink();
                                    shareLinkAlt = task.getResult().getPreviewLink();
                                }
                            }
                        });
    }

    /**
     * Same link build as buildDynamicLink, but a successful result also shares right away with the
     * given flag. A failure shares nothing. The task is left complete and unsuccessful, so the
     * next DelayedShare run starts a new build.
     */
    final void buildDynamicLinkAndShare(final int shareFlag) {
        String dLinkUrl = getString(R.string.website_url) + "/products/" + productDetails.getProductId() + "/";
        dynamicLinkTask =
                com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().createDynamicLink()
                        .setLink(Uri.parse(dLinkUrl))
                        .setDomainUriPrefix(getString(R.string.dynamic_link_domain))
                        .setAndroidParameters(new com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder(getString(R.string.android_app_package_name)).build())
                        .setIosParameters(new com.google.firebase.dynamiclinks.DynamicLink.IosParameters.Builder(getString(R.string.ios_app_package_name)).build())
                        .buildShortDynamicLink()
                        .addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
                            @Override
                            public void onComplete(Task<ShortDynamicLink> task) {
                                if (task.isSuccessful()) {
                                    shareLink = task.getResult().getShortLink();
                                    shareLinkAlt = task.getResult().getPreviewLink();
                                    shareResult(shareFlag);
                                }
                            }
                        });
    }

    /**
     * Builds the user feedback payload. readSelectedOptions must run before the three feedback
     * codes are read, which is why it is called between the puts. An exception is logged and the
     * partly filled object is returned.
     */
    private JSONObject buildVerificationJson() {
        JSONObject json = new JSONObject();
        try {
            AppUtils.getPreferenceString(this, "user_id");
            json.put("product_id", calculation.getProductId());
            json.put("country_id", AppUtils.getPreferenceString(this, "prefs_region_country_id"));
            json.put("verification_result_id", ApplicationController.getInstance().getStepsCalculation().getVerificationResultId());
            readSelectedOptions();
            json.put("is_result_accurate", isResultAccurate);
            json.put("is_product_genuine", isProductGenuine);
            json.put("can_follow_instructions", canFollowInstructions);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return json;
    }

    /**
     * Only a success code of 200 logs to Crashlytics and shows the saved dialog; a null response
     * or any other code is ignored.
     */
    private Response.Listener<AddProductResponse> reportLaterListener() {
        return new Response.Listener<AddProductResponse>() {
            @Override
            public void onResponse(AddProductResponse response) {
                if (response != null) {
                    if (response.getSuccess() == HttpURLConnection.HTTP_OK) {
                        crashlytics.log("report later success");
                        showSavedDialog();
                    }
                }
            }
        };
    }

    /**
     * Logs success only. The dialer has already been opened by the caller, whatever the outcome of
     * this request.
     */
    private Response.Listener<AddProductResponse> callNowListener() {
        return new Response.Listener<AddProductResponse>() {
            @Override
            public void onResponse(AddProductResponse response) {
                if (response != null) {
                    if (response.getSuccess() == HttpURLConnection.HTTP_OK) {
                        crashlytics.log("save reporting by call success");
                    }
                }
            }
        };
    }

    /**
     * Builds the full result payload. Each step becomes one object with its metadata, and an
     * "answers" array holding the single recorded answer is added only when the step has one, so
     * unanswered steps have no answers key. Coordinates are strings and are included only when
     * both are non-zero: latitude 0.0 with longitude 5.0 sends neither. Exceptions leave a partly
     * filled object.
     */
    private JSONObject buildResultJson() {
        JSONObject json = new JSONObject();
        try {
            new com.google.gson.Gson();
            JSONArray responseJsonArray = new JSONArray();
            for (int i = 0; i < stepDetailsResponse.getStepDetailsResult().size(); i++) {
                JSONObject questionJsonObject = new JSONObject();
                questionJsonObject.put("id", stepDetailsResponse.getStepDetailsResult().get(i).getId());
                questionJsonObject.put("product_id", stepDetailsResponse.getStepDetailsResult().get(i).getProduct_id());
                questionJsonObject.put("question_type", stepDetailsResponse.getStepDetailsResult().get(i).getQuestionType());
                questionJsonObject.put("class_id", stepDetailsResponse.getStepDetailsResult().get(i).getClass_id());
                questionJsonObject.put("question_image_path", stepDetailsResponse.getStepDetailsResult().get(i).getQuestionImagePath());
                questionJsonObject.put("instruction_text", stepDetailsResponse.getStepDetailsResult().get(i).getInstructionText());
                questionJsonObject.put("question_text", stepDetailsResponse.getStepDetailsResult().get(i).getQuestionText());
                questionJsonObject.put("is_prime", stepDetailsResponse.getStepDetailsResult().get(i).getIsPrime());
                questionJsonObject.put("show_magnifier", stepDetailsResponse.getStepDetailsResult().get(i).getShowMagnifier());
                questionJsonObject.put("show_torch", stepDetailsResponse.getStepDetailsResult().get(i).getShowTorch());
                questionJsonObject.put("scenario", stepDetailsResponse.getStepDetailsResult().get(i).getScenario());
                questionJsonObject.put("reference_msg", stepDetailsResponse.getStepDetailsResult().get(i).getReferenceMsg());
                questionJsonObject.put("skip_option1_weight", stepDetailsResponse.getStepDetailsResult().get(i).getSkip_option1_weight());
                questionJsonObject.put("skip_option2_weight", stepDetailsResponse.getStepDetailsResult().get(i).getSkip_option2_weight());
                questionJsonObject.put("skip_option3_weight", stepDetailsResponse.getStepDetailsResult().get(i).getSkip_option3_weight());
                JSONArray questionJsonArray = new JSONArray();
                StepQuestionsArrayResult userAnswer = stepDetailsResponse.getStepDetailsResult().get(i).getQuestionsArrayResult();
                if (userAnswer != null) {
                    JSONObject answerJsonObject = new JSONObject();
                    answerJsonObject.put("id", userAnswer.getAnswerId());
                    answerJsonObject.put("question_id", userAnswer.getQuestion_id());
                    answerJsonObject.put("image_path", userAnswer.getImage_path());
                    answerJsonObject.put("answer_text", userAnswer.getAnswer_text());
                    answerJsonObject.put("answer_skipped_id", userAnswer.getAnswerSkippedId());
                    answerJsonObject.put("answer_skipped_weight", userAnswer.getAnswerSkippedWeight());
                    answerJsonObject.put("answer_weight", userAnswer.getAnswerWeight());
                    questionJsonArray.put(answerJsonObject);
                    questionJsonObject.put("answers", questionJsonArray);
                }
                responseJsonArray.put(questionJsonObject);
            }
            json.put("result", finalResult);
            json.put("verification_result_id", calculation.getVerificationResultId());
            json.put("final_weight_of_result", finalScore);
            json.put("country_id", calculation.getCountryId());
            // Coordinates come from the activity's tracker field, not from the latitude and
            // longitude fields used for reporting.
            if (locationTracker.getLatitude() != 0.0 && locationTracker.getLongitude() != 0.0) {
                json.put("latitude", "" + locationTracker.getLatitude());
                json.put("longitude", "" + locationTracker.getLongitude());
            }
            json.put("response_json", responseJsonArray);
            json.put("code", AppUtils.getScannedCode());
            json.put("reference_msg", referenceMsg);
            json.put("scenario", scenario);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return json;
    }

    /**
     * Called only from the score callback, because calculation.getFinalScore() must already hold a
     * number for Integer.parseInt. It stores the result, logs the same event to three analytics
     * loggers and then hands both payloads to ApplicationController for submission.
     */
    private void submitResult() {
        calculation.setFinalResult("" + finalResult);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.analytics_event_verification_done));
        params.putString("product_id", calculation.getProductId());
        params.putString("result", calculation.getFinalResult());
        params.putInt("weight", Integer.parseInt(calculation.getFinalScore()));
        firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_verification_done), params);
        clevertapApi.event.push(getResources().getString(R.string.analytics_event_verification_done));
        facebookLogger.logEvent(getResources().getString(R.string.analytics_event_verification_done));
        ApplicationController.getInstance().submitVerification(this, buildResultJson(), buildVerificationJson(), TAG, productDetails.getProductId(), createApiCallback());
    }

    /**
     * The bitmap size is the view's measured size, so the view must have been measured. At 4 bytes
     * per ARGB_8888 pixel, a 1080 x 1500 view takes about 6.5 MB. The view is laid out at the
     * origin with that size before it is drawn.
     */
    public static Bitmap captureView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
        return returnedBitmap;
    }


    /**
     * Looks up the first English-locale Geocoder address for the current coordinates and rebuilds
     * reverseGeoJson from it. Without a street name, the street is taken from the address line up
     * to the locality segment. Any exception is logged and reported to Crashlytics, and
     * fetchReverseGeocode then runs regardless. When offline, only a snackbar is shown and the
     * pending action is not dispatched.
     */
    private void loadAddressFromLocation() {
        if (AppUtils.isNetworkConnected(this)) {
            try {
                Geocoder geocoder = new Geocoder(this, Locale.ENGLISH);
                List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
                // When no address matches, address and reverseGeoJson are left without a new value
                // and none of the keys below are written.
                address = addressList.isEmpty() ? null : addressList.get(0);
                if (address != null) {
                    reverseGeoJson = new JSONObject();
                    String street;
                    if (address.getThoroughfare() != null) {
                        street = address.getThoroughfare();
                    } else {
                        // street part of the address line, up to the locality
                        String[] addr = address.getAddressLine(0).split(",");
                        String addressStr = "";
                        for (int index = 0; index < addr.length; index++) {
                            String entry = addr[index];
                            // Segments are compared trimmed and ignoring case but appended
                            // untrimmed. For "12 Main Rd, Springfield, IL" with locality
                            // "Springfield" the street becomes "12 Main Rd, ". If the locality
                            // never matches, every segment is appended.
                            if (entry.trim().equalsIgnoreCase(address.getLocality())) {
                                break;
                            } else {
                                addressStr = addressStr + entry + ", ";
                            }
                        }
                        street = addressStr;
                    }
                    reverseGeoJson.put("street_address", street);
                    reverseGeoJson.put("locality", address.getSubLocality());
                    reverseGeoJson.put("city", address.getLocality());
                    reverseGeoJson.put("state", address.getAdminArea());
                    reverseGeoJson.put("district", address.getSubAdminArea());
                    reverseGeoJson.put("pin", address.getPostalCode());
                    reverseGeoJson.put("full_address", address.getAddressLine(0));
                    reverseGeoJson.put("country", address.getCountryName());
                    reverseGeoJson.put("country_code", address.getCountryCode());
                    reverseGeoJson.put("latitude", address.getLatitude());
                    reverseGeoJson.put("longitude", address.getLongitude());
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                crashlytics.log("Exception on setting location object from reporting home screen ");
                crashlytics.recordException(ex);
            }
            // Runs after both a successful and a failed Geocoder lookup, so the pending action is
            // still dispatched.
            fetchReverseGeocode();
        } else {
            snackbar = SnackbarHelper.make(findViewById(R.id.layout_report_fake), getString(R.string.no_internet_connection))
                    .show();
        }
    }

    /**
     * True when the storage permissions are already held. Otherwise PermissionUtils asks for them,
     * and the answer comes back through onRequestPermissionsResult to onPermissionGranted or
     * onPermissionDenied.
     */
    private boolean hasStoragePermission() {
        boolean hasStoragePermission = PermissionUtils.requestPermissions(this, null,
                permissions, STORAGE_PERMISSION_CODE);
        return hasStoragePermission;
    }

    /**
     * Reports whether every element is null; an empty array counts as all null.
     */
    private boolean allNull(String[] array) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the action chosen before the location lookup. Code 1 opens the report-or-call dialog
     * when both support and reporting are offered, and otherwise goes straight to
     * ReportFakeActivity with request 123, whose OK result returns home. Code 2 saves the report
     * for later, code 3 notifies the server and opens the dialer with the support number, and code
     * 4 asks for a callback number.
     */
    private void handlePendingAction() {
        if (pendingAction == 1) {
            if (supportAvailable == 1 && reportingAvailable == 1) {
                showReportingDialog();
            } else {
                // Clears the shared session collections so the reporting screen starts from an
                // empty state; the selected check-in is cleared for the same reason.
                resetSession();
                ApplicationController.getInstance().setSelectedCheckIn(null);
                Intent intent = new Intent(this, ReportFakeActivity.class);
                intent.putExtra("data", productDetails);
                intent.putExtra("result", finalResult);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                startActivityForResult(intent, 123);
            }
        } else if (pendingAction == 2) {
            reportLater();
        } else if (pendingAction == 3) {
            notifyCallNow();
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + AppUtils.getSupportDetails().getPhoneNumber()));
            startActivity(callIntent);
        } else if (pendingAction == 4) {
            showCallDialog();
        }
    }

    /**
     * Gates the location lookup in order: fine location permission (request 2), GPS switched on
     * (settings screen, request 4), then a non-guest user (login screen, request 1990). Each
     * answer comes back to this method and the checks run again from the top. Only a signed-in
     * user with permission and GPS gets coordinates and the address lookup.
     */
    public void requestLocationAndLoad() {
        boolean isGPS = isGpsEnabled();
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
        } else {
            if (!isGPS) {
                boolean isConnected = AppUtils.isNetworkConnected(this);
                if (isConnected) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getResources().getString(R.string.allow_location_access));
                    builder.setPositiveButton(getResources().getString(R.string.ok_caps), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // onActivityResult re-enters the location flow for request 4 whatever
                            // the result code, so the GPS check decides again.
                            startActivityForResult(intent, 4);
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(EducationalResultScreen.this, getString(R.string.permission_required), Toast.LENGTH_SHORT).show();
                        }
                    });
                    builder.show();
                } else {
                    snackbar = SnackbarHelper
                            .make(screenView, getString(R.string.no_internet_connection))
                            .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                            .setActionText(getString(R.string.retry))
                            .show();
                }
            } else {
                // A guest user, flagged "1" in preferences, is sent to sign in first. The
                // verification id and guest user id go along, and an OK result with request 1990
                // re-enters this method.
                if (AppUtils.getPreferenceString(this, "prefs_guest_user").equals("1")) {
                    try {
                        showProgress(false);
                        Intent intent = new Intent(this, LoginFirstStepScreen.class);
                        intent.putExtra("source", "reporting");
                        intent.putExtra("verification_id", verificationId);
                        intent.putExtra("guest_user_id", AppUtils.getPreferenceString(this, "user_id"));
                        startActivityForResult(intent, 1990);
                        overridePendingTransition(R.anim.fade_in, R.anim.bottom_sheet_show);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // Coordinate choice: when the tracker has a location, its latitude and
                    // longitude are used. Otherwise the last known GPS fix is used if the manager
                    // has one, and as a last resort the tracker's values, which may be 0.0.
                    LocationTracker locationTracker = LocationTracker.getInstance(EducationalResultScreen.this);
                    lastLocation = locationTracker.getLocation();
                    if (lastLocation == null) {
                        if (locationManager != null) {
                            lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (lastLocation != null) {
                                latitude = lastLocation.getLatitude();
                                longitude = lastLocation.getLongitude();
                            } else {
                                latitude = locationTracker.getLatitude();
                                longitude = locationTracker.getLongitude();
                            }
                        } else {
                            latitude = locationTracker.getLatitude();
                            longitude = locationTracker.getLongitude();
                        }
                    } else {
                        latitude = locationTracker.getLatitude();
                        longitude = locationTracker.getLongitude();
                    }
                    // Continues the chain: the address lookup, then the web lookup, then
                    // handlePendingAction.
                    loadAddressFromLocation();
                }
            }
        }
    }

    /**
     * Explains why storage access is needed and offers a way to the app settings; used for both a
     * denied and a partly granted request.
     */
    private void showPermissionRationale() {
        AppUtils.showDialogWithListener(this, getResources().getString(R.string.lbl_permissions),
                getResources().getString(R.string.alrt_permission_wirte_permission), AppUtils.createOpenSettingsListener(this));
    }

    /**
     * Tells the server that the user chose to call support now, attaching reverse_geo when
     * available. There is no progress dialog, and the offline snackbar's retry repeats only this
     * notification.
     */
    private void notifyCallNow() {
        if (AppUtils.isNetworkConnected(this)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("verification_id", verificationId);
                if (reverseGeoJson != null && reverseGeoJson.length() > 0) {
                    jsonObject.put("reverse_geo", reverseGeoJson);
                }
                ApiService<AddProductResponse> service = new ApiService<>();
                service.sendRequest(AddProductResponse.class, Request.Method.POST, null, jsonObject,
                        callNowListener(), createApiCallback(), TAG,
                        "/wsapi/reports/callnow?user_id=" + AppUtils.getPreferenceString(this, "user_id")
                                + "&token=" + AppUtils.getPreferenceString(this, "token"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            snackbar = SnackbarHelper.make(screenView, getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry))
                    .setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            notifyCallNow();
                        }
                    })
                    .show();
        }
    }

    /**
     * Each slice's value is its step count as a share of all steps, times 100. With 2 incorrect
     * out of 8 steps the slice is 25.0, and the raw count "2" is stored as the entry label. A
     * single item hides the slice text and values, since one full ring needs no label.
     */
    private void setupChart(int count, float totalCount) {
        ArrayList<com.github.mikephil.charting.data.PieEntry> yVals1 = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // The value strings come from String.valueOf(int) in setupViews, so parseInt accepts
            // them; the division is done in float because totalCount is a float.
            yVals1.add(new com.github.mikephil.charting.data.PieEntry((Integer.parseInt(legendItems.get(i).value) / totalCount) * 100,
                    legendItems.get(i).value));
        }

        com.github.mikephil.charting.data.PieDataSet dataSet = new com.github.mikephil.charting.data.PieDataSet(yVals1, "");
        dataSet.setSliceSpace(0);
        dataSet.setSelectionShift(0);
        dataSet.setValueTextColor(Color.WHITE);
        dataSet.setValueTextSize(11f);
        if (legendItems.size() == 1) {
            chart.setDrawSliceText(false);
            dataSet.setDrawValues(false);
        }
        ArrayList<Integer> colors = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Colours follow legendItems order, so each slice keeps the colour of its category.
            colors.add(getResources().getColor(legendItems.get(i).colorRes));
        }
        colors.add(com.github.mikephil.charting.utils.ColorTemplate.getHoloBlue());

        dataSet.setColors(colors);
        dataSet.setValueLinePart1OffsetPercentage(80f);
        dataSet.setValueLinePart1Length(0.2f);
        dataSet.setValueLinePart2Length(0.4f);
        dataSet.setYValuePosition(com.github.mikephil.charting.data.PieDataSet.ValuePosition.OUTSIDE_SLICE);

        com.github.mikephil.charting.data.PieData data = new com.github.mikephil.charting.data.PieData(dataSet);
        // Replaces numbers with category names. Each call takes the next legend label and wraps,
        // so with three items the calls return labels 0, 1, 2, 0, 1 and so on across redraws. An
        // empty list yields empty labels because the failed lookup is caught.
        data.setValueFormatter(new PercentFormatter() {
            @Override
            public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                // The axis form is blanked, as the pie has no axis text to show.
                return "";
            }

            @Override
            public String getFormattedValue(float value, com.github.mikephil.charting.data.Entry entry, int dataSetIndex, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
                // slice labels are handed out in legend order
                if (legendIndex == legendItems.size()) {
                    legendIndex = 0;
                }
                String val = "";
                try {
                    val = legendItems.get(legendIndex).label;
                } catch (Exception ex) {
                }
                legendIndex++;
                return val;
            }
        });
        data.setValueTextSize(11f);
        data.setValueTextColor(this.getResources().getColor(R.color.app_color_indeterminate));
        data.setValueTypeface(typeface);
        if (legendItems.size() == 1) {
            data.setDrawValues(false);
        }
        chart.setData(data);
        // Clears any highlight left from a previous data set before the redraw.
        chart.highlightValues(null);
        chart.invalidate();
    }

    /**
     * Looks up every view field used later. It must run before setClickListeners and the chart
     * setup in setupViews, which dereference these fields.
     */
    private void bindViews() {
        drawerToggle = (ImageView) findViewById(R.id.drawer_toggle);
        scrollView = findViewById(R.id.scrollView);
        headerCenterText = findViewById(R.id.header_center_image);
        chart = findViewById(R.id.chart);
        reportTv = findViewById(R.id.report_tv);
        supportTv = findViewById(R.id.support_tv);

        callNowIcon = findViewById(R.id.call_now_iv);
        callLaterIcon = findViewById(R.id.call_later_iv);
        reportNowLayout = findViewById(R.id.report_now_ll);
        reportLaterLayout = findViewById(R.id.report_later_ll);

        supportLayout = findViewById(R.id.support_layout);
        reportingLayout = findViewById(R.id.reporting_layout);
        shareLayout = findViewById(R.id.share_layout);

        resultIcon = findViewById(R.id.result_icon);

        genuineOptionsText = findViewById(R.id.genuine_options_text);

        //buttonsLayout
        allButtonsLayout = findViewById(R.id.all_btn_layout);
        skipButtonsLayout = findViewById(R.id.skip_btn_layout);
        redoButtonsLayout = findViewById(R.id.redo_btn_layout);

        skippedVerification = findViewById(R.id.skipped_verification);
        repeatVerification = findViewById(R.id.repeat_verification);
        incorrectVerification = findViewById(R.id.incorrect_verification);
        repeatVerificationSkip = findViewById(R.id.repeat_verification_skipLayout);
        skippedVerificationSkip = findViewById(R.id.skipped_verification_skipLayout);
        repeatVerificationIncorrect = findViewById(R.id.repeat_verification_incorrectLayout);
        incorrectVerificationIncorrect = findViewById(R.id.incorrect_verification_incorrectLayout);

        referenceMsgText = findViewById(R.id.reference_msg_text);
        attributesTable = findViewById(R.id.attributes_table);
        productImage = findViewById(R.id.prod_image);
        productName = findViewById(R.id.prod_name);
    }

    /**
     * Sends the redo, skip, repeat and per-app share views to onClick, where each view id is
     * handled.
     */
    private void setClickListeners() {
        skippedVerification.setOnClickListener(this);
        repeatVerification.setOnClickListener(this);
        incorrectVerification.setOnClickListener(this);
        repeatVerificationSkip.setOnClickListener(this);
        skippedVerificationSkip.setOnClickListener(this);
        repeatVerificationIncorrect.setOnClickListener(this);
        incorrectVerificationIncorrect.setOnClickListener(this);
        findViewById(R.id.share_fb).setOnClickListener(this);
        findViewById(R.id.share_twitter).setOnClickListener(this);
        findViewById(R.id.share_whatsapp).setOnClickListener(this);
        findViewById(R.id.share_instagram).setOnClickListener(this);
    }

    /**
     * Both buttons store their action code and start the location flow, so the report is made only
     * after the address lookup. The prompt names the product's company.
     */
    private void setupReportingButtons() {
        reportNowLayout.setOnClickListener(new View.OnClickListener() {
            //redirection to reporting screen
            @Override
            public void onClick(View view) {
                pendingAction = 1;
                requestLocationAndLoad();
            }
        });

        reportTv.setText(getResources().getString(R.string.ask_to_report) + " " + productDetails.getCompanyName() + "?");
        reportLaterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingAction = 2;
                requestLocationAndLoad();
            }
        });
    }

    /**
     * Reuses the call dialog with only the callback-number section shown. The number field is
     * prefilled from preferences, and the country flag and dialling code come from CountryDao
     * using the stored phone country id.
     */
    private void showCallDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.call_dialog);
        acknowledgeLayout = (RelativeLayout) dialog.findViewById(R.id.acknowlegde_rl);
        callLaterLayout = (RelativeLayout) dialog.findViewById(R.id.call_later_rl);
        callLaterLayout.setVisibility(View.VISIBLE);
        acknowledgeLayout.setVisibility(View.GONE);

        TextView confirmButton = (TextView) dialog.findViewById(R.id.confirm);
        TextView cancelButton = (TextView) dialog.findViewById(R.id.cancel);
        countryImage = (ImageView) dialog.findViewById(R.id.country_img);
        countryCodeTv = (TextView) dialog.findViewById(R.id.country_code);
        mobileNumberEdit = (EditText) dialog.findViewById(R.id.mobile_no_ed);
        CountryDao countryDao = new CountryDao(this);
        phoneCountryIdKey = AppUtils.getPreferenceString(this, "prefs_phone_country_id");
        String image = countryDao.getCountryImageById(phoneCountryIdKey);
        phoneCountryCode = countryDao.getCountryCodeById(phoneCountryIdKey);
        countryCodeTv.setText("+" + phoneCountryCode);
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .placeholder(R.drawable.ic_circular_placeholder)
                .error(R.drawable.ic_circular_placeholder);
        com.bumptech.glide.Glide.with(this)
                .load(image)
                .apply(options)
                .into(countryImage);
        String phoneNumber = AppUtils.getPreferenceString(this, "prefs_phone");
        mobileNumberEdit.setText(phoneNumber);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text length must be 9 to 12 characters: a 10-character entry passes, an
                // 8-character one gets the toast. The number sent is the shown code text plus the
                // entry, for example "+91" followed by the 10 characters.
                if (mobileNumberEdit.getText() != null && mobileNumberEdit.getText().length() > 8 && mobileNumberEdit.getText().length() < 13) {
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.analytics_event_call_later_done));
                    firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_call_later_done), params);
                    clevertapApi.event.push(getResources().getString(R.string.analytics_event_call_later_done));
                    facebookLogger.logEvent(getResources().getString(R.string.analytics_event_call_later_done));
                    String phoneNumber = countryCodeTv.getText().toString() + mobileNumberEdit.getText().toString();
                    dialog.dismiss();
                    requestCallMe(phoneNumber);
                } else {
                    Toast.makeText(EducationalResultScreen.this, getString(R.string.pls_enter_valid_mob_no), Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the acknowledgement section of the same call dialog. OK clears the dynamic infos and
     * the session and restarts at HomeActivity.
     */
    private void showCallMeConfirmation() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.call_dialog);
        acknowledgeLayout = (RelativeLayout) dialog.findViewById(R.id.acknowlegde_rl);
        callLaterLayout = (RelativeLayout) dialog.findViewById(R.id.call_later_rl);
        callLaterLayout.setVisibility(View.GONE);
        acknowledgeLayout.setVisibility(View.VISIBLE);
        TextView okButton = (TextView) dialog.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ApplicationController.getInstance().getDynamicInfos().clear();
                AppUtils.clearSession();
                Intent timelineScrn = new Intent(getApplicationContext(), HomeActivity.class);
                // NEW_TASK with CLEAR_TASK replaces the whole task with HomeActivity, so back
                // cannot return to this result screen.
                timelineScrn.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                timelineScrn.putExtra("extra_string_data", true);

                startActivity(timelineScrn);
                overridePendingTransition(R.anim.animate_none, R.anim.bottom_sheet_hide);
            }
        });
        dialog.show();
    }

    /**
     * Confirms a report saved for later. OK clears the dynamic infos and the session and restarts
     * at HomeActivity, as the other exit paths do.
     */
    private void showSavedDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.general_dialog);
        final TextView titleText = (TextView) dialog.findViewById(R.id.text_title);
        final TextView descText = (TextView) dialog.findViewById(R.id.text_desc);
        TextView okButton = (TextView) dialog.findViewById(R.id.ok);
        titleText.setText(getString(R.string.verification_saved));
        descText.setText(getString(R.string.go_to_history));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ApplicationController.getInstance().getDynamicInfos().clear();
                AppUtils.clearSession();
                Intent timelineScrn = new Intent(getApplicationContext(), HomeActivity.class);
                timelineScrn.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                timelineScrn.putExtra("extra_string_data", true);

                startActivity(timelineScrn);
                overridePendingTransition(R.anim.animate_none, R.anim.bottom_sheet_hide);
            }
        });
        dialog.show();
    }

    /**
     * Lets the user choose between calling support and reporting in the app. Each choice does what
     * handlePendingAction does for codes 3 and 1 and also stores that code. The in-app report
     * again uses request 123, whose OK result returns home.
     */
    private void showReportingDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.reporting_dialog);
        LinearLayout callCustomerCareLayout = (LinearLayout) dialog.findViewById(R.id.call_customer_care_ll);
        LinearLayout reportUsingAppLayout = (LinearLayout) dialog.findViewById(R.id.report_using_app_ll);
        callCustomerCareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = 3;
                notifyCallNow();
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + AppUtils.getSupportDetails().getPhoneNumber()));
                startActivity(callIntent);
                dialog.dismiss();
            }
        });

        reportUsingAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = 1;
                resetSession();
                ApplicationController.getInstance().setSelectedCheckIn(null);
                Intent intent = new Intent(getApplicationContext(), ReportFakeActivity.class);
                intent.putExtra("data", productDetails);
                intent.putExtra("result", finalResult);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                startActivityForResult(intent, 123);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Saves the share card as a full-quality JPEG on external storage, exposes it through
     * FileProvider, and sends it with ACTION_SEND. The text with the link is added only when
     * shareLink is non-empty. Flags 1 to 4 limit the intent to one installed app and show a toast
     * when that app is missing. Flag 5 opens the system chooser, and other values send nothing.
     */
    final void shareResult(final int shareFlag) {
        Date now = new Date();
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

        try {
            // image file on external storage, named after the current date
            String mPath = Environment.getExternalStorageDirectory().toString() + "/" + now + ".jpg";
            View imageView = shareView;
            // Drawing cache is enabled only for the capture and turned off right after it.
            imageView.setDrawingCacheEnabled(true);
            Bitmap bitmap = captureView(imageView);
            imageView.setDrawingCacheEnabled(false);
            File imageFile = new File(mPath);
            // The finally block closes the stream even when compress or flush throws; that
            // exception then reaches the outer catch.
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            try {
                int quality = 100;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
            // The authority is the package name plus ".incidentreporting.common.provider";
            // getUriForFile throws when no provider serves the file, and the outer catch absorbs
            // it.
            Uri screenshotUri = androidx.core.content.FileProvider.getUriForFile(EducationalResultScreen.this,
                    getApplicationContext().getPackageName() + ".incidentreporting.common.provider", imageFile);
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            if (shareLink != null && shareLink.toString().length() > 0) {
                sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.tap_to_chk_genuine) + " " + shareProductName + "\n" + shareLink);
            }
            sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
            sharingIntent.setType("image/*");
            // Lets the receiving app read the content URI without any storage permission of its
            // own.
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            switch (shareFlag) {
                case 1:
                    sharingIntent.setPackage("com.whatsapp");
                    try {
                        startActivity(sharingIntent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(this, getString(R.string.whatsapp_not_installed), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 2:
                    sharingIntent.setPackage("com.facebook.katana");
                    try {
                        startActivity(sharingIntent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(this, getString(R.string.fb_not_installed), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 3:

                    sharingIntent.setPackage("com.instagram.android");
                    try {
                        startActivity(sharingIntent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(this, getString(R.string.insta_not_installed), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 4:
                    sharingIntent.setPackage("com.twitter.android");
                    try {
                        startActivity(sharingIntent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(this, getString(R.string.twitter_not_installed), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 5:
                    try {
                        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.invite_title)));
                    } catch (Exception ex) {
                    }
                default:
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the overall status to the result: 0 is genuine (1), 1 is indeterminate (3), 2 is fake
     * (2). Each case sets the sound, chart offsets, text colour, icon and optional HTML message.
     * Another status leaves finalResult unchanged. The genuine case hides all redo buttons,
     * overriding the layout chosen earlier in setupViews. The result is copied into the
     * calculation bean at the end.
     */
    private void applyResultState(int status) {
        /* finalResult: 1 for genuine
         * 2 for fake
         * 3 for indeterminate */

        String[] nameArray = shareProductName.trim().split(" ");
        // For a check reached from the currency screen, names with more than two words are
        // reordered: "A B C D" becomes "C B note". Shorter names are kept.
        if (ApplicationController.getInstance().getLastScreen() != null && ApplicationController.getInstance().getLastScreen().trim().toLowerCase().equalsIgnoreCase("currency")) {
            if (nameArray != null && nameArray.length > 2) {
                shareProductName = nameArray[2] + " " + nameArray[1] + " note";
            }
        }
        switch (status) {
            case 0:
                mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.genuine_sound);
                mediaPlayer.start();
                chart.setExtraOffsets((int) getResources().getDimension(R.dimen.margin_20),
                        (int) getResources().getDimension(R.dimen.margin_20),
                        (int) getResources().getDimension(R.dimen.margin_20),
                        (int) getResources().getDimension(R.dimen.margin_20));
                referenceMsgText.setTextColor(getResources().getColor(R.color.app_color_genuine));
                resultIcon.setImageResource(R.drawable.ic_result_thumbsup);
                allButtonsLayout.setVisibility(View.GONE);
                skipButtonsLayout.setVisibility(View.GONE);
                redoButtonsLayout.setVisibility(View.GONE);
                if (productDetails.getResultMessageforVerificationSuccess() != null) {
                    genuineOptionsText.setText(Html.fromHtml(productDetails.getResultMessageforVerificationSuccess()));
                }
                finalResult = 1;
                break;
            case 1:
                mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.intermediate_sound);
                mediaPlayer.start();
                // The indeterminate ring gets wider left and top offsets than the other two
                // results.
                chart.setExtraOffsets((int) getResources().getDimension(R.dimen.margin_24),
                        (int) getResources().getDimension(R.dimen.margin_24),
                        (int) getResources().getDimension(R.dimen.margin_20),
                        (int) getResources().getDimension(R.dimen.margin_20));
                referenceMsgText.setTextColor(getResources().getColor(R.color.app_color_indeterminate));
                resultIcon.setImageResource(R.drawable.ic_result_indeterminate);
                if (productDetails.getResultMessageForIndeterminate() != null) {
                    genuineOptionsText.setText(Html.fromHtml(productDetails.getResultMessageForIndeterminate()));
                }
                finalResult = 3;
                break;
            case 2:
                mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.fake_sound);
                mediaPlayer.start();
                chart.setExtraOffsets((int) getResources().getDimension(R.dimen.margin_20),
                        (int) getResources().getDimension(R.dimen.margin_20),
                        (int) getResources().getDimension(R.dimen.margin_20),
                        (int) getResources().getDimension(R.dimen.margin_20));
                referenceMsgText.setTextColor(getResources().getColor(R.color.app_color_fake));
                resultIcon.setImageResource(R.drawable.ic_result_thumbsdown);
                if (productDetails.getResultMessageforVerificationFailure() != null) {
                    genuineOptionsText.setText(Html.fromHtml(productDetails.getResultMessageforVerificationFailure()));
                }
                finalResult = 2;
                break;
        }
        calculation.setFinalResult("" + finalResult);
    }

    /**
     * Fills the share card with the product image, the download prompt and a description built
     * from brand and product names. The layout listener only removes itself on the first layout
     * pass. It ends by starting the link build, so productDetails must be set before this is
     * called.
     */
    private void setupShareView() {
        shareView = findViewById(R.id.share_view);
        descriptionTv = findViewById(R.id.description_tv);
        ImageView productImage = shareView.findViewById(R.id.product_imagev);
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .placeholder(R.drawable.ic_circular_placeholder)
                .error(R.drawable.ic_circular_placeholder);
        com.bumptech.glide.Glide.with(this)
                .load(productDetails.getProductImagePath())
                .apply(options)
                .into(productImage);
        TextView downloadAppTv = (TextView) shareView.findViewById(R.id.download_app_tv);
        TextView tellTheGenuineText = (TextView) shareView.findViewById(R.id.and_tell_genuine_tv);

        downloadAppTv.setText(getResources().getString(R.string.download_app));
        tellTheGenuineText.setText(getResources().getString(R.string.and) + " " + getResources().getString(R.string.tell_the_genuine));

        String description = getString(R.string.share_note_1) + " " + productDetails.getBrandName() + " " + getString(R.string.share_note_2) + "\n" +
                getString(R.string.share_note_3) + " " + productDetails.getProductName() + " " + getResources().getString(R.string.share_note_4);

        descriptionTv.setText(description);
        if (shareView != null) {
            shareView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            // API levels below 16 only offer the older removal method name.
                            if (Build.VERSION.SDK_INT < 16) {
                                //noinspection deprecation
                                shareView.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                            } else {
                                shareView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
        }
        buildDynamicLink();

    }

    @Override
    public void setupViews() {
        // Analytics setup sits in its own try, so a failure there is logged and the screen still
        // builds.
        try {
            crashlytics = com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance();
            facebookLogger = AppEventsLogger.newLogger(this);
            clevertapApi = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(this);
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.setCurrentScreen(this, getResources().getString(R.string.analytics_product_verification_result_title), this.getClass().getName());
            tracker = ((ApplicationController) this.getApplication()).getTracker(ApplicationController.TrackerType.APP_TRACKER);
            tracker.setScreenName(getResources().getString(R.string.analytics_product_verification_result_title));
            tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Clears pendingSteps left by earlier screens.
        ApplicationController.getInstance().pendingSteps.clear();
        screenView = findViewById(R.id.educational_result_screen);
        this.locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        progressDialog = AppUtils.createLoadingDialog(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Step position defaults to 0 when the extra is missing.
            stepPosition = getIntent().getExtras().getInt("extra_int_step_position_key", 0);
            isEducationFlow = getIntent().getBooleanExtra("isEducationalFlow", false);
        }

        bindViews();
        setClickListeners();
        findViewById(R.id.image).setVisibility(View.GONE);
        headerCenterText.setVisibility(View.VISIBLE);
        headerCenterText.setText(getString(R.string.result));
        chart.getDescription().setEnabled(false);
        chart.setDragDecelerationFrictionCoef(0.95f);
        // The same font asset is used for the slice labels here and for the centre text below.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/josefin-sans/JosefinSans-Regular.ttf");

        chart.setCenterTextTypeface(Typeface.createFromAsset(getAssets(), "fonts/josefin-sans/JosefinSans-Regular.ttf"));
        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.WHITE);
        // A 70 percent hole turns the pie into a thin ring.
        chart.setHoleRadius(70f);
        chart.setDrawCenterText(false);
        // -90 degrees is the same starting angle as 270.
        chart.setRotationAngle(-90f);
        chart.setRotationEnabled(true);
        chart.setHighlightPerTapEnabled(false);
        chart.setOnChartValueSelectedListener(this);

        // The slices grow in over 2000 ms with ease-in-out.
        chart.animateY(2000, com.github.mikephil.charting.animation.Easing.EasingOption.EaseInOutQuad);
        com.github.mikephil.charting.components.Legend legend = chart.getLegend();
        legend.setVerticalAlignment(com.github.mikephil.charting.components.Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(com.github.mikephil.charting.components.Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(com.github.mikephil.charting.components.Legend.LegendOrientation.VERTICAL);
        legend.setDrawInside(false);
        // The legend is turned off; categories are named on the slices by the value formatter
        // instead.
        legend.setEnabled(false);

        allVerified = AppUtils.hasIncorrectAnswers();
        allSkipped = AppUtils.hasSkippedSteps();
        // A result opened from the productScan or productDetail screens, or a check with a frame
        // capture step (flag 1), offers no redo or skip buttons at all.
        if ((extras != null && extras.containsKey("exitFrom") &&
                (getIntent().getExtras().getString("exitFrom").equals("productScan") ||
                        getIntent().getExtras().getString("exitFrom").equals("productDetail"))) ||
                ApplicationController.getInstance().getFrameCaptureStepFlag() == 1) {
            allButtonsLayout.setVisibility(View.GONE);
            skipButtonsLayout.setVisibility(View.GONE);
            redoButtonsLayout.setVisibility(View.GONE);
        } else if (!allVerified || !allSkipped) {
            if (allVerified) {
                allButtonsLayout.setVisibility(View.GONE);
                skipButtonsLayout.setVisibility(View.GONE);
                redoButtonsLayout.setVisibility(View.VISIBLE);
            } else {
                allButtonsLayout.setVisibility(View.GONE);
                skipButtonsLayout.setVisibility(View.VISIBLE);
                redoButtonsLayout.setVisibility(View.GONE);
            }
        } else {
            allButtonsLayout.setVisibility(View.VISIBLE);
            skipButtonsLayout.setVisibility(View.GONE);
            redoButtonsLayout.setVisibility(View.GONE);
        }
        shareButton = findViewById(R.id.shareImage);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(this);
        drawerToggle.setImageResource(R.drawable.ic_cancel_white);
        // The calculation, step details and product details must be loaded here, before
        // setupShareView and applyResultState read them.
        calculation = ApplicationController.getInstance().getStepsCalculation();
        stepDetailsResponse = ApplicationController.getInstance().getStepDetails();
        productDetails = stepDetailsResponse.getProductDetails();
        shareProductName = productDetails.getProductName();
        setupShareView();
        // The close button clears the session and restarts at HomeActivity, the same way as the
        // back button.
        drawerToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationController.getInstance().getDynamicInfos().clear();
                AppUtils.clearSession();
                Intent timelineScrn = new Intent(getApplicationContext(), HomeActivity.class);
                timelineScrn.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                timelineScrn.putExtra("extra_string_data", true);

                startActivity(timelineScrn);
                overridePendingTransition(R.anim.animate_none, R.anim.bottom_sheet_hide);
            }
        });
        // applyResultState sets finalResult, which the panel choice, reference message and
        // attribute table below all depend on, so it must come first.
        int status = AppUtils.getOverallStatus();
        applyResultState(status);
        StepDetailsResponse response = ApplicationController.getInstance().getStepDetails();
        // The total step count is the chart denominator, so the slice values add up to 100 only
        // when every step is correct, skipped or incorrect.
        int extraCount = response.getStepDetailsResult().size();
        calculation.setCountryId(AppUtils.getPreferenceString(this, "prefs_region_country_id"));
        final int correctCount = AppUtils.countCorrectSteps();
        int skippedCount = AppUtils.countSkippedSteps();
        int wrongCount = AppUtils.countIncorrectSteps();

        // With 2 incorrect, 0 skipped and 6 correct, only two items are added, incorrect then
        // correct, and the chart gets two slices.
        if (wrongCount != 0)
            legendItems.add(new LegendItem(R.color.app_color_fake, String.valueOf(wrongCount), getString(R.string.incorrect)));
        if (skippedCount != 0)
            legendItems.add(new LegendItem(R.color.app_color_indeterminate, String.valueOf(skippedCount), getString(R.string.skipped)));
        if (correctCount != 0)
            legendItems.add(new LegendItem(R.color.app_color_genuine, String.valueOf(correctCount), getString(R.string.correct)));

        chart.setUsePercentValues(false);
        setupChart(legendItems.size(), extraCount);
        if (calculation != null) {
            // Runs the score calculation asynchronously. Its callback stores the score and then
            // submits, so submission waits for the score.
            new ScoreCalculationTask(this, calculation, new ScoreCalculationTask.ScoreCallback() {
                @Override
                public void onScoreCalculated(int score) {
                    finalScore = score;
                    calculation.setFinalScore("" + score);
                    submitResult();
                }
            }, false).execute();
        }
        // Logs the click, then sets action 3 so that after the location lookup the server is
        // notified and the dialer opens.
        callNowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.analytics_event_call_now_clicked));
                firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_call_now_clicked), params);
                clevertapApi.event.push(getResources().getString(R.string.analytics_event_call_now_clicked));
                facebookLogger.logEvent(getResources().getString(R.string.analytics_event_call_now_clicked));

                pendingAction = 3;
                requestLocationAndLoad();
            }
        });

        // Logs the click with the verification id, then sets action 4 so that the callback-number
        // dialog opens after the location lookup.
        callLaterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.analytics_event_call_later_clicked));
                params.putString("verification_id", verificationId);
                firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_call_later_clicked), params);
                HashMap<String, Object> callLaterProps = new HashMap<>();
                callLaterProps.put("verification_id", verificationId);
                clevertapApi.event.push(getResources().getString(R.string.analytics_event_call_later_clicked), callLaterProps);
                facebookLogger.logEvent(getResources().getString(R.string.analytics_event_call_later_clicked), params);

                pendingAction = 4;
                requestLocationAndLoad();
            }
        });

        // Both values are strings in the product details and are parsed as integers.
        supportAvailable = Integer.parseInt(response.getProductDetails().getSupport_available());
        reportingAvailable = Integer.parseInt(response.getProductDetails().getReporting_available());
        // First match wins. A non-genuine result with reporting, or a genuine one with genuine
        // reporting enabled, shows the reporting panel. A non-genuine result with only support
        // shows the support panel and its toll-free number. Anything else shows the share panel. A
        // fake result with both flags at 1 gets the reporting panel, and the support flag still
        // enables the choice dialog later.
        if (finalResult != 1 && reportingAvailable == 1) {
            reportingLayout.setVisibility(View.VISIBLE);
            supportLayout.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
            setupReportingButtons();
        } else if (finalResult == 1 && productDetails.getIsGenuineReportingEnabled() == 1) {
            reportingLayout.setVisibility(View.VISIBLE);
            supportLayout.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
            setupReportingButtons();
        } else if (finalResult != 1 && supportAvailable == 1) {
            reportingLayout.setVisibility(View.GONE);
            supportLayout.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.GONE);
            supportDetails = AppUtils.getSupportDetails();
            if (supportDetails.getPhoneNumber() != null) {
                AppUtils.setTextSafely((TextView) findViewById(R.id.toll_free_tv), getString(R.string.toll_free_number) + " " + supportDetails.getPhoneNumber());
            }
            supportTv.setText(getResources().getString(R.string.ask_to_report) + " " + productDetails.getCompanyName() + "?");
            supportTv.setText(getResources().getString(R.string.ask_to_report) + " " + productDetails.getCompanyName() + "?");
        } else {
            reportingLayout.setVisibility(View.GONE);
            supportLayout.setVisibility(View.GONE);
            shareLayout.setVisibility(View.VISIBLE);
        }
        if (AppUtils.getVerificationResultId() != null) {
            verificationId = AppUtils.getVerificationResultId();
        }

        // Reference messages are shown only for a fake or indeterminate result.
        if (finalResult != 1) {
            if (AppUtils.stepReferenceMessages != null && !allNull(AppUtils.stepReferenceMessages)) {
                int k = 0;
                String referenceMessage = null;
                String scenarioText = null;
                // After the loop, referenceMessage holds the last non-null stepReferenceMessages
                // entry. scenarioText holds the last non-null stepScenarios entry at a position where
                // stepReferenceMessages is non-null. stepScenarios is indexed in step with
                // stepReferenceMessages, so it must be at least as long.
                while (k < AppUtils.stepReferenceMessages.length) {
                    if (AppUtils.stepReferenceMessages[k] != null) {
                        referenceMessage = AppUtils.stepReferenceMessages[k];
                        if (AppUtils.stepScenarios[k] != null)
                            scenarioText = AppUtils.stepScenarios[k];
                    }
                    k++;
                    // The text and fields are rewritten on every pass, but allNull guarantees at
                    // least one non-null entry, so after the loop they hold the last non-null
                    // message.
                    referenceMsgText.setVisibility(View.VISIBLE);
                    referenceMsgText.setText(String.format("%s %s", getString(R.string.ref_msg), referenceMessage));
                    referenceMsg = referenceMessage;
                    scenario = scenarioText;
                }
            } else {
                // Without answer entries, the reference comes from getReferenceMessage() and the
                // text is hidden when that is empty. scenario is only set when getScenario() is
                // non-empty.
                if (AppUtils.getReferenceMessage() != null && AppUtils.getReferenceMessage().length() > 0) {
                    referenceMsgText.setVisibility(View.VISIBLE);
                    referenceMsgText.setText(String.format("%s %s", getString(R.string.ref_msg), AppUtils.getReferenceMessage()));
                    referenceMsg = AppUtils.getReferenceMessage();
                } else {
                    referenceMsgText.setVisibility(View.GONE);
                }
                if (AppUtils.getScenario() != null && AppUtils.getScenario().length() > 0) {
                    scenario = AppUtils.getScenario();
                }
            }
        }
        // Runs last, after finalResult is known.
        populateAttributeTable();
    }

    /**
     * Shows the attribute table only for a genuine result with at least one dynamic info, adding
     * one inflated row per info. Rows are appended without clearing earlier ones.
     */
    public void populateAttributeTable() {
        ArrayList<CommonScanResponse.DynamicInfo> infos = ApplicationController.getInstance().getDynamicInfos();
        if (finalResult == 1 && infos != null && infos.size() > 0) {
            findViewById(R.id.table_layout).setVisibility(View.VISIBLE);
            productName.setText(productDetails.getProductName());

            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                    .placeholder(R.drawable.ic_circular_placeholder)
                    .error(R.drawable.ic_circular_placeholder);
            com.bumptech.glide.Glide.with(this)
                    .load(productDetails.getProductThumbnail())
                    .apply(options)
                    .into(productImage);

            for (int i = 0; i < infos.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.attributes_table_row, null, false);

                TextView tvAttributeName = (TextView) view.findViewById(R.id.attr_name);
                TextView tvAttributeValue = (TextView) view.findViewById(R.id.attr_value);

                tvAttributeName.setText(infos.get(i).getAttrName());
                tvAttributeValue.setText(infos.get(i).getAttrValue());

                attributesTable.addView(view);
            }
        } else {
            findViewById(R.id.table_layout).setVisibility(View.GONE);
        }


    }

    /**
     * Tap highlighting is disabled on the chart, so selection events need no handling.
     */
    @Override
    public void onValueSelected(com.github.mikephil.charting.data.Entry e, com.github.mikephil.charting.highlight.Highlight h) {
    }
    /**
     * Guarded because the dialog is created in setupViews and may not exist yet.
     */
    @Override
    public void showProgress(boolean show) {
        if (progressDialog != null) {
            if (show) {
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        }
    }
    @Override
    public void onNothingSelected() {
    }

    /**
     * Request 123 with OK (report finished) clears the session and returns home. Request 1990 with
     * OK (sign-in finished) runs the location flow again. Request 4 (returning from location
     * settings) runs it again whatever the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (((requestCode == 123) && (resultCode == RESULT_OK)) || ((requestCode == 1990) && (resultCode == RESULT_OK))) {
            if (requestCode == 1990) {
                requestLocationAndLoad();
            } else {
                ApplicationController.getInstance().getDynamicInfos().clear();
                AppUtils.clearSession();
                Intent timelineScrn = new Intent(getApplicationContext(), HomeActivity.class);
                timelineScrn.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                timelineScrn.putExtra("extra_string_data", true);
                startActivity(timelineScrn);
                overridePendingTransition(R.anim.animate_none, R.anim.bottom_sheet_hide);
            }
        } else if (requestCode == 2) {
            if (resultCode != RESULT_OK) {
                Toast.makeText(this, getString(R.string.permission_required), Toast.LENGTH_SHORT).show();
            } else {
                requestLocationAndLoad();
            }
        } else if (requestCode == 4) {
            requestLocationAndLoad();
        }
    }
    /**
     * Leaves through HomeActivity with the session cleared instead of going back to the check
     * steps.
     */
    @Override
    public void onBackPressed() {
        if (exitOnBack) {
            ApplicationController.getInstance().getDynamicInfos().clear();
            AppUtils.clearSession();
            Intent timelineScrn = new Intent(getApplicationContext(), HomeActivity.class);
            timelineScrn.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            timelineScrn.putExtra("extra_string_data", true);
            startActivity(timelineScrn);
            overridePendingTransition(R.anim.animate_none, R.anim.bottom_sheet_hide);
        }
    }

    /**
     * Redo incorrect and complete skipped both restart at step 0 as a partial redo, with the flag
     * pairs (false, true) and (true, false). A full repeat clears every answer first. Each path
     * finishes this screen. The share buttons map to flags 1 to 5 for shareResult.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.incorrect_verification_incorrectLayout:
            case R.id.incorrect_verification: {
                ApplicationController.getInstance().getStepDetails();
                ApplicationController.getInstance().sessionFlag = 0;
                ApplicationController.getInstance().partialRedo = true;
                // When no incorrect answers remain, only a toast is shown and the screen stays.
                if (!AppUtils.hasIncorrectAnswers()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.already_verified_all_features), Toast.LENGTH_LONG).show();
                } else {
                    // Analytics failures, such as a non-numeric score, are caught so the redo
                    // still happens.
                    try {
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.analytics_event_redo_incorrect_chk));
                        params.putString("product_id", calculation.getProductId());
                        params.putString("result", calculation.getFinalResult());
                        params.putInt("weight", Integer.parseInt(calculation.getFinalScore()));
                        firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_redo_incorrect_chk), params);
                        HashMap<String, Object> incompleteAction = new HashMap<>();
                        incompleteAction.put("product_id", Integer.parseInt(calculation.getProductId()));
                        incompleteAction.put("result", Integer.parseInt(calculation.getFinalResult()));
                        incompleteAction.put("weight", Integer.parseInt(calculation.getFinalScore()));
                        clevertapApi.event.push(getResources().getString(R.string.analytics_event_redo_incorrect_chk), incompleteAction);
                        facebookLogger.logEvent(getResources().getString(R.string.analytics_event_redo_incorrect_chk), params);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    AppUtils.navigateToStep(this, 0, true, false, true);
                    finish();
                }
                break;
            }
            case R.id.skipped_verification_skipLayout:
            case R.id.skipped_verification: {
                ApplicationController.getInstance().partialRedo = true;
                ApplicationController.getInstance().sessionFlag = 0;
                // When no skipped steps remain, only a toast is shown and the screen stays.
                if (AppUtils.hasSkippedSteps()) {
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.analytics_event_complete_skipped_chk));
                    params.putString("product_id", calculation.getProductId());
                    params.putString("result", calculation.getFinalResult());
                    params.putInt("weight", Integer.parseInt(calculation.getFinalScore()));
                    firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_complete_skipped_chk), params);
                    HashMap<String, Object> incompleteAction = new HashMap<>();
                    incompleteAction.put("product_id", Integer.parseInt(calculation.getProductId()));
                    incompleteAction.put("result", calculation.getFinalResult());
                    incompleteAction.put("weight", Integer.parseInt(calculation.getFinalScore()));
                    clevertapApi.event.push(getResources().getString(R.string.analytics_event_complete_skipped_chk), incompleteAction);
                    facebookLogger.logEvent(getResources().getString(R.string.analytics_event_complete_skipped_chk), params);
                    AppUtils.navigateToStep(this, 0, true, true, false);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.already_verified_all_features), Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.repeat_verification_incorrectLayout:
            case R.id.repeat_verification_skipLayout:
            case R.id.repeat_verification: {
                try {
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.analytics_event_redo_verification));
                    params.putString("product_id", calculation.getProductId());
                    params.putString("result", calculation.getFinalResult());
                    params.putInt("weight", Integer.parseInt(calculation.getFinalScore()));
                    firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_redo_verification), params);
                    HashMap<String, Object> restartAction = new HashMap<>();
                    restartAction.put("product_id", calculation.getProductId());
                    restartAction.put("result", calculation.getFinalResult());
                    restartAction.put("weight", Integer.parseInt(calculation.getFinalScore()));
                    clevertapApi.event.push(getResources().getString(R.string.analytics_event_redo_verification), restartAction);
                    facebookLogger.logEvent(getResources().getString(R.string.analytics_event_redo_verification), params);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                calculation.getAnswerList().clear();
                ApplicationController.getInstance().sessionFlag = 0;
                ApplicationController.getInstance().partialRedo = false;
                StepDetailsResponse stepDetails = ApplicationController.getInstance().getStepDetails();
                // The copy is shallow, so resetting each step changes the shared step details that
                // the step screens read.
                ArrayList<StepDetailsResult> stepList = new ArrayList<>(stepDetails.getStepDetailsResult());
                for (StepDetailsResult step : stepList) {
                    step.setQuestionsArrayResult(null);
                    step.setIncorrectlyAnswered(false);
                    step.setSkipped(true);
                }
                AppUtils.navigateToStep(this, 0, true, false, false);
                finish();
                break;
            }
            // Only the chooser button checks shareDisabled; the per-app buttons share directly.
            case R.id.shareImage: {
                if (!shareDisabled) {
                    shareResultToApps(5);
                }
                break;
            }
            case R.id.share_fb: {
                shareResultToApps(2);
                break;
            }

            case R.id.share_twitter: {
                shareResultToApps(4);
                break;
            }

            case R.id.share_whatsapp: {
                shareResultToApps(1);
                break;
            }
            case R.id.share_instagram: {
                shareResultToApps(3);
                break;
            }
            default: {
            }
        }
    }

    /**
     * Frees the sound player, stops the geocode request queue and removes this listener from the
     * location manager.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
        locationManager.removeUpdates(this);
    }

    /**
     * A new fix replaces the coordinates and reruns the address lookup, which ends in
     * handlePendingAction with whatever action is stored.
     */
    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        latitude = location.getLatitude();
        longitude = lastLocation.getLongitude();
        loadAddressFromLocation();
    }

    /**
     * Pairs with onResume, which starts a new tracker each time the screen returns.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (locationTracker != null) {
            locationTracker.stopUsingGps();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    /**
     * Request 2 (location) reruns the location flow when granted and shows a toast otherwise. The
     * storage request goes through PermissionUtils, which reports back to the three permission
     * callbacks below.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestLocationAndLoad();
                } else {
                    Toast.makeText(this, getString(R.string.permission_required), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case STORAGE_PERMISSION_CODE:
                PermissionUtils.onPermissionsResult(this, requestCode, permissions, grantResults, this);
                break;
        }
    }

    /**
     * Re-enables the chooser share and restarts the location tracker stopped in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        shareDisabled = Boolean.FALSE;
        locationTracker = AppUtils.startLocationTracker(this, true);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * If super.onStop throws, the exception is logged and the call is made once more; a second
     * failure propagates.
     */
    @Override
    protected void onStop() {
        try {
            super.onStop();
        } catch (Exception ex) {
            Log.w(TAG, "onStop()", ex);
            super.onStop();
        }
    }

    /**
     * Resets the offline flag and empties the shared ApplicationController collections before the
     * reporting screen opens.
     */
    public void resetSession() {
        ApplicationController.getInstance().isOffline = Boolean.FALSE;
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
     * Logs the share to the analytics loggers, remembers the target, and checks storage
     * permission. When it is already held, DelayedShare is posted to get the link first. Otherwise
     * onPermissionGranted later calls shareResult directly, sharing with whatever link exists at
     * that moment.
     */
    void shareResultToApps(int shareFlag) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.analytics_event_result_share));
        params.putString("product_id", calculation.getProductId());
        params.putString("result", calculation.getFinalResult());
        params.putInt("weight", Integer.parseInt(calculation.getFinalScore()));
        firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_result_share), params);
        HashMap<String, Object> sharingAction = new HashMap<>();
        sharingAction.put("product_id", calculation.getProductId());
        sharingAction.put("result", calculation.getFinalResult());
        sharingAction.put("weight", Integer.parseInt(calculation.getFinalScore()));
        clevertapApi.event.push(getResources().getString(R.string.analytics_event_result_share), sharingAction);
        facebookLogger.logEvent(getResources().getString(R.string.analytics_event_result_share), params);
        sharePlatform = shareFlag;
        if (hasStoragePermission()) {
            handler.postDelayed(new DelayedShare(this, sharePlatform), 0);
        }
    }

    /**
     * For each option group, takes the index of the first checked view: 0, 1 or 2 become codes 2,
     * 3 or 4, and no checked view or a later index becomes 1. With only the second follow option
     * checked, canFollowInstructions becomes 3.
     */
    public void readSelectedOptions() {
        // 5 stands for "no option checked"
        int followIndex = 5;
        for (int i = 0; i < followOptions.size(); i++) {
            if (followOptions.get(i).isChecked()) {
                followIndex = i;
                break;
            }
        }
        switch (followIndex) {
            case 0:
                canFollowInstructions = 2;
                break;
            case 1:
                canFollowInstructions = 3;
                break;
            case 2:
                canFollowInstructions = 4;
                break;
            default:
                canFollowInstructions = 1;
                break;
        }

        int genuineIndex = 5;
        for (int i = 0; i < genuineOptions.size(); i++) {
            if (genuineOptions.get(i).isChecked()) {
                genuineIndex = i;
                break;
            }
        }
        switch (genuineIndex) {
            case 0:
                isProductGenuine = 2;
                break;
            case 1:
                isProductGenuine = 3;
                break;
            case 2:
                isProductGenuine = 4;
                break;
            default:
                isProductGenuine = 1;
        }

        int accurateIndex = 5;
        for (int i = 0; i < accurateOptions.size(); i++) {
            if (accurateOptions.get(i).isChecked()) {
                accurateIndex = i;
                break;
            }
        }
        switch (accurateIndex) {
            case 0:
                isResultAccurate = 2;
                break;
            case 1:
                isResultAccurate = 3;
                break;
            case 2:
                isResultAccurate = 4;
                break;
            default:
                isResultAccurate = 1;
        }
    }

    /**
     * A partial grant gets the same explanation as a full denial, since both storage permissions
     * are needed.
     */
    @Override
    public void onPartialPermissionGrant(int requestCode, Object[] grantedPermissions) {
        if (requestCode == STORAGE_PERMISSION_CODE) {
            showPermissionRationale();
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        if (requestCode == STORAGE_PERMISSION_CODE) {
            showPermissionRationale();
        }
    }

    /**
     * Completes the share that shareResultToApps was waiting on, using the remembered target.
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        if (requestCode == STORAGE_PERMISSION_CODE) {
            shareResult(sharePlatform);
        }
    }

    /**
     * One chart category: colour resource id, the step count as a decimal string parsed in
     * setupChart, and the label drawn on its slice.
     */
    class LegendItem {
        int colorRes;
        String value;
        String label;

        public LegendItem(int color, String val, String label) {
            this.colorRes = color;
            this.value = val;
            this.label = label;
        }
    }

}
