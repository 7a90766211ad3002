/*
 * Takes a password for the phone number or email that arrived in the launching intent, validates
 * it, and posts it to the login endpoint through ApiService. The same response listener also
 * handles the forgot-password request, which leads to OTP verification. After a successful login,
 * the profile fields the server returned are written to preferences and analytics events are
 * pushed. A user without a user group finishes at once; a user-group member first sees a welcome
 * dialog. Its OK button resets four sync flags on ApplicationController, and the broadcast
 * receiver sets them again, finishing with RESULT_OK once all four are set.
 */
package com.app.chkfake.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.beans.loginbean.LoginResponse;
import com.app.chkfake.beans.loginbean.LoginResult;
import com.app.chkfake.beans.loginbean.UserGroupResult;
import com.app.chkfake.customUi.CustomEditText;
import com.app.chkfake.customUi.SearchTextView;
import com.app.chkfake.database.CountryDao;
import com.app.chkfake.fragments.CountryDialogFragment;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.LocationTracker;
import com.app.chkfake.utils.SnackbarHelper;
import com.app.chkfake.utils.TermsConditionsManager;
import com.app.chkfake.utils.validation.FormValidator;
import com.app.chkfake.utils.validation.MinLengthValidator;
import com.app.chkfake.utils.validation.RequiredValidator;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.traceology.delarue.R;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, CountryDialogFragment.OnCountrySelectedListener {

    /**
     * Passed as the tag to every ApiService request and to TermsConditionsManager.
     */
    private static final String logTag = LoginActivity.class.getSimpleName();

    private FormValidator validator;
    private CustomEditText passwordField;
    private LinearLayout loginParentLayout;
    CheckBox showPasswordCheckBox;
    TextView phoneCodeText;
    TextView continueSignInView;
    /**
     * Read from the launching intent in setupViews, then reused to build the login and
     * forgot-password requests and the OTP intent.
     */
    private String phoneCode = null;
    private String mobileOrEmail = null;
    /**
     * Starts as an empty string, but setupViews replaces it with null when extras exist without a
     * "country_id" key, because getString's default here is null.
     */
    private String countryId = "";
    private String source = null;
    private String verificationId = null;
    private String guestUserId = null;
    /**
     * Only the exact value 1 selects the email path; the field keeps 0 when the extra is absent,
     * so any other value means phone login.
     */
    private int loginViaEmail; // 1 means login via email id, otherwise via phone no

    /**
     * Created anew in each onResume and stopped in onPause; fetchDeviceInfoTask reads its latitude
     * and longitude.
     */
    private LocationTracker locationTracker;

    // Obtain the GA tracker.
    Tracker appTracker;
    FirebaseAnalytics firebaseAnalytics;
    private TermsConditionsManager termsConditionsManager;
    com.clevertap.android.sdk.CleverTapAPI cleverTapApi;
    AppEventsLogger facebookEvents;
    Dialog dialog;
    /**
     * Created with the no-argument constructor during activity construction, so it posts to the
     * main thread's looper.
     */
    Handler handler = new Handler();
    /**
     * Filled by fetchDeviceInfoTask; it keeps its previous value, initially empty, when the lookup
     * throws.
     */
    private String deviceInfo = "";

    /**
     * Resolves a country name from the tracker's last coordinates on the main thread; any
     * exception is only printed, leaving deviceInfo unchanged.
     */
    Runnable fetchDeviceInfoTask = new Runnable() {
        public void run() {
            try {
                deviceInfo = AppUtils.getCountryName(LoginActivity.this, locationTracker.getLatitude(), locationTracker.getLongitude());
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    };

    /**
     * Removing any pending run before posting means repeated onResume calls leave at most one
     * lookup queued, 100 ms after the latest call.
     */
    private void scheduleDeviceInfoFetch() {
        try {
            handler.removeCallbacks(fetchDeviceInfoTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.postDelayed(fetchDeviceInfoTask, 100L);
    }

    /**
     * It handles incoming custom broadcast for various background task
     */
    public final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The intent must carry extras holding "EXTRA_INFO", since both are dereferenced
            // without a check; an unknown value sets no flag but still reaches the completion
            // check below.
            String order = intent.getExtras().getString("EXTRA_INFO");
            if (order.equals("update_categories")) {
                if (ApplicationController.getInstance().categoriesSynced == 0) {
                    ApplicationController.getInstance().categoriesSynced = 1;
                }
            } else if (order.equals("update_top_verified")) {
                if (ApplicationController.getInstance().topVerifiedSynced == 0) {
                    ApplicationController.getInstance().topVerifiedSynced = 1;
                }
            } else if (order.equals("update_recently_added")) {
                if (ApplicationController.getInstance().recentlyAddedSynced == 0) {
                    ApplicationController.getInstance().recentlyAddedSynced = 1;
                }
            } else if (order.equals("update_banners")) {
                if (ApplicationController.getInstance().bannersSynced == 0) {
                    ApplicationController.getInstance().bannersSynced = 1;
                }
            }
            // Finishes only when all four flags are 1. For example, after the banners, categories
            // and top-verified broadcasts, recentlyAddedSynced is still 0, so nothing happens
            // until its own broadcast arrives. The welcome dialog's OK handler resets all four to
            // 0 before this wait begins.
            if ((ApplicationController.getInstance().categoriesSynced == 1)
                    && (ApplicationController.getInstance().topVerifiedSynced == 1)
                    && (ApplicationController.getInstance().recentlyAddedSynced == 1)
                    && (ApplicationController.getInstance().bannersSynced == 1)) {
                showProgress(false);
                finishWithSuccess();
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = findViewById(R.id.title);
        setSupportActionBar(toolbar);

        // Registered here and unregistered in onDestroy, so the receiver stays active for the
        // activity's whole life, including while the welcome dialog waits for syncs.
        registerReceiver(updateReceiver, new IntentFilter("refresh_home_screen_api"));
        // An exception here is only printed, so every analytics field assigned after the failing
        // call stays null.
        try {
            cleverTapApi = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(this);
            facebookEvents = AppEventsLogger.newLogger(this);
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.setCurrentScreen(LoginActivity.this, getResources().getString(R.string.analytics_login_activity_title), this.getClass().getName());
            appTracker = ((ApplicationController) getApplication()).getTracker(ApplicationController.TrackerType.APP_TRACKER);

            // Set screen name.
            appTracker.setScreenName(getResources().getString(R.string.analytics_login_activity_title));

            // Send a screen view.
            appTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // getString defaults to null, so a missing key clears the field rather than keeping
            // its initial value.
            mobileOrEmail = b.getString("mobile_no_or_email", null);
            countryId = b.getString("country_id", null);
            phoneCode = b.getString("phoneCode", null);
            if(b.containsKey("source")){
                source = getIntent().getStringExtra("source");
            }

            if(b.containsKey("verification_id")){
                verificationId = getIntent().getStringExtra("verification_id");
            }

            if(b.containsKey("guest_user_id")){
                guestUserId = getIntent().getStringExtra("guest_user_id");
            }
            if(b.containsKey("login_via_email")){
                loginViaEmail = getIntent().getIntExtra("login_via_email", 0);
            }
        }

        loginParentLayout = findViewById(R.id.login_parent);
        passwordField = findViewById(R.id.password);
        showPasswordCheckBox = findViewById(R.id.password_chk);
        continueSignInView = findViewById(R.id.continue_sign_in);

        SearchTextView forgetPassword = (SearchTextView) findViewById(R.id.forget_password);

        forgetPassword.setOnClickListener(this);
        findViewById(R.id.back_btn_pass).setOnClickListener(this);
        findViewById(R.id.login_btn).setOnClickListener(this);

        // Swapping the transformation method toggles between plain and masked text; the cursor is
        // then moved to the end of the current text.
        showPasswordCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (showPasswordCheckBox.isChecked()) {
                    passwordField.setTransformationMethod(new HideReturnsTransformationMethod());
                } else {
                    passwordField.setTransformationMethod(new PasswordTransformationMethod());
                }
                passwordField.setSelection(passwordField.getText().length());
            }
        });

        // Both password rules are registered on one FormValidator; validate() is checked before
        // each login attempt from the button, the Enter key and the no-network retry action.
        validator = new FormValidator(this);
        validator.addValidator("validate_pass_min_key", new MinLengthValidator(passwordField, AppUtils.getPasswordPattern(), getString(R.string.password_min_required)));
        validator.addValidator("validate_pass_key", new RequiredValidator(passwordField, AppUtils.getNonBlankPattern(), getString(R.string.password_required)));

        // Enter is consumed for both its down and up events, but login runs only on ACTION_DOWN,
        // so one key press sends at most one request.
        passwordField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        if (event.getAction() == KeyEvent.ACTION_DOWN && validator.validate()) {
                            performLogin();
                        }
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });

        termsConditionsManager = new TermsConditionsManager(this, logTag);
    }

    @Override
    public void onCountrySelected(int countryId, String countryName, String phoneCode, String countryCode) {
        this.countryId = "" + countryId;
        this.phoneCode = phoneCode;
        phoneCodeText.setText(phoneCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1990 is the request code used when OtpVerificationActivity is launched after
        // forgot-password; an OK result there finishes this screen with OK as well.
        if (requestCode == 1990 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_password:
                performForgotPassword();
                break;
            case R.id.back_btn_pass:
                finish();
                break;
            case R.id.login_btn:
                // The three analytics "login" events are logged only after validation passes,
                // before the request is sent.
                if (validator.validate()) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.analytics_event_login));
                    firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_login), bundle);
                    cleverTapApi.event.push(getResources().getString(R.string.analytics_event_login));
                    facebookEvents.logEvent(getResources().getString(R.string.analytics_event_login));
                    performLogin();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, for example if setupViews did not reach the registration call, so the
            // call is guarded.
            unregisterReceiver(updateReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Finishes the activity with 'OK' result.
     */
    private void finishWithSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button finishes the activity but still passes the item on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the JSON body: email login sends only "email_id", while phone login sends "phone"
     * plus "cc", looked up from countryId through CountryDao. Both paths add the raw password
     * text.
     */
    private void performLogin() {
        if (AppUtils.isNetworkConnected(this)) {
            try {
                // close keyboard if it's open
                AppUtils.hideKeyboardForView(this, passwordField);
                // The progress indicator shown here is hidden as the first step of the response
                // listener.
                showProgress(true);
                JSONObject requestData = new JSONObject();
                if(loginViaEmail == 1) {
                    // user logging in via Email id
                    requestData.put("email_id", mobileOrEmail);
                } else {
                    // user logging in via Mobile no
                    requestData.put("phone", mobileOrEmail);

                    // use cc to search country code from table
                    CountryDao countryDao = new CountryDao(this);
                    String countryCode = countryDao.getCountryCodeById(countryId);
                    requestData.put("cc", countryCode);
                }
                requestData.put("password", passwordField.getText().toString());

                String url = "/wsapi/auth/login";
                // Extra query parameters are added only when source is non-empty. For example,
                // source "x", an empty verificationId and guestUserId "g" give
                // "/wsapi/auth/login?source=x&guest_user_id=g"; without a source, both ids are
                // dropped.
                if (source != null && source.length() > 0) {
                    url += "?source=" + source;
                    if (verificationId != null && verificationId.length() > 0) {
                        url += "&verification_id=" + verificationId;
                    }
                    if (guestUserId != null && guestUserId.length() > 0) {
                        url += "&guest_user_id=" + guestUserId;
                    }
                }

                // Enqueue a login request
                ApiService<LoginResponse> apiService = new ApiService<>();

                // Passing FALSE routes the shared response listener to its login branch.
                apiService.sendRequest(LoginResponse.class,
                        Request.Method.POST, null,
                        requestData,
                        createLoginResponseListener(Boolean.FALSE),
                        createApiCallback(), logTag, url);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // Assigns the snackbar field held by BaseActivity; its retry action validates the form
            // again before resending the login.
            snackbar = SnackbarHelper.make(loginParentLayout, getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (validator.validate()) {
                                performLogin();
                            }
                        }
                    }).show();
        }
    }

    /**
     * Always takes the phone path, whatever loginViaEmail says. It sends a GET whose query carries
     * the looked-up cc and the URL-encoded mobileOrEmail, e.g. "+1 555" is sent as "%2B1+555".
     */
    private void performForgotPassword() {
        if (AppUtils.isNetworkConnected(this)) {
            try {
                // close keyboard if it's open
                AppUtils.hideKeyboardForView(this, passwordField);
                showProgress(true);

                JSONObject requestData = new JSONObject();
                requestData.put("phone", mobileOrEmail);
                requestData.put("country_id", countryId);
                // use cc to search country code from table
                CountryDao countryDao = new CountryDao(this);
                String countryCode = countryDao.getCountryCodeById(countryId);

                ApiService<LoginResponse> apiService = new ApiService<>();

                // Passing TRUE routes the shared listener to its OTP branch on success.
                apiService.sendRequest(LoginResponse.class,
                        Request.Method.GET, null,
                        null,
                        createLoginResponseListener(Boolean.TRUE), createApiCallback(), logTag, "/wsapi/auth/forgot/password?cc=" + countryCode + "&phone=" + URLEncoder.encode(mobileOrEmail, "UTF-8"));

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // The retry action skips validation, since this request does not use the password.
            snackbar = SnackbarHelper.make(loginParentLayout, getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            performForgotPassword();
                        }
                    }).show();
        }
    }

    /**
     * One listener serves both requests, and isForgotPassword picks the branch. Only a success
     * code of 200 or 401 produces visible handling; any other code just hides the progress
     * indicator, and a null response shows the invalid-request message.
     */
    private Response.Listener<LoginResponse> createLoginResponseListener(final Boolean isForgotPassword) {
        return new Response.Listener<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse response) {
                showProgress(false);
                if (response != null) {
                    // Login is succeed
                    if (response.getSuccess() == HttpURLConnection.HTTP_OK) {


                        // Starts the SMS retriever and then launches OTP verification with
                        // "is_registration" set to 2, using request code 1990 so onActivityResult
                        // can close this screen once verification succeeds.
                        if (isForgotPassword) {
                            ApplicationController.getInstance().initSmsRetriever();
                            Intent intent = new Intent(LoginActivity.this, OtpVerificationActivity.class);
                            intent.putExtra("mobile_no_or_email", mobileOrEmail);
                            intent.putExtra("country_id", countryId);
                            intent.putExtra("phoneCode", phoneCode);
                            intent.putExtra("is_registration", 2);
                            startActivityForResult(intent, 1990);
                        } else {
                            // The "medium" property is always recorded as "phone", even when
                            // loginViaEmail is 1.
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.analytics_event_login_done));
                            bundle.putString("medium", "phone");
                            firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_login_done), bundle);
                            HashMap<String, Object> propertyMap = new HashMap<>();
                            propertyMap.put("medium", "phone");
                            cleverTapApi.event.push(getResources().getString(R.string.analytics_event_login_done), propertyMap);

                            facebookEvents.logEvent(getResources().getString(R.string.analytics_event_login_done), bundle);

                            LoginResult loginResult = response.getResult();
                            ApplicationController.getInstance().setCountryId(phoneCode);

                            // Marks the user as no longer a guest before any profile field is
                            // stored.
                            AppUtils.savePreferenceString(LoginActivity.this, "prefs_guest_user", "0");

                            if (loginResult != null) {
                                // The token comes from the top level of the response, but it is
                                // saved only when the result object is non-null.
                                AppUtils.savePreferenceString(LoginActivity.this, "token", response.getToken());
                                if (loginResult.getUserId() != null) {
                                    AppUtils.savePreferenceString(LoginActivity.this, "user_id", loginResult.getUserId());
                                }
                                if (loginResult.getPhone_number() != null) {
                                    AppUtils.savePreferenceString(LoginActivity.this, "prefs_phone", String.valueOf(loginResult.getPhone_number()));
                                }
                                // The server's region country id is stored together with the phone
                                // country id chosen on this screen, and only when the region id is
                                // present.
                                if (loginResult.getRegionCountryId() != null) {
                                    AppUtils.savePreferenceString(LoginActivity.this, "prefs_region_country_id", loginResult.getRegionCountryId());
                                    AppUtils.savePreferenceString(LoginActivity.this, "prefs_phone_country_id", countryId);

                                }
                                if (loginResult.getDob() != null) {
                                    AppUtils.savePreferenceString(LoginActivity.this, "prefs_dob", loginResult.getDob());
                                }
                                if (loginResult.getNameOfUser() != null) {
                                    AppUtils.savePreferenceString(LoginActivity.this, "prefs_name", loginResult.getNameOfUser());
                                }
                                if (loginResult.getCountryName() != null) {
                                    AppUtils.savePreferenceString(LoginActivity.this, "prefs_country_name", loginResult.getCountryName());
                                }
                                if (loginResult.getEmail() != null) {
                                    AppUtils.savePreferenceString(LoginActivity.this, "prefs_email", loginResult.getEmail());
                                }
                                // Any value other than a case-insensitive "Male" is stored as
                                // "Female"; for example, "MALE" becomes "Male" and "other" becomes
                                // "Female".
                                if (loginResult.getGender() != null) {
                                    if (loginResult.getGender().equalsIgnoreCase("Male")) {
                                        AppUtils.savePreferenceString(LoginActivity.this, "prefs_gender", "Male");
                                    } else {
                                        AppUtils.savePreferenceString(LoginActivity.this, "prefs_gender", "Female");
                                    }
                                }

                                // The three flags are stored as exactly 0 or 1; any value except
                                // 1, such as 2, is saved as 0.
                                if (loginResult.getIsPhoneNumberVerified() == 1) {
                                    AppUtils.savePreferenceInt(LoginActivity.this, "prefs_is_phone_number_verified", 1);
                                } else {
                                    AppUtils.savePreferenceInt(LoginActivity.this, "prefs_is_phone_number_verified", 0);
                                }

                                if (loginResult.getIsEmailVerified() == 1) {
                                    AppUtils.savePreferenceInt(LoginActivity.this, "prefs_is_email_verified", 1);
                                } else {
                                    AppUtils.savePreferenceInt(LoginActivity.this, "prefs_is_email_verified", 0);
                                }

                                if (loginResult.getIsPasswordSet() == 1) {
                                    AppUtils.savePreferenceInt(LoginActivity.this, "prefs_is_password_set", 1);
                                } else {
                                    AppUtils.savePreferenceInt(LoginActivity.this, "prefs_is_password_set", 0);
                                }

                                if(loginResult.getRegistrationMedium() != null) {
                                    AppUtils.savePreferenceString(LoginActivity.this, "registration_medium", loginResult.getRegistrationMedium());

                                }
                            }

                            // Reads back from preferences, so a field this response left null
                            // keeps whatever value was stored by an earlier login.
                            HashMap<String, Object> profileUpdate = new HashMap<>();
                            profileUpdate.put("Name", AppUtils.getPreferenceString(LoginActivity.this, "prefs_name"));
                            profileUpdate.put("Email", AppUtils.getPreferenceString(LoginActivity.this, "prefs_email"));   // Email address of the user
                            profileUpdate.put("Phone", AppUtils.getPreferenceString(LoginActivity.this, "prefs_phone"));
                            cleverTapApi.profile.push(profileUpdate);

                            UserGroupResult userGroupResult = response.getUserGroupResult();
                            // A user-group member gets location-check, company and whitelist
                            // preferences set and sees the welcome dialog; the activity stays open
                            // until the receiver finishes it. Any other user is marked not
                            // whitelisted and finishes here with RESULT_OK.
                            if (userGroupResult != null) {

                                AppUtils.savePreferenceInt(LoginActivity.this, "loc_on_start_chk", response.getUserGroupResult().getLocRequired());
                                AppUtils.savePreferenceInt(LoginActivity.this, "company_id_for_user_group", response.getUserGroupResult().getCompanyId());

                                AppUtils.savePreferenceInt(LoginActivity.this, "prefs_is_user_whitelisted", 1); // 0 means user is not in whitelisted, 1 means whitelisted user
                                AppUtils.savePreferenceString(LoginActivity.this, "prefs_whitelisted_user_company_name", response.getUserGroupResult().getCompanyName());
                                AppUtils.savePreferenceString(LoginActivity.this, "prefs_whitelisted_user_relation_with_company", response.getUserGroupResult().getRelationshipWithCompany());

                                showWelcomeDialog(userGroupResult);
                            } else {
                                AppUtils.savePreferenceInt(LoginActivity.this, "loc_on_start_chk", 0);
                                AppUtils.savePreferenceInt(LoginActivity.this, "prefs_is_user_whitelisted", 0); // 0 means user is not in whitelisted, 1 means whitelisted user
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    } else if (response.getSuccess() == 401) {
                        // Unauthorized user
                        snackbar = SnackbarHelper.make(loginParentLayout, LoginActivity.this.getString(R.string.incorrect_password)).show();
                    }
                } else {
                    snackbar = SnackbarHelper.make(loginParentLayout, LoginActivity.this.getString(R.string.invalid_request)).show();
                }
            }
        };
    }


    /**
     * The dialog cannot be cancelled by the back key or by touching outside it, so only its OK
     * button dismisses it; a null group skips the dialog and finishes with success.
     */
    private void showWelcomeDialog(UserGroupResult userGroupResult) {
        if (userGroupResult != null) {
            dialog = new Dialog(this);

            dialog.setContentView(R.layout.login_dialog);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            SearchTextView name_tv = (SearchTextView) dialog.findViewById(R.id.name_tv);
            SearchTextView details_tv = (SearchTextView) dialog.findViewById(R.id.details_tv);
            SearchTextView ok_btn = (SearchTextView) dialog.findViewById(R.id.ok_btn);
            ImageView imageView = dialog.findViewById(R.id.company_logo);

            String companyName = userGroupResult.getCompanyName();
            // Builds "<welcome> <userName>" and "<logged in securely> <company> <team member>"
            // from string resources and the group result.
            name_tv.setText(String.format("%s %s", getString(R.string.welcome), userGroupResult.getUserName()));
            details_tv.setText(String.format("%s %s %s", getString(R.string.logged_in_securely), companyName, getString(R.string.team_member)));


            // Glide caches the decoded logo on disk and fades it in over 700 ms.
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE);

            com.bumptech.glide.Glide.with(this)
                    .load(userGroupResult.getCompanyLogoPath())
                    .apply(options)
                    .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(700))
                    .into(imageView);

            ok_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Resets all four flags before clearing caches, so the receiver finishes the
                    // activity only after fresh broadcasts set each flag again; the progress
                    // indicator stays up until then.
                    ApplicationController.getInstance().categoriesSynced = 0;
                    ApplicationController.getInstance().recentlyAddedSynced = 0;
                    ApplicationController.getInstance().topVerifiedSynced = 0;
                    ApplicationController.getInstance().bannersSynced = 0;
                    showProgress(true);
                    ApplicationController.getInstance().clearCaches();
                    dialog.dismiss();
                }
            });
        } else {
            finishWithSuccess();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Guards against the case where startLocationTracker returned null.
        if(locationTracker != null) {
            locationTracker.stopUsingGps();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts a new tracker on every resume, then schedules the country lookup 100 ms later,
        // which reads from this tracker.
        locationTracker = AppUtils.startLocationTracker(this, true);
        scheduleDeviceInfoFetch();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
