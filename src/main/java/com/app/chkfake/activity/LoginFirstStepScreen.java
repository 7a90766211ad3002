/*
 * Runs the first login step. The user types a mobile number or an email and picks a dial code, and
 * the screen asks the server whether that account exists. It then finishes with a saved session,
 * opens the password screen or opens OTP verification. The text watcher shows or hides the country
 * code row, and submitLogin reads that visibility to choose between the phone and email query.
 * Every non-null login response and the guest button first post a terms acceptance, and the terms
 * listener starts the guest login when the guest flag is set. Child screens report back through
 * request code 1990.
 */
package com.app.chkfake.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.bumptech.glide.request.RequestOptions;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.beans.countrybean.CountryResponse;
import com.app.chkfake.beans.forgotpasswordbean.ForgotPasswordResponse;
import com.app.chkfake.beans.loginbean.GuestLoginResponse;
import com.app.chkfake.beans.loginbean.LoginResponse;
import com.app.chkfake.beans.loginbean.LoginResult;
import com.app.chkfake.customUi.CustomEditText;
import com.app.chkfake.database.CountryDao;
import com.app.chkfake.fragments.CountryDialogFragment;
import com.app.chkfake.listeners.ResponseCallback;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.GuestLoginRequester;
import com.app.chkfake.utils.LocationTracker;
import com.app.chkfake.utils.SnackbarHelper;
import com.app.chkfake.utils.TermsConditionsManager;
import com.app.chkfake.utils.validation.FormValidator;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.traceology.delarue.R;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Besides clicks and country picks, it registers itself with SocialLoginActivity through
 * setLoginListener, so social sign-in parameters arrive in onResponse and go through the same
 * submitLogin path as the typed login.
 */
public class LoginFirstStepScreen extends SocialLoginActivity implements View.OnClickListener,
        CountryDialogFragment.OnCountrySelectedListener, ResponseCallback {

    Button fbButton;
    Button gPlusButton;
    LinearLayout parentLayout;
    LinearLayout countryCodeLayout;
    TextView countryCodeText;
    ImageView country_img_placeholder_R;
    /**
     * The entry panel and the initial login panel are toggled so that only one is visible.
     * onBackPressed, the back button and onActivityResult all switch back to the initial panel.
     */
    private RelativeLayout enterDetailsLayout;
    private LinearLayout loginScreenLayout;
    /**
     * A single field holds either a phone number or an email. The text watcher and the next button
     * tell them apart with Patterns.PHONE and Patterns.EMAIL_ADDRESS.
     */
    private CustomEditText mobileOrEmailEdit;
    ImageView nextButtonImage;
    TextView tellGenuineText;
    Button backButton;

    private LocationTracker locationTracker;
    private FormValidator formValidator;
    /**
     * Used as the request tag for the login ApiService call and handed to TermsConditionsManager.
     */
    String screenName = LoginFirstStepScreen.class.getName();
    /**
     * Stays null until the SIM or network lookup in onCreate finds a country, or the picker sets
     * one. While it is empty, the next button refuses to submit and shows the country_required
     * message, even for an email.
     */
    private String phoneCode = null;
    /**
     * Keeps its initial value when the country lookup finds no row. It is added to social params,
     * forwarded to the next screens and saved as both country ids on a guest login.
     */
    private String countryId = "99";
    /**
     * Set to 1 by the guest button so the terms response listener knows to continue into the guest
     * login. That listener resets it to 0 before acting.
     */
    private int continueAsGuest;

    private TermsConditionsManager termsConditionsManager;

    Boolean isHome = false;
    /**
     * Extras from the launching intent. When non-empty, they are forwarded to the password and OTP
     * screens. For social sign-in they are also appended to the request URL.
     */
    private String source = null;
    private String verificationId = null;
    private String guestUserId = null;

    /**
     * Set to 1 whenever the keyboard is opened on the input field and to 0 whenever it is hidden
     * or a login is submitted.
     */
    private int enterDetailsActive = 0;
    /**
     * Derived in submitLogin from the country code row: 0 when the row is visible (phone), 1 when
     * it is hidden (email). A value of 1 is forwarded as the login_via_email extra.
     */
    private int loginViaEmail;
    private String hashKey = "";

    /**
     * Reads the tracker's coordinates and stores AppUtils.getCountryName's result in hashKey. It
     * needs onResume to have created locationTracker first. Otherwise the NullPointerException is
     * caught and printed, and hashKey keeps its previous value.
     */
    Runnable hashKeyTask = new Runnable() {
        @Override
        public void run() {

            try {
                hashKey = AppUtils.getCountryName(LoginFirstStepScreen.this,
                        locationTracker.getLatitude(), locationTracker.getLongitude());
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }
    };


    /**
     * The whole setup runs inside one try block, so an exception at any step prints its trace and
     * skips the remaining steps. Views are bound only after setContentView, and listeners are
     * attached only after binding, because every later step dereferences the bound fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The analytics fields are inherited. They must be assigned here, before any click or
        // response handler below pushes events through them.
        try {
            // Initialize Crashlytics
            crashlytics = FirebaseCrashlytics.getInstance();

            // Initialize Facebook logger.
            appEventsLogger = com.facebook.appevents.AppEventsLogger.newLogger(this);

            // Initialize CleverTap SDK.
            cleverTapApi = CleverTapAPI.getDefaultInstance(this);

            // Initialize Firebase logger.
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            // Records this screen's name for Firebase and logs the register-screen event once per
            // creation.
            firebaseAnalytics.setCurrentScreen(LoginFirstStepScreen.this,
                    getResources().getString(R.string.analytics_login_first_step_activity_title),
                    LoginFirstStepScreen.class.getName());
            firebaseAnalytics.logEvent(getString(R.string.analytics_event_register_screen), new Bundle());

            setContentView(R.layout.activity_dummy_login);

            // bind views
            bindViews();

            // add listeners to the  views
            setClickListeners();

            // Without this registration, the base class would have no listener to deliver social
            // sign-in results to onResponse.
            super.setLoginListener(this);

            // The validator is used only by the retry action of the offline snackbar in
            // submitLogin.
            formValidator = new FormValidator(this);

            isHome = getIntent().getBooleanExtra("isHome", false);

            source = getIntent().getStringExtra("source");
            verificationId = getIntent().getStringExtra("verification_id");
            guestUserId = getIntent().getStringExtra("guest_user_id");

            // The manager supplies the terms URL for both terms views and is later handed to
            // GuestLoginRequester.
            termsConditionsManager = new TermsConditionsManager(this, screenName);
            findViewById(R.id.t_and_c_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openUrl(LoginFirstStepScreen.this, termsConditionsManager.getTermsUrl());
                }
            });

            findViewById(R.id.btn_tnc).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openUrl(LoginFirstStepScreen.this, termsConditionsManager.getTermsUrl());
                }
            });

            // A non-empty source extra means another flow opened this screen, so the guest option
            // is hidden and a cancel icon that simply finishes is shown. Without a source, the
            // guest option is shown and the cancel icon is hidden.
            if (source != null && source.length() > 0) {
                findViewById(R.id.guest_layout).setVisibility(View.GONE);
                findViewById(R.id.cancel_img).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.guest_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.cancel_img).setVisibility(View.GONE);
            }
            // Hide social media login button and text view
            findViewById(R.id.social_login_rel_layout).setVisibility(View.INVISIBLE);
            findViewById(R.id.social_media_tv).setVisibility(View.INVISIBLE);

            // The country is found by network ISO first, then SIM ISO, then the fixed fallback.
            // For example, a network value of "" and a SIM value of "in" give "IN". The network
            // value is passed on as returned, while only the SIM value is uppercased.
            TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(
                    Context.TELEPHONY_SERVICE));
            String countryISO = telephonyManager.getNetworkCountryIso();

            if (countryISO.equalsIgnoreCase("")) {
                countryISO = telephonyManager.getSimCountryIso().toUpperCase();
            }
            if (countryISO == null || countryISO.equalsIgnoreCase("")) {
                countryISO = "IN";
            }
            // Only the first matching row is used. It sets countryId, phoneCode, the dial code
            // label and the flag. With no match, countryId keeps its initial value and phoneCode
            // stays null.
            CountryDao countryDao = new CountryDao(this);
            List cycleList = countryDao.searchByShortForm(countryISO);
            if (cycleList.size() != 0) {
                CountryResponse.ResultEntity resultEntity = (CountryResponse.ResultEntity) cycleList.get(0);
                if (resultEntity != null) {
                    countryId = resultEntity.getCountryId() + "";
                    phoneCode = resultEntity.getPhonecode();
                    countryCodeText.setText(resultEntity.getPhonecode());

                    // The placeholder drawable is shown both while the flag icon loads and if
                    // loading fails.
                    RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_circular_placeholder)
                            .error(R.drawable.ic_circular_placeholder);
                    com.bumptech.glide.Glide.with(this).load(resultEntity.getIconPath()).apply(options).into(country_img_placeholder_R);
                }
            }

            // Done or Enter only hides the keyboard and consumes the event. Submitting happens
            // only through the next button.
            mobileOrEmailEdit.setOnEditorActionListener(
                    new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId,
                                                      KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == KeyEvent.KEYCODE_ENTER) {
                                enterDetailsActive = 0;
                                AppUtils.hideKeyboardForView(LoginFirstStepScreen.this, mobileOrEmailEdit);
                                return true;
                            }
                            return false;
                        }
                    });

            // Touching the background clears the field's error. Returning false lets the touch
            // continue to other handlers.
            parentLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    mobileOrEmailEdit.setError(null);
                    return false;
                }
            });

            mobileOrEmailEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (mobileOrEmailEdit.getText() != null &&
                            mobileOrEmailEdit.getText().toString().length() > 0) {
                        if (Patterns.PHONE.matcher(mobileOrEmailEdit.getText()).matches()) {
                            countryCodeLayout.setVisibility(View.VISIBLE);
                        } else {
                            countryCodeLayout.setVisibility(View.GONE);
                        }
                        nextButtonImage.setImageResource(R.drawable.ic_submitbtn_active_bsec);
                    } else {
                        countryCodeLayout.setVisibility(View.GONE);
                        nextButtonImage.setImageResource(R.drawable.ic_submitbtn_inactive);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs with onResume, which creates a fresh tracker on every resume, so GPS use stops
     * whenever the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (locationTracker != null) {
            locationTracker.stopUsingGps();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Creates a new tracker on every resume and passes the application's debug flag.
        locationTracker = AppUtils.startLocationTracker(this, ApplicationController.getInstance().isDebug);
    }

    /**
     * Must run after setContentView. Each cast assumes the layout's view type for that id.
     */
    private void bindViews() {
        enterDetailsLayout = (RelativeLayout) findViewById(R.id.login_details_layout);
        loginScreenLayout = (LinearLayout) findViewById(R.id.login_screen_layout);
        fbButton = (Button) findViewById(R.id.fb);
        gPlusButton = (Button) findViewById(R.id.g_plus);
        parentLayout = (LinearLayout) findViewById(R.id.parent);
        countryCodeLayout = (LinearLayout) findViewById(R.id.country_code_layout);
        countryCodeText = (TextView) findViewById(R.id.country_code_ed);
        nextButtonImage = (ImageView) findViewById(R.id.next);
        country_img_placeholder_R = (ImageView) findViewById(R.id.country_img);
        mobileOrEmailEdit = (CustomEditText) findViewById(R.id.mobile_or_email_ed);
        backButton = (Button) findViewById(R.id.btn_back_from_enter_details);
        tellGenuineText = (TextView) findViewById(R.id.tell_the_genuine_tv);
    }

    /**
     * Every click is routed to the onClick switch. The cancel, guest and enter-details views are
     * looked up by id here instead of being kept in fields.
     */
    private void setClickListeners() {
        fbButton.setOnClickListener(this);
        gPlusButton.setOnClickListener(this);
        nextButtonImage.setOnClickListener(this);
        countryCodeLayout.setOnClickListener(this);
        countryCodeText.setOnClickListener(this);
        backButton.setOnClickListener(this);

        findViewById(R.id.cancel_img).setOnClickListener(this);
        findViewById(R.id.guest_user_tv).setOnClickListener(this);
        findViewById(R.id.enter_num_or_mail_ll).setOnClickListener(this);
    }

    /**
     * Entry point for social sign-in results. country_id is added to the social params. If put
     * throws, the trace is printed and the request is still sent without it.
     */
    @Override
    public void onResponse(JSONObject params, String loginType) {
        try {
            params.put("country_id", countryId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        submitLogin(params, loginType);
    }

    /**
     * Make login request to the server.
     * <p/>
     * <p/>
     * This function is used for both social media login and normal login.
     * </p>
     * <p/>
     * If "loginType" is null then this function will be treated as a normal authentication request.
     *
     * @param params    Request parameters which will be sent to server for authentication.
     * @param loginType This value should be null in case of a normal login visits.
     */
    private void submitLogin(final JSONObject params, final String loginType) {

        // When offline, nothing is sent. Instead a snackbar offers a retry.
        if (AppUtils.isNetworkConnected(this)) {
            try {
                // The progress indicator shown here is hidden by the login listener when its
                // response arrives.
                showProgress(true);
                enterDetailsActive = 0;
                AppUtils.hideKeyboardForView(this, mobileOrEmailEdit);
                // The phone-or-email choice is taken from the row visibility set by the text
                // watcher, not from the text itself.
                if (countryCodeLayout.getVisibility() == View.VISIBLE) {
                    loginViaEmail = 0;
                } else {
                    loginViaEmail = 1;
                }

                String url = "";
                String email_or_mobileno = mobileOrEmailEdit.getText().toString().trim();
                ApiService<LoginResponse> request;
                String loginMethod = "phone";

                if (loginType == null) {
                    // Normal login
                    firebaseAnalytics.setUserProperty("login", "phone");
                    // A leading zero is removed from phone input: "09876543210" becomes
                    // "9876543210". The field is rewritten so that the intents below carry the
                    // stripped number. charAt(0) relies on non-empty text, which the next button's
                    // checks ensure.
                    if (loginViaEmail == 0 && email_or_mobileno.charAt(0) == '0') {
                        email_or_mobileno = email_or_mobileno.
                                substring(1, email_or_mobileno.length());


                        mobileOrEmailEdit.setText(email_or_mobileno);
                    }
                    // An email goes in the email_id query parameter. A phone number goes in phone,
                    // and the current phoneCode goes in cc.
                    if (loginViaEmail == 1) {
                        url = "/wsapi/auth/check/user?email_id="
                                + URLEncoder.encode(email_or_mobileno, "UTF-8");
                    } else {
                        url = "/wsapi/auth/check/user?cc=" + phoneCode
                                + "&phone=" + URLEncoder.encode(email_or_mobileno, "UTF-8");
                    }

                } else {

                    // Only "gPlus" selects the Google endpoint, and every other non-null loginType
                    // takes the Facebook endpoint. loginMethod carries the medium name into the
                    // response listener.
                    if (loginType.equals("gPlus")) {
                        cleverTapApi.event.push(getResources().getString(R.string.analytics_event_gplus_login));
                        appEventsLogger.logEvent(getResources().getString(R.string.analytics_event_gplus_login));
                        firebaseAnalytics.setUserProperty("login", "gPlus");
                        url = "/wsapi/auth/signin/gplus";
                        loginMethod = "google+";
                    } else {
                        cleverTapApi.event.push(getResources().getString(R.string.analytics_event_fb_login));
                        appEventsLogger.logEvent(getResources().getString(R.string.analytics_event_fb_login));
                        firebaseAnalytics.setUserProperty("login", "fb");
                        url = "/wsapi/auth/signin/fb";
                        loginMethod = "facebook";
                    }
                }

                // Only social URLs get these parameters. They have no query string yet, so "?"
                // starts one. Each optional id is appended only when non-empty.
                if (loginType != null && source != null && source.length() > 0) {
                    url = url + "?" + "source=" + source;

                    if (verificationId != null && verificationId.length() > 0) {
                        url = url + "&verification_id=" + verificationId;
                    }

                    if (guestUserId != null && guestUserId.length() > 0) {
                        url = url + "&guest_user_id=" + guestUserId;
                    }
                }

                // Request method: 1 for social sign-in, 0 for the user check.
                request = new ApiService<>();
                // A normal login passes null params, so the user check is a GET without a body,
                // while social sign-in posts its params. The listener receives loginMethod, not
                // loginType.
                request.sendRequest(LoginResponse.class, loginType != null ? Request.Method.POST : Request.Method.GET, null, params,
                        createLoginListener(loginMethod), createApiCallback(), screenName, url);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Shows the no-connection message with a retry action coloured in the primary app
            // colour.
            SnackbarHelper.make(parentLayout,
                    getString(R.string.no_internet_connection)).setActionTextColor(
                    getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry))
                    .setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Both branches resubmit with this call's arguments. For a normal
                            // login, formValidator.validate() is evaluated first.
                            if (loginType == null && formValidator.validate()) {
                                submitLogin(null, null);
                            } else {
                                submitLogin(params, loginType);
                            }
                        }
                    }).show();
        }
    }


    /**
     * Create Login response listener.
     *
     * @return Returns the listener that handles the login response.
     */
    private Response.Listener<LoginResponse> createLoginListener(final String loginType) {

        // Hides the progress indicator, then branches on the response. A null response shows
        // invalid_request. Otherwise the terms acceptance is posted and the code acts on the
        // success value and the presence of a result.
        return new Response.Listener<LoginResponse>() {
            @Override
            public void onResponse(final LoginResponse response) {
                showProgress(false);

                if (response != null) {

                    //accept T&C

                    acceptTermsAndConditions(AppUtils.getPreferenceString
                            (LoginFirstStepScreen.this, "version_id"));
                    // User exist
                    if (response.getSuccess() == HttpURLConnection.HTTP_OK) {


                        // A value of 0 logs a registration event and 1 logs a login event, each
                        // tagged with the medium. A plain phone login matches neither medium, so
                        // nothing is logged here for it.
                        if (response.getIs_social_registered() == 0) {
                            if (loginType.equals("facebook")) {

                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,
                                        getString(R.string.analytics_event_registration_done));
                                bundle.putString(FirebaseAnalytics.Param.MEDIUM, "facebook");
                                firebaseAnalytics.logEvent(getResources().getString(
                                        R.string.analytics_event_registration_done), bundle);

                                // The CleverTap event carries the medium. The Firebase and
                                // Facebook events reuse the same bundle with item name and medium.
                                HashMap<String, Object> eventValues = new HashMap<>();
                                eventValues.put(FirebaseAnalytics.Param.MEDIUM, "facebook");
                                cleverTapApi.event.push(getResources().getString(
                                        R.string.analytics_event_registration_done), eventValues);

                                // Name, email and phone come from stored preferences, which this
                                // response has not yet updated.
                                HashMap<String, Object> profileUpdate = new HashMap<>();

                                profileUpdate.put("Name", AppUtils.getPreferenceString(LoginFirstStepScreen.this, "prefs_name"));
                                profileUpdate.put("Email", AppUtils.getPreferenceString(LoginFirstStepScreen.this, "prefs_email"));
                                profileUpdate.put("Phone", AppUtils.getPreferenceString(LoginFirstStepScreen.this, "prefs_phone"));

                                cleverTapApi.profile.push(profileUpdate);

                                appEventsLogger.logEvent(getResources().getString(
                                        R.string.analytics_event_registration_done), bundle);
                            } else if (loginType.equals("google+")) {
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,
                                        getString(R.string.analytics_event_registration_done));
                                bundle.putString(FirebaseAnalytics.Param.MEDIUM, "google+");
                                firebaseAnalytics.logEvent(getResources().getString(
                                        R.string.analytics_event_registration_done), bundle);

                                HashMap<String, Object> eventValues = new HashMap<>();
                                eventValues.put(FirebaseAnalytics.Param.MEDIUM, "google+");
                                cleverTapApi.event.push(getResources().getString(
                                        R.string.analytics_event_registration_done), eventValues);

                                HashMap<String, Object> profileUpdate = new HashMap<>();

                                profileUpdate.put("Name", AppUtils.getPreferenceString(LoginFirstStepScreen.this, "prefs_name"));
                                profileUpdate.put("Email", AppUtils.getPreferenceString(LoginFirstStepScreen.this, "prefs_email"));
                                profileUpdate.put("Phone", AppUtils.getPreferenceString(LoginFirstStepScreen.this, "prefs_phone"));

                                cleverTapApi.profile.push(profileUpdate);


                                appEventsLogger.logEvent(getResources().getString(
                                        R.string.analytics_event_registration_done), bundle);
                            }

                        } else if (response.getIs_social_registered() == 1) {
                            if (loginType.equals("facebook")) {

                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,
                                        getString(R.string.analytics_event_login_done));
                                bundle.putString(FirebaseAnalytics.Param.MEDIUM, "facebook");
                                firebaseAnalytics.logEvent(getResources().getString(
                                        R.string.analytics_event_login_done), bundle);

                                HashMap<String, Object> eventValues = new HashMap<>();
                                eventValues.put(FirebaseAnalytics.Param.MEDIUM, "facebook");
                                cleverTapApi.event.push(getResources().getString(
                                        R.string.analytics_event_login_done), eventValues);

                                HashMap<String, Object> profileUpdate = new HashMap<>();

                                profileUpdate.put("Name", AppUtils.getPreferenceString(LoginFirstStepScreen.this, "prefs_name"));
                                profileUpdate.put("Email", AppUtils.getPreferenceString(LoginFirstStepScreen.this, "prefs_email"));
                                profileUpdate.put("Phone", AppUtils.getPreferenceString(LoginFirstStepScreen.this, "prefs_phone"));

                                cleverTapApi.profile.push(profileUpdate);


                                appEventsLogger.logEvent(getResources().getString(
                                        R.string.analytics_event_login_done), bundle);
                            } else if (loginType.equals("google+")) {
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,
                                        getString(R.string.analytics_event_login_done));
                                bundle.putString(FirebaseAnalytics.Param.MEDIUM, "google+");
                                firebaseAnalytics.logEvent(getResources().getString(
                                        R.string.analytics_event_login_done), bundle);

                                HashMap<String, Object> eventValues = new HashMap<>();
                                eventValues.put(FirebaseAnalytics.Param.MEDIUM, "google+");
                                cleverTapApi.event.push(getResources().getString(
                                        R.string.analytics_event_login_done), eventValues);

                                HashMap<String, Object> profileUpdate = new HashMap<>();

                                profileUpdate.put("Name", AppUtils.getPreferenceString(LoginFirstStepScreen.this, "prefs_name"));
                                profileUpdate.put("Email", AppUtils.getPreferenceString(LoginFirstStepScreen.this, "prefs_email"));
                                profileUpdate.put("Phone", AppUtils.getPreferenceString(LoginFirstStepScreen.this, "prefs_phone"));

                                cleverTapApi.profile.push(profileUpdate);
                                appEventsLogger.logEvent(getResources().getString(
                                        R.string.analytics_event_login_done), bundle);
                            }
                        }


                        // A result means the account is signed in directly. The session is saved,
                        // and the screen closes after a delay so the success snackbar is seen.
                        if (response.getResult() != null) {
                            SnackbarHelper.make(parentLayout, getString(R.string.login_success))
                                    .setDuration(Snackbar.LENGTH_LONG).show();
                            LoginResult result = response.getResult();
                            // The application controller is given phoneCode, the dial code, not
                            // countryId.
                            ApplicationController.getInstance().setCountryId(
                                    phoneCode);
                            // "0" marks a full account. The guest listener writes "1", and the
                            // terms listener reads this key.
                            AppUtils.savePreferenceString(LoginFirstStepScreen.this,
                                    "prefs_guest_user", "0");

                            if (result != null) {
                                // The token comes from the response itself, not from the result
                                // object.
                                AppUtils.savePreferenceString(LoginFirstStepScreen.this, "token", response
                                        .getToken());

                                // Each field is saved only when non-null, so a stored value
                                // survives a response that omits it.
                                if (result.getUserId() != null) {
                                    AppUtils.savePreferenceString(LoginFirstStepScreen.this, "user_id",
                                            result.getUserId());
                                }
                                if (result.getPhone_number() != null) {
                                    AppUtils.savePreferenceString(LoginFirstStepScreen.this, "prefs_phone",
                                            String.valueOf(result
                                                    .getPhone_number()));
                                }
                                if (result.getRegionCountryId() != null) {
                                    AppUtils.savePreferenceString(LoginFirstStepScreen.this,
                                            "prefs_region_country_id", result.getRegionCountryId());
                                }

                                if (result.getNameOfUser() != null) {
                                    AppUtils.savePreferenceString(LoginFirstStepScreen.this, "prefs_name",
                                            result.getNameOfUser());
                                }
                                if (result.getCountryName() != null) {
                                    AppUtils.savePreferenceString(LoginFirstStepScreen.this, "prefs_country_name",
                                            result.getCountryName());
                                }

                                if (result.getEmail() != null) {
                                    AppUtils.savePreferenceString(LoginFirstStepScreen.this, "prefs_email",
                                            result.getEmail());
                                }
                                // "M" maps to "Male", and any other non-null value maps to
                                // "Female". For example, "F" and "X" both give "Female".
                                if (result.getGender() != null) {
                                    String gender;

                                    if (result.getGender().equals("M")) {
                                        gender = "Male";
                                    } else {
                                        gender = "Female";

                                    }
                                    AppUtils.savePreferenceString(LoginFirstStepScreen.this, "prefs_gender", gender);
                                }

                                // The CleverTap identity is the user_id just saved, or the earlier
                                // stored one if the result had none.
                                HashMap<String, Object> profileUpdate = new HashMap<>();
                                profileUpdate.put("Identity", AppUtils.getPreferenceString(
                                        LoginFirstStepScreen.this, "user_id"));
                                cleverTapApi.profile.push(profileUpdate);
                            }

                            // After 2000 ms on the main thread, the screen finishes with RESULT_OK
                            // so the caller sees a completed login.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            }, 2000);
                        } else {
                            // There is no result, so the account needs another step. With a
                            // password set, LoginActivity asks for it. Otherwise OTP verification
                            // runs as registration, with is_registration set to 1.
                            if (response.getIs_password_set() == 1) {
                                Intent intent = new Intent(LoginFirstStepScreen.this,
                                        LoginActivity.class);
                                // The field text sent here already has any leading zero removed by
                                // submitLogin.
                                intent.putExtra("mobile_no_or_email", mobileOrEmailEdit.getText()
                                        .toString());
                                intent.putExtra("country_id", countryId);
                                intent.putExtra("phoneCode", phoneCode);

                                // The same optional extras are forwarded to each next screen, and
                                // only when non-empty.
                                if (source != null && source.length() > 0) {
                                    intent.putExtra("source", source);
                                }
                                if (verificationId != null && verificationId.length() > 0) {
                                    intent.putExtra("verification_id", verificationId);
                                }
                                if (guestUserId != null && guestUserId.length() > 0) {
                                    intent.putExtra("guest_user_id", guestUserId);
                                }
                                if (loginViaEmail == 1) {
                                    intent.putExtra("login_via_email", 1);
                                }
                                // Both child screens use request code 1990, which onActivityResult
                                // matches.
                                startActivityForResult(intent, 1990);
                            } else {

                                // The SMS retriever is started before the OTP screen opens.
                                ApplicationController.getInstance().initSmsRetriever();
                                Intent intent = new Intent(LoginFirstStepScreen.this,
                                        OtpVerificationActivity.class);
                                intent.putExtra("mobile_no_or_email", mobileOrEmailEdit.getText()
                                        .toString());
                                intent.putExtra("country_id", countryId);
                                intent.putExtra("phoneCode", phoneCode);
                                intent.putExtra("is_registration", 1);

                                if (source != null && source.length() > 0) {
                                    intent.putExtra("source", source);
                                }
                                if (verificationId != null && verificationId.length() > 0) {
                                    intent.putExtra("verification_id", verificationId);
                                }
                                if (guestUserId != null && guestUserId.length() > 0) {
                                    intent.putExtra("guest_user_id", guestUserId);
                                }
                                if (loginViaEmail == 1) {
                                    intent.putExtra("login_via_email", 1);
                                }
                                response.getResult();
                                startActivityForResult(intent, 1990);
                            }
                        }
                    } else if (response.getSuccess() == 204) {
                        // A success value of 204 also leads to OTP verification, but with
                        // is_registration set to 4.
                        ApplicationController.getInstance().initSmsRetriever();
                        Intent intent = new Intent(LoginFirstStepScreen.this,
                                OtpVerificationActivity.class);
                        intent.putExtra("mobile_no_or_email", mobileOrEmailEdit.getText()
                                .toString());
                        intent.putExtra("country_id", countryId);
                        intent.putExtra("phoneCode", phoneCode);
                        intent.putExtra("is_registration", 4);

                        if (source != null && source.length() > 0) {
                            intent.putExtra("source", source);
                        }
                        if (verificationId != null && verificationId.length() > 0) {
                            intent.putExtra("verification_id", verificationId);
                        }
                        if (guestUserId != null && guestUserId.length() > 0) {
                            intent.putExtra("guest_user_id", guestUserId);
                        }
                        if (loginViaEmail == 1) {
                            intent.putExtra("login_via_email", 1);
                        }
                        response.getResult();
                        startActivityForResult(intent, 1990);
                    } else if (response.getSuccess() == 409) {
                        SnackbarHelper.make(parentLayout, response.getMessage()).show();
                    }
                } else {
                    // Shown only for a null response, which also skips the terms acceptance.
                    SnackbarHelper.make(parentLayout,
                            getString(R.string.invalid_request)).show();
                }
            }
        };
    }

    /**
     * Show the country picker dialog.
     */
    private void showCountryPicker() {
        // The dialog is shown before its listener is set. The listener is in place before any
        // later selection reaches onCountrySelected.
        CountryDialogFragment dialog = new CountryDialogFragment();
        dialog.show(getFragmentManager(), CountryDialogFragment.class.getSimpleName());
        dialog.setOnCountrySelectedListener(this);
    }

    /**
     * Following function will act as call back listener for country picker.
     * Call back function will call on country selection.
     */
    @Override
    public void onCountrySelected(int id, String name, String phonecode,
                                  String iconPath) {
        // The picked country replaces the detected one: its id becomes the countryId string, and
        // its dial code becomes phoneCode and the label. The input is then refocused and the
        // keyboard is shown.
        countryId = id + "";
        phoneCode = phonecode;
        countryCodeText.setText(phonecode);

        RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_circular_placeholder)
                .error(R.drawable.ic_circular_placeholder);
        com.bumptech.glide.Glide.with(this).load(iconPath).apply(options).into(country_img_placeholder_R);
        mobileOrEmailEdit.requestFocus();
        enterDetailsActive = 1;
        AppUtils.focusAndShowKeyboard(this, mobileOrEmailEdit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Any result for 1990 returns this screen to the initial panel. RESULT_OK is passed on by
        // finishing with RESULT_OK, while other results leave this screen open.
        if (requestCode == 1990) {
            enterDetailsLayout.setVisibility(View.GONE);
            loginScreenLayout.setVisibility(View.VISIBLE);
            if (resultCode == Activity.RESULT_OK) {
                SnackbarHelper.make(parentLayout, getString(R.string.login_success))
                        .setDuration(Snackbar.LENGTH_LONG).show();
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the entry panel, and only leaves the screen when that panel is already
        // hidden.
        if (enterDetailsLayout.getVisibility() == View.VISIBLE) {
            enterDetailsLayout.setVisibility(View.GONE);
            loginScreenLayout.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks from the views registered in setClickListeners arrive here and are dispatched by
        // view id.
        switch (view.getId()) {
            // Opens the entry panel, hides the initial one and shows the keyboard on the input.
            case R.id.enter_num_or_mail_ll:
                enterDetailsLayout.setVisibility(View.VISIBLE);
                loginScreenLayout.setVisibility(View.GONE);
                mobileOrEmailEdit.requestFocus();
                enterDetailsActive = 1;
                AppUtils.focusAndShowKeyboard(this, mobileOrEmailEdit);
                break;
            // Returns to the initial panel and hides the keyboard.
            case R.id.btn_back_from_enter_details:
                enterDetailsLayout.setVisibility(View.GONE);
                loginScreenLayout.setVisibility(View.VISIBLE);
                enterDetailsActive = 0;
                AppUtils.hideKeyboardForView(this, mobileOrEmailEdit);
                break;
            // Both social buttons only show a short toast and start no sign-in.
            case R.id.fb: {
                Toast.makeText(this, "flavor is northwind so fb login is disabled", Toast.LENGTH_SHORT).show();
            }
            break;
            case R.id.g_plus: {
                Toast.makeText(this, "flavor is northwind so gplus login is disabled", Toast.LENGTH_SHORT).show();
            }
            break;
            // Logs the guest event to all three analytics services, sets the guest flag and posts
            // the terms acceptance. The guest login itself starts from the terms response
            // listener.
            case R.id.guest_user_tv: {

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,
                        getString(R.string.analytics_event_continue_as_guest));
                firebaseAnalytics.logEvent(getResources().getString(
                        R.string.analytics_event_continue_as_guest), bundle);
                cleverTapApi.event.push(getResources().getString(R.string.analytics_event_continue_as_guest));
                appEventsLogger.logEvent(getResources().getString(R.string.analytics_event_continue_as_guest));

                continueAsGuest = 1;

                acceptTermsAndConditions(AppUtils.getPreferenceString
                        (LoginFirstStepScreen.this, "version_id"));

                break;
            }
            // Both the dial code label and its row open the country picker.
            case R.id.country_code_ed:
            case R.id.country_code_layout: {
                showCountryPicker();
            }
            break;

            case R.id.cancel_img: {

                finish();
            }
            break;
            case R.id.next: {
                // Accepts phone-pattern text of 8 to 12 characters, or an email. For example,
                // "98765432" has 8 characters and passes, "9876543" has 7 and fails, and 13
                // characters fail. The length counts every character, including "+" or spaces.
                if ((Patterns.PHONE.matcher(mobileOrEmailEdit.getText()).matches() &&
                        mobileOrEmailEdit.getText().toString().length() >= 8 &&
                        mobileOrEmailEdit.getText().toString().length() < 13) ||
                        Patterns.EMAIL_ADDRESS.matcher(mobileOrEmailEdit.getText()).matches()) {
                    // phoneCode must be set for either kind of input before the request is sent.
                    if (!TextUtils.isEmpty(phoneCode)) {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,
                                getString(R.string.analytics_event_click_registration_option));
                        bundle.putString(FirebaseAnalytics.Param.MEDIUM, "phone");
                        firebaseAnalytics.logEvent(getResources().getString(
                                R.string.analytics_event_click_registration_option), bundle);
                        HashMap<String, Object> eventValues = new HashMap<>();
                        eventValues.put(FirebaseAnalytics.Param.MEDIUM, "phone");
                        cleverTapApi.event.push(getResources().getString(
                                R.string.analytics_event_click_registration_option), eventValues);
                        appEventsLogger.logEvent(getResources().getString(
                                R.string.analytics_event_click_registration_option), bundle);
                        submitLogin(null, null);
                    } else {
                        enterDetailsActive = 0;
                        AppUtils.hideKeyboardForView(this, mobileOrEmailEdit);
                        SnackbarHelper.make(parentLayout, getString(R.string.country_required))
                                .show();
                    }
                } else {
                    // Invalid input shows an error on the field. The error is cleared by touching
                    // the background or by a configuration change.
                    mobileOrEmailEdit.setError("Please enter a valid mobile number or email");
                }
            }
            break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The error is cleared before the configuration change is handled.
        mobileOrEmailEdit.setError(null);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only a status code of 200 saves a guest session: user id, token, the guest marker "1", and
     * countryId as both the phone and region country id. The screen then finishes without
     * setResult, so the caller gets the default canceled result. Any other response only hides the
     * progress indicator.
     */
    private Response.Listener<GuestLoginResponse> createGuestLoginListener() {

        return new Response.Listener<GuestLoginResponse>() {
            @Override
            public void onResponse(GuestLoginResponse response) {
                showProgress(false);
                if (response != null && response.getStatus_code() == HttpURLConnection.HTTP_OK) {

                    AppUtils.savePreferenceString(LoginFirstStepScreen.this, "user_id", response.getUser_id());
                    AppUtils.savePreferenceString(LoginFirstStepScreen.this, "token", response.getToken());
                    AppUtils.savePreferenceString(LoginFirstStepScreen.this, "prefs_guest_user", "1");
                    AppUtils.savePreferenceString(LoginFirstStepScreen.this, "prefs_phone_country_id",
                            countryId);
                    AppUtils.savePreferenceString(LoginFirstStepScreen.this, "prefs_region_country_id", countryId);
                    finish();
                }
            }
        };
    }

    /**
     * When offline, nothing is sent and no message is shown. The body posts version_id and the
     * device ANDROID_ID as uid, with the stored user_id and token in the URL query.
     */
    private void acceptTermsAndConditions
            (String versionId) {
        if (AppUtils.isNetworkConnected(this)) {

            try {

                // The progress indicator shown here is hidden by the terms listener. It stays on
                // only when that listener hands over to the guest login.
                this.showProgress(true);

                // Prepare request parameters.
                JSONObject params = new JSONObject();
                params.put("version_id", versionId);
                params.put("uid", Settings.Secure.getString(
                        this.getBaseContext().getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID));

                // Send the terms acceptance to the server.
                ApiService<ForgotPasswordResponse> request = new ApiService<>();
                // The request is tagged with BaseActivity's simple name, not screenName.
                request.sendRequest(ForgotPasswordResponse.class, Request.Method.POST, null, params,
                        this.createTermsResponseListener(), createApiCallback(),
                        BaseActivity.class.getSimpleName(),
                        "/wsapi/home/accept/tnc?user_id=" + AppUtils.getPreferenceString(this,
                        "user_id") + "&token=" + AppUtils.getPreferenceString(this, "token"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only on a success of 200, which clears the application's enabled flag and logs to
     * Crashlytics. The guest flag then decides the next step: an existing guest session finishes
     * the screen, and otherwise a guest login request is configured and sent.
     */
    private Response.Listener<ForgotPasswordResponse> createTermsResponseListener() {
        return new Response.Listener<ForgotPasswordResponse>() {
            @Override
            public void onResponse(ForgotPasswordResponse response) {
                if (response.getSuccess() == HttpURLConnection.HTTP_OK) {
                    ApplicationController.getInstance().enabled = Boolean.FALSE;
                    crashlytics.log("Terms and conditions accepted successfully");

                    // Resetting the flag first means a later terms response, such as one sent
                    // after a login, cannot start a second guest login.
                    if (continueAsGuest == 1) {
                        continueAsGuest = 0;
                        if (AppUtils.getPreferenceString(LoginFirstStepScreen.this,
                                "prefs_guest_user").equals("1")) {
                            finish();
                        } else {
                            showProgress(true);
                            // The requester gets the terms manager, countryId, the location
                            // tracker, the snackbar view and both callbacks. The guest listener
                            // then saves the session.
                            GuestLoginRequester requester = new GuestLoginRequester(LoginFirstStepScreen.this);
                            requester.setTermsConditionsManager(termsConditionsManager);
                            requester.setCountryId(countryId);
                            requester.setLocationTracker(locationTracker);
                            requester.setView(parentLayout);
                            requester.setResponseCallback(createGuestLoginListener());
                            requester.setErrorCallback(createApiCallback());
                            requester.loginAsGuest();
                            // While online, the early return keeps the progress indicator on until
                            // the guest listener hides it. When offline, control falls through and
                            // the indicator is hidden.
                            if (AppUtils.isNetworkConnected(LoginFirstStepScreen.this))
                                return;
                        }
                    }
                }
                // Reached for a non-200 success, for non-guest acceptances, after finishing an
                // existing guest session, or when offline after the guest request.
                showProgress(false);
            }
        };
    }

}
