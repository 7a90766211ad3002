/*
 * Runs the screen where a user enters a four-digit one-time code, then sends it to one of four
 * server endpoints chosen by the integer passed in as "is_registration". setupViews reads the
 * launch extras, starts a 30-second resend countdown, registers two broadcast receivers and wires
 * the four digit fields so that filling the last empty one submits the code once on its own. Every
 * submit path builds a JSON body from the shared identifier fields and the joined digits, and all
 * of them share one response listener. That listener branches on the server's success code and the
 * request type to save profile preferences, open the password reset screen, show a company welcome
 * dialog or clear the fields for another try. The shared submitInProgress flag and the timer
 * fields are read and written from the watchers, key handlers, response callbacks and click
 * handler, all on the main thread.
 */
package com.app.chkfake.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.beans.loginbean.LoginResponse;
import com.app.chkfake.beans.loginbean.LoginResult;
import com.app.chkfake.beans.loginbean.UserGroupResult;
import com.app.chkfake.customUi.SearchTextView;
import com.app.chkfake.database.CountryDao;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.SnackbarHelper;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.clevertap.android.sdk.CleverTapAPI;
import com.traceology.delarue.R;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Screen that checks a typed or SMS-delivered code; it reports success to its caller through
 * setResult with RESULT_OK before finishing, and simply finishes on back or home without setting a
 * result.
 */
public class OtpVerificationActivity extends BaseActivity implements View.OnClickListener {
    private static final String logTag = OtpVerificationActivity.class.getSimpleName();
    private String emptyValue = "";
    private String countryId = "99";
    private String phoneCode = "";
    private String extraValue = "";
    private String extraLabel = "";
    private EditText otpDigit1;
    private EditText otpDigit2;
    private EditText otpDigit3;
    private EditText otpDigit4;
    private String mobileOrEmail = "";
    private String mobileNumber;
    private String otpCode = "";
    private String extraTitle = "";
    private String extraHint = "";
    private String extraStatus = "";
    private String extraDetail = "";
    private String extraNote = "";
    private String extraCaption = "";
    private String fromScreen = "";
    private View parentView;
    private ImageView submitButton;
    TextView enterOtpText;
    TextView resendText;
    TextView timerText;
    TextView messageText;
    /**
     * Picks the endpoint used by every submit path: 1 logs in, 0 verifies a phone for a signed-in
     * user, 2 checks a code before a password reset, 4 registers. Any other value makes a submit
     * do nothing; it defaults to 1 when the extra is absent.
     */
    int requestType = 1;
    /**
     * Becomes 1 after the first automatic submit and is never reset, so the text watchers submit
     * on their own only once per screen; later tries need the button, Enter or Done.
     */
    int autoSubmitted = 0;
    FirebaseAnalytics firebaseAnalytics;
    Tracker appTracker;
    private int loginViaEmail;
    Boolean updateProfile;
    /**
     * Countdown step posted on timerHandler once a second; it reposts itself while time is left,
     * and the zero branch does not repost, which is what stops the loop.
     */
    Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            // Shows the current value before decrementing, so starting at 30 the screen reads
            // "00:30" one second after start and "00:01" thirty seconds after start, and the next
            // tick takes the zero branch.
            if (secondsRemaining != 0) {
                resendText.setTextColor(getResources().getColor(R.color.app_color_indeterminate));
                timerText.setText("00:" + timerFormat.format(secondsRemaining));
                timerText.setTextColor(getResources().getColor(R.color.app_color_secondary));
                // Posting the next tick before the decrement is harmless because both run in this
                // same main-thread call, before the posted tick can fire.
                timerHandler.postDelayed(this, 1000);
                --secondsRemaining;

            } else {
                // At zero the resend label turns to the primary colour to show it is tappable
                // again; onClick accepts resend taps only when secondsRemaining is 0.
                resendText.setTextColor(getResources().getColor(R.color.app_color_primary));
                timerText.setVisibility(View.GONE);
                messageText.setVisibility(View.VISIBLE);
                messageText.setText(getString(R.string.didnt_receive_otp));


            }

        }
    };
    /**
     * Created on the thread that builds the activity (the main thread), so timerTick runs there
     * and may touch views directly.
     */
    Handler timerHandler = new Handler();
    /**
     * Seconds left before resending is allowed; 0 means resend is open, and both the
     * incorrect-code branches and the natural end of the countdown leave it at 0.
     */
    int secondsRemaining = 30;
    CleverTapAPI clevertapApi;
    AppEventsLogger appEventsLogger;
    /**
     * Listens for the "com.app.chkfake.VERIFY_OTP" action and copies the first four characters of
     * its "message" extra into the four digit fields.
     */
    public final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getExtras().getString("message");
            if (message != null) {
                try {
                    // A message containing "From" is ignored entirely; any other text is treated
                    // as the code itself.
                    if (!message.contains("From")) {
                        // Each setText fires that field's watcher, so filling digit 1 to 4 in
                        // order moves focus along and, on the fourth, finds the other three filled
                        // and auto-submits if autoSubmitted is still 0. For a message "4821" the
                        // fields get 4, 8, 2 and 1.
                        otpDigit1.setText(String.valueOf(message.charAt(0)));
                        otpDigit2.setText(String.valueOf(message.charAt(1)));
                        otpDigit3.setText(String.valueOf(message.charAt(2)));
                        otpDigit4.setText(String.valueOf(message.charAt(3)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Guards the Enter and Done handlers against a second submit while a request is pending; the
     * response listener and the error wrapper set it back to false.
     */
    Boolean submitInProgress = false;
    /**
     * Pads the countdown to two digits, so 5 is shown as "05" and 30 as "30".
     */
    NumberFormat timerFormat = new DecimalFormat("00");
    /**
     * Optional launch extras; a non-empty sourceParam adds a source query to the login, register
     * and resend paths, and the other two are only ever appended after it.
     */
    private String sourceParam = null;
    private String verificationId = null;
    private String guestUserId = null;
    /**
     * Waits for the four home-screen data syncs to report in after the welcome dialog's OK button
     * resets their flags; the activity finishes once all four flags on the application object are
     * 1.
     */
    public final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getExtras().getString("EXTRA_INFO");
            // Each known message marks one sync as done; the inner checks only move a flag from 0
            // to 1, so a repeated message changes nothing and an unknown message marks nothing.
            if (message.equals("update_categories")) {
                if (ApplicationController.getInstance().categoriesSynced == 0) {
                    ApplicationController.getInstance().categoriesSynced = 1;
                }
            } else if (message.equals("update_top_verified")) {
                if (ApplicationController.getInstance().topVerifiedSynced == 0) {
                    ApplicationController.getInstance().topVerifiedSynced = 1;
                }
            } else if (message.equals("update_recently_added")) {
                if (ApplicationController.getInstance().recentlyAddedSynced == 0) {
                    ApplicationController.getInstance().recentlyAddedSynced = 1;
                }
            } else if(message.equals("update_banners")){
                if (ApplicationController.getInstance().bannersSynced == 0) {
                    ApplicationController.getInstance().bannersSynced = 1;
                }
            }



            // Checked after every broadcast, so the order in which the four syncs finish does not
            // matter; the last one to arrive triggers the finish.
            if (ApplicationController.getInstance().categoriesSynced == 1 &&
                    ApplicationController.getInstance().topVerifiedSynced == 1 &&
                    ApplicationController.getInstance().recentlyAddedSynced == 1 &&
                    ApplicationController.getInstance().bannersSynced == 1) {
                // Hides the progress shown by the welcome dialog's OK button before closing with
                // RESULT_OK.
                showProgress(false);
                finishWithResultOk();
            }
        }
    };
    /**
     * The joined code from the latest submit; the password-reset branch forwards it to the next
     * screen as "otp".
     */
    String enteredOtp;

    @Override
    public int getLayoutId() {
        return R.layout.activity_otp_verification;
    }

    /**
     * Called by the base activity to build the screen; it sets up analytics, views and receivers,
     * reads the launch extras, starts the countdown and attaches the digit listeners, so any later
     * handler relies on these fields being set here.
     */
    @Override
    public void setupViews() {
        /*Initializing Analytics Tracker*/
        try {
            // Analytics setup is wrapped in one try, so a failure in any SDK call is printed and
            // skipped; views are still initialised below. A failure here can leave later analytics
            // fields null.
            appEventsLogger = AppEventsLogger.newLogger(this);
            clevertapApi = CleverTapAPI.getDefaultInstance(this);
            // Obtain the FirebaseAnalytics instance.
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.setCurrentScreen(this, getResources().getString(R.string.analytics_otp_verification_title), OtpVerificationActivity.this.getClass().getName());

            //Data analytics from Google

            //Obtain the shared Tracker instance
            appTracker = ((ApplicationController) getApplication()).getTracker(
                    ApplicationController.TrackerType.APP_TRACKER);

            //Google Analytics
            appTracker.setScreenName(getResources().getString(R.string.analytics_otp_verification_title));
            //Send a hit to Google Analytics
            appTracker.send(new HitBuilders.ScreenViewBuilder().build());


        } catch (Exception e) {
            e.printStackTrace();
        }

        /*Initializing Views*/
        submitButton = (ImageView) findViewById(R.id.confirm_btn_tv);
        // The button starts disabled and is only enabled by the watchers once all four fields hold
        // text.
        submitButton.setOnClickListener(this);/*Setting button click listener*/
        submitButton.setEnabled(false);
        timerText = (TextView) findViewById(R.id.timer);
        // Both receivers are registered here and unregistered in onDestroy; they stay active while
        // the activity exists, not only while it is visible.
        IntentFilter filter = new IntentFilter("com.app.chkfake.VERIFY_OTP");
        registerAppReceiver(smsReceiver, filter);
        // Action name that refreshReceiver expects, each broadcast carrying an "EXTRA_INFO" string
        // naming one finished sync.
        IntentFilter filter1 = new IntentFilter("refresh_home_screen_api");
        registerAppReceiver(refreshReceiver, filter1);


        parentView = findViewById(R.id.otp_verification_parent);
        messageText = (TextView) findViewById(R.id.message_tv);
        /*Initializing back button. Setting click listener*/
        findViewById(R.id.back_btn_otp).setOnClickListener(this);
        /*Collecting incoming values*/
        Bundle bundle = getIntent().getExtras();
        // Without extras every field keeps its initializer, so requestType stays 1 (login),
        // loginViaEmail stays 0 (phone) and the identifier stays empty.
        if (bundle != null) {
            countryId = bundle.getString("country_id");
            phoneCode = bundle.getString("phoneCode");
            mobileOrEmail = bundle.getString("mobile_no_or_email");
            updateProfile = bundle.getBoolean("updateProfile", false);
            // getInt falls back to 1 only when the key is missing; a present key with any value is
            // used as is.
            requestType = bundle.getInt("is_registration", 1);
            // Only the phone-verification path reads mobileNumber; the other paths use
            // mobileOrEmail.
            if (requestType == 0) {
                mobileNumber = bundle.getString("mobile_no_or_email");
            }
            otpCode = bundle.getString("otpCode");
            // containsKey keeps the null defaults when a key is absent, which the path builders
            // test with a null and length check.
            if (bundle.containsKey("source")) {
                sourceParam = bundle.getString("source");
            }
            if (bundle.containsKey("verification_id")) {
                verificationId = bundle.getString("verification_id");
            }
            if (bundle.containsKey("guest_user_id")) {
                guestUserId = bundle.getString("guest_user_id");
            }
            if (bundle.containsKey("login_via_email")) {
                loginViaEmail = bundle.getInt("login_via_email", 0);
            }
        }
        resendText = (TextView) findViewById(R.id.resend_otp_tv);
        resendText.setOnClickListener(this);
        // First countdown tick fires one second after setup; onDestroy removes it so it cannot
        // touch views after the screen is gone.
        timerHandler.postDelayed(timerTick, 1000);
        /*Updating text dynamically*/
        enterOtpText = (TextView) findViewById(R.id.enter_otp_text);
        String firstPart = "";
        // For phone login the prompt joins the text with a plus sign and the dialled number, e.g.
        // phoneCode "1" and number "5550100" give "<enter_otp> + 15550100"; for email the address
        // is shown alone.
        firstPart = (loginViaEmail == 0) ? String.format("%s %s %s%s", getResources().getString(R.string.enter_otp), "+", phoneCode, mobileOrEmail) : String.format("%s %s", getResources().getString(R.string.enter_otp), mobileOrEmail);
        enterOtpText.setText(firstPart);

        /*Initializing otp digit fields*/
        otpDigit1 = (EditText) findViewById(R.id.digit1);
        otpDigit2 = (EditText) findViewById(R.id.digit2);
        otpDigit3 = (EditText) findViewById(R.id.digit3);
        otpDigit4 = (EditText) findViewById(R.id.digit4);

        /*Setting text changed listeners*/
        otpDigit1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable statusText) {
                // Watcher for digit 1: once it holds text focus moves to digit 2, and the button
                // is enabled only if the other three fields are also non-empty.
                String text = otpDigit1.getText().toString();
                if (!(text.isEmpty())) {
                    otpDigit2.requestFocus();
                    // The same check sits in each of the first three watchers with the field's own
                    // slot replaced, so whichever field is filled last triggers the submit.
                    if (!(otpDigit4.getText().toString().isEmpty()) && !(otpDigit3.getText().toString().isEmpty()) && !(otpDigit2.getText().toString().isEmpty())) {

                        submitButton.setImageResource(R.drawable.ic_submitbtn_active_bsec);
                        submitButton.setEnabled(true);
                        // Sets submitInProgress before calling submitOtp so a simultaneous Enter
                        // or Done is ignored, and sets autoSubmitted so later edits cannot submit
                        // again by themselves.
                        if (autoSubmitted == 0) {
                            submitInProgress = true;
                            autoSubmitted = 1;
                            submitOtp();
                        }

                    } else {
                        // Emptying a field does not disable the button, because this branch only
                        // runs when the current field is non-empty and another field is still
                        // empty.
                        submitButton.setImageResource(R.drawable.ic_submitbtn_inactive);
                        submitButton.setEnabled(false);
                    }
                }
            }
        });

        otpDigit2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable statusText) {
                // Watcher for digit 2, same rules as digit 1 with focus moving on to digit 3.
                String text = otpDigit2.getText().toString();
                if (!(text.isEmpty())) {
                    otpDigit3.requestFocus();
                    if (!(otpDigit4.getText().toString().isEmpty()) && !(otpDigit3.getText().toString().isEmpty()) && !(otpDigit1.getText().toString().isEmpty())) {

                        submitButton.setImageResource(R.drawable.ic_submitbtn_active_bsec);
                        submitButton.setEnabled(true);
                        if (autoSubmitted == 0) {
                            submitInProgress = true;
                            autoSubmitted = 1;
                            submitOtp();
                        }

                    } else {
                        submitButton.setImageResource(R.drawable.ic_submitbtn_inactive);
                        submitButton.setEnabled(false);
                    }
                }
            }
        });

        otpDigit3.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable statusText) {
                // Watcher for digit 3, same rules with focus moving on to digit 4.
                String text = otpDigit3.getText().toString();
                if (!(text.isEmpty())) {
                    otpDigit4.requestFocus();
                    if (!(otpDigit4.getText().toString().isEmpty()) && !(otpDigit2.getText().toString().isEmpty()) && !(otpDigit1.getText().toString().isEmpty())) {

                        submitButton.setImageResource(R.drawable.ic_submitbtn_active_bsec);
                        submitButton.setEnabled(true);
                        if (autoSubmitted == 0) {
                            submitInProgress = true;
                            autoSubmitted = 1;
                            submitOtp();
                        }

                    } else {
                        submitButton.setImageResource(R.drawable.ic_submitbtn_inactive);
                        submitButton.setEnabled(false);
                    }
                }
            }
        });
        // Watcher for digit 4 checks only the other three fields, so it runs its check even when
        // digit 4 itself was just cleared.
        otpDigit4.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable statusText) {
                // If digit 4 is cleared while 1 to 3 still hold text, this branch enables the
                // button; the incorrect-code handler below disables it again after clearing all
                // fields for that reason.
                if (!(otpDigit3.getText().toString().isEmpty()) && !(otpDigit2.getText().toString().isEmpty()) && !(otpDigit1.getText().toString().isEmpty())) {
                    submitButton.setImageResource(R.drawable.ic_submitbtn_active_bsec);
                    submitButton.setEnabled(true);
                    if (autoSubmitted == 0) {
                        submitInProgress = true;
                        autoSubmitted = 1;
                        submitOtp();
                    }
                } else {
                    submitButton.setImageResource(R.drawable.ic_submitbtn_inactive);
                    submitButton.setEnabled(false);
                }
            }
        });


        // Hardware Enter on the last field submits at once; the submitInProgress guard stops the
        // up-event, which follows the down-event, from sending a second request.
        otpDigit4.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Also sets submitInProgress when the fields are not all filled and isOtpFilled
                // only shows a snackbar.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (!(submitInProgress))) {
                    submitInProgress = true;
                    if (isOtpFilled()) {
                        if (requestType == 1) {
                            loginWithOtp();
                        } else if (requestType == 0) {
                            verifyPhoneOtp();
                        } else if (requestType == 2) {
                            verifyPasswordOtp();
                        } else if (requestType == 4) {
                            registerWithOtp();
                        }

                    }
                    // Returning true consumes Enter so the field does not handle it too.
                    return true;
                }
                return false;
            }
        });

        // Keyboard Done on the last field submits the same way as Enter, guarded by the same flag.
        otpDigit4.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == KeyEvent.KEYCODE_ENTER)) && (!(submitInProgress))) {
                    submitInProgress = true;
                    if (isOtpFilled()) {
                        if (requestType == 1) {
                            loginWithOtp();
                        } else if (requestType == 0) {
                            verifyPhoneOtp();
                        } else if (requestType == 2) {
                            verifyPasswordOtp();
                        } else if (requestType == 4) {
                            registerWithOtp();
                        }

                    }
                    return true;
                }
                return false;
            }
        });

        // Read last and defaulted to empty on failure; nothing else in this class reads
        // fromScreen.
        try {
            fromScreen = getIntent().getStringExtra("extra_from");
        } catch (Exception e) {
            e.printStackTrace();
            fromScreen = "";
        }
    }

    /**
     * On API 33 and above registerReceiver needs an export flag for these dynamic receivers;
     * RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions, while older releases
     * use the two-argument form.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Posts the identifier and code to the login endpoint; the reply goes to createLoginListener
     * and errors to createApiCallback, which resets submitInProgress.
     */
    private void loginWithOtp() {
        /*Checking internet connection*/
        if (AppUtils.isNetworkConnected(this)) {
            try {

                // Hides the keyboard and shows progress before the request; createLoginListener
                // hides progress when the reply arrives.
                AppUtils.hideKeyboardForView(getApplicationContext(), otpDigit4);

                /*Updating ui*/
                showProgress(true);
                JSONObject postBody;
                ApiService<LoginResponse> mReq;
                /*Getting the edit text values*/

                JSONObject jsonObject = new JSONObject();
                // Email login sends "email_id"; phone login sends "phone" plus "cc", the code
                // CountryDao finds for countryId.
                if (loginViaEmail == 1) {
                    jsonObject.put("email_id", mobileOrEmail);
                } else {
                    jsonObject.put("phone", mobileOrEmail);
                    CountryDao countryDao = new CountryDao(OtpVerificationActivity.this);
                    String code_cc = countryDao.getCountryCodeById(countryId);
                    jsonObject.put("cc", code_cc);
                }

                // Joins the trimmed fields in order, e.g. "4", "8", "2", "1" become "4821";
                // isOtpFilled has already checked that none is empty.
                String mString = otpDigit1.getText().toString().trim() + otpDigit2.getText().toString().trim()
                        + otpDigit3.getText().toString().trim() + otpDigit4.getText().toString().trim();
                enteredOtp = mString;
                jsonObject.put("otp", mString);

                postBody = jsonObject;
                /*Using Generics for handling response*/
                mReq = new ApiService<>();
                String login_path = "/wsapi/auth/login";
                // Extra query parameters are only added after a non-empty source, since
                // verification_id and guest_user_id are joined with "&". Source "abc" and
                // verification id "v1" give "/wsapi/auth/login?source=abc&verification_id=v1".
                if (sourceParam != null && sourceParam.length() > 0) {
                    login_path = login_path + "?source=" + sourceParam;
                    if(verificationId!=null && verificationId.length()>0)
                    {
                        login_path = login_path + "&verification_id=" + verificationId;
                    }
                    if(guestUserId!=null && guestUserId.length()>0)
                    {
                        login_path = login_path + "&guest_user_id=" + guestUserId;
                    }
                }
                // The exception catch around this block covers JSON errors and request setup; if
                // it fires, progress stays visible.
                mReq.sendRequest(LoginResponse.class, Request.Method.POST, null, postBody, createLoginListener(), createApiCallback(), logTag, login_path);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Offline the request is not sent and a snackbar offers a retry; the retry only calls
            // loginWithOtp when requestType is still 1.
            snackbar = SnackbarHelper.make(parentView, getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (requestType == 1) {
                                loginWithOtp();
                            }
                        }
                    })
                    .show();

        }

    }

    /**
     * Posts the registration body, which adds country, stored user and device ids and the app
     * instance id to the login-style identifier and code, to the register endpoint.
     */
    private void registerWithOtp() {
        /*Checking internet connection*/
        if (AppUtils.isNetworkConnected(this)) {
            try {

                AppUtils.hideKeyboardForView(getApplicationContext(), otpDigit4);

                /*Updating ui*/
                showProgress(true);
                JSONObject postBody;
                ApiService<LoginResponse> mReq;
                /*Getting the edit text values*/

                JSONObject jsonObject = new JSONObject();
                if (loginViaEmail == 1) {
                    jsonObject.put("email_id", mobileOrEmail);
                } else {
                    jsonObject.put("phone", mobileOrEmail);
                    CountryDao countryDao = new CountryDao(OtpVerificationActivity.this);
                    String code_cc = countryDao.getCountryCodeById(countryId);
                    jsonObject.put("cc", code_cc);
                }
                // Registration sends country_id for both email and phone sign-ups, unlike login.
                jsonObject.put("country_id", countryId);
                String mString = otpDigit1.getText().toString().trim() + otpDigit2.getText().toString().trim()
                        + otpDigit3.getText().toString().trim() + otpDigit4.getText().toString().trim();
                enteredOtp = mString;
                jsonObject.put("otp", mString);
                // Reads the stored user_id and device_id preferences written elsewhere; values
                // saved earlier by this screen's success branches are sent on later registrations.
                jsonObject.put("user_id", AppUtils.getPreferenceString(OtpVerificationActivity.this, "user_id"));
                jsonObject.put("device_id", AppUtils.getPreferenceString(OtpVerificationActivity.this, "device_id"));
                jsonObject.put("app_instance_id", ApplicationController.getInstance().getFirebaseToken());


                postBody = jsonObject;
                /*Using Generics for handling response*/
                mReq = new ApiService<>();
                // Same query building rule as login: nothing is added when sourceParam is null or
                // empty.
                String register_path = "/wsapi/auth/register";
                if (sourceParam != null && sourceParam.length() > 0) {
                    register_path = register_path + "?source=" + sourceParam;

                    if(verificationId!=null && verificationId.length()>0)
                    {
                        register_path = register_path + "&verification_id=" + verificationId;
                    }
                    if(guestUserId!=null && guestUserId.length()>0)
                    {
                        register_path = register_path + "&guest_user_id=" + guestUserId;
                    }
                }
                // Registration shares createLoginListener, where requestType 4 takes the same
                // success branch as login and also logs a failure event on reply code 204.
                mReq.sendRequest(LoginResponse.class, Request.Method.POST, null, postBody, createLoginListener(), createApiCallback(), logTag, register_path);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            snackbar = SnackbarHelper.make(parentView, getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            registerWithOtp();
                        }
                    }).show();

        }

    }

    /**
     * Asks the server to resend a code via a GET to the check-user endpoint; it is only called
     * from the resend tap once the countdown has reached zero.
     */
    private void checkUser() {
        /*Checking internet connection*/
        if (AppUtils.isNetworkConnected(this)) {
            try {
                /*Updating ui*/
                showProgress(true);
                AppUtils.hideKeyboard(this);
                ApiService<LoginResponse> mReq;
                String check_user_path;
                // URLEncoder.encode can throw for an unknown charset name; that is caught below
                // with the rest of the block.
                if (loginViaEmail == 1) {
                    check_user_path = "/wsapi/auth/check/user?email_id=" + URLEncoder.encode(mobileOrEmail, "UTF-8");
                } else {
                    // The phone path already starts its query with "?", so every parameter added
                    // later is joined with "&".
                    check_user_path = "/wsapi/auth/check/user?cc=" + phoneCode + "&phone=" + mobileOrEmail;

                }
                // With source "abc" an email request becomes
                // "/wsapi/auth/check/user?email_id=...&source=abc", plus verification and guest
                // ids when present.
                if (sourceParam != null && sourceParam.length() > 0) {
                    // The path already carries a query string
                    check_user_path = check_user_path + "&source=" + sourceParam;

                    if(verificationId!=null && verificationId.length()>0)
                    {
                        check_user_path = check_user_path + "&verification_id=" + verificationId;
                    }
                    if(guestUserId!=null && guestUserId.length()>0)
                    {
                        check_user_path = check_user_path + "&guest_user_id=" + guestUserId;
                    }
                }

                /*Using Generics for handling response*/
                mReq = new ApiService<>();
                // GET with no body; createCheckUserListener only hides progress and reports an
                // empty reply, so a successful resend changes nothing on screen.
                mReq.sendRequest(LoginResponse.class, Request.Method.GET, null, null, createCheckUserListener(), createApiCallback(), logTag, check_user_path);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            SnackbarHelper.make(parentView, getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkUser();
                        }
                    }).show();

        }
    }

    /**
     * Verifies a phone for an already signed-in user, using mobileNumber, which setupViews only
     * fills when requestType is 0.
     */
    private void verifyPhoneOtp() {
        /*Checking internet connection*/
        if (AppUtils.isNetworkConnected(this)) {
            try {

                AppUtils.hideKeyboardForView(getApplicationContext(), otpDigit4);

                /*Updating ui*/
                showProgress(true);
                JSONObject postBody;
                ApiService<LoginResponse> mReq;
                /*Getting the edit text values*/

                JSONObject jsonObject = new JSONObject();


                // Sends phone, country code, country_id and the joined code.
                jsonObject.put("phone", mobileNumber);
                CountryDao countryDao = new CountryDao(OtpVerificationActivity.this);
                String code_cc = countryDao.getCountryCodeById(countryId);
                jsonObject.put("cc", code_cc);
                jsonObject.put("country_id", countryId);
                String mString = otpDigit1.getText().toString().trim() + otpDigit2.getText().toString().trim()
                        + otpDigit3.getText().toString().trim() + otpDigit4.getText().toString().trim();
                enteredOtp = mString;
                jsonObject.put("otp", mString);

                postBody = jsonObject;
                /*Using Generics for handling response*/
                mReq = new ApiService<>();
                // PUT to the phone-verification endpoint with the stored user_id and token
                // preferences in the query string; the reply goes to createLoginListener, where
                // requestType 0 saves the returned profile.
                mReq.sendRequest(LoginResponse.class, Request.Method.PUT, null, postBody, createLoginListener(), createApiCallback(), logTag,
                        "/wsapi/users/verify/phone?" + "user_id=" + AppUtils.getPreferenceString(OtpVerificationActivity.this, "user_id")
                                + "&token=" + AppUtils.getPreferenceString(OtpVerificationActivity.this, "token"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            snackbar = SnackbarHelper.make(parentView, getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            verifyPhoneOtp();
                        }
                    }).show();

        }

    }

    /**
     * Checks a code before a password reset by posting phone, country code and code; a 200 reply
     * opens the reset screen from createLoginListener.
     */
    private void verifyPasswordOtp() {
        /*Checking internet connection*/
        if (AppUtils.isNetworkConnected(this)) {
            try {

                AppUtils.hideKeyboardForView(getApplicationContext(), otpDigit4);

                /*Updating ui*/
                showProgress(true);
                JSONObject postBody;
                ApiService<LoginResponse> mReq;
                /*Getting the edit text values*/

                JSONObject jsonObject = new JSONObject();


                jsonObject.put("phone", mobileOrEmail);
                CountryDao countryDao = new CountryDao(OtpVerificationActivity.this);
                String code_cc = countryDao.getCountryCodeById(countryId);
                jsonObject.put("cc", code_cc);
                String mString = otpDigit1.getText().toString().trim() + otpDigit2.getText().toString().trim()
                        + otpDigit3.getText().toString().trim() + otpDigit4.getText().toString().trim();
                enteredOtp = mString;
                jsonObject.put("otp", mString);

                postBody = jsonObject;
                /*Using Generics for handling response*/
                mReq = new ApiService<>();
                // No source, verification or guest parameters are added on this path.
                mReq.sendRequest(LoginResponse.class, Request.Method.POST, null, postBody, createLoginListener(),
                        createApiCallback(), logTag, "/wsapi/auth/verify/otp/password");
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            snackbar = SnackbarHelper.make(parentView, getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            verifyPasswordOtp();
                        }
                    }).show();

        }
    }

    /**
     * Wraps the base error listener so any network or server error clears submitInProgress before
     * the base handling runs, letting Enter or Done submit again.
     */
    @Override
    protected Response.ErrorListener createApiCallback() {
        final Response.ErrorListener baseListener = super.createApiCallback();
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                submitInProgress = false;
                baseListener.onErrorResponse(error);
            }
        };
    }

    /**
     * Called from refreshReceiver once all four syncs are flagged, so it closes the screen only
     * after the welcome dialog's OK flow.
     */
    private void finishWithResultOk() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Response handler...
     */
    private Response.Listener<LoginResponse> createLoginListener() {
        // Shared reply handler for login, register, phone verification and password-code checks;
        // it always hides progress and clears submitInProgress first, then branches on the reply's
        // success code and then on requestType.
        return new Response.Listener<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse response) {
                showProgress(false);
                submitInProgress = false;
                // A null reply takes the last branch, which logs a "no_response" failure and shows
                // an invalid-request snackbar without closing.
                if (response != null) {
                    // 200 is success; 204 and 401 are both treated as a wrong code, and any other
                    // value does nothing beyond hiding progress.
                    if (response.getSuccess() == HttpURLConnection.HTTP_OK) {
                        // Phone verification saves the returned profile, sets RESULT_OK with the
                        // launch intent, and leaves through finish below.
                        if (requestType == 0) {
                            LoginResult result = response.getResult();
                            // Stores phoneCode through setCountryId, as the registration branch
                            // below also does.
                            ApplicationController.getInstance().setCountryId(phoneCode);
                            if (result != null) {
                                if (result.getUserId() != null) {
                                    AppUtils.savePreferenceString(OtpVerificationActivity.this, "user_id", result.getUserId());
                                }
                                if (result.getRegionCountryId() != null) {
                                    AppUtils.savePreferenceString(OtpVerificationActivity.this, "prefs_region_country_id", result.getRegionCountryId());
                                }
                                // Saves the country id from the launch extras, not from the reply.
                                AppUtils.savePreferenceString(OtpVerificationActivity.this, "prefs_phone_country_id", countryId);

                                if (result.getNameOfUser() != null) {
                                    AppUtils.savePreferenceString(OtpVerificationActivity.this, "prefs_name", result.getNameOfUser());
                                }
                                if (result.getCountryName() != null) {
                                    AppUtils.savePreferenceString(OtpVerificationActivity.this, "prefs_country_name", result.getCountryName());
                                }



                                if (result.getEmail() != null) {
                                    AppUtils.savePreferenceString(OtpVerificationActivity.this, "prefs_email", result.getEmail());
                                }
                                // Runs after the reply's email is saved, so the typed identifier
                                // overwrites prefs_email on email login; on phone login it goes
                                // into prefs_phone instead.
                                if (loginViaEmail == 1) {
                                    AppUtils.savePreferenceString(OtpVerificationActivity.this, "prefs_email", mobileOrEmail);
                                } else {
                                    AppUtils.savePreferenceString(OtpVerificationActivity.this, "prefs_phone", mobileOrEmail);
                                }
                                if (result.getDob() != null) {
                                    AppUtils.savePreferenceString(OtpVerificationActivity.this, "prefs_dob", result.getDob());
                                }
                                if (result.getGender() != null) {
                                    // Any gender other than "male" in any case is stored as
                                    // "Female": "MALE" gives "Male", "other" gives "Female".
                                    if (result.getGender().equalsIgnoreCase("Male")) {
                                        AppUtils.savePreferenceString(OtpVerificationActivity.this, "prefs_gender", "Male");
                                    } else {
                                        AppUtils.savePreferenceString(OtpVerificationActivity.this, "prefs_gender", "Female");
                                    }
                                }
                                // The reply's verified and password flags are narrowed to 1 or 0;
                                // only exactly 1 stores 1, so a value of 2 stores 0.
                                if(result.getIsPhoneNumberVerified()==1){
                                    AppUtils.savePreferenceInt(OtpVerificationActivity.this,"prefs_is_phone_number_verified",1);
                                } else {
                                    AppUtils.savePreferenceInt(OtpVerificationActivity.this,"prefs_is_phone_number_verified",0);
                                }

                                if(result.getIsEmailVerified()==1){
                                    AppUtils.savePreferenceInt(OtpVerificationActivity.this,"prefs_is_email_verified",1);
                                } else {
                                    AppUtils.savePreferenceInt(OtpVerificationActivity.this,"prefs_is_email_verified",0);
                                }
                                if(result.getIsPasswordSet()==1){
                                    AppUtils.savePreferenceInt(OtpVerificationActivity.this,"prefs_is_password_set",1);
                                } else {
                                    AppUtils.savePreferenceInt(OtpVerificationActivity.this,"prefs_is_password_set",0);
                                }
                                if (result.getRegistrationMedium() != null) {
                                    AppUtils.savePreferenceString(OtpVerificationActivity.this, "registration_medium", result.getRegistrationMedium());
                                }




                                // Pushes the user id saved above as the analytics profile
                                // identity.
                                HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
                                profileUpdate.put("Identity", AppUtils.getPreferenceString(OtpVerificationActivity.this, "user_id"));
                                clevertapApi.profile.push(profileUpdate);


                            }
                            // Set inside the success branch whether or not the reply had a result,
                            // so the caller always gets RESULT_OK on a 200 reply here.
                            setResult(Activity.RESULT_OK, getIntent());

                        } else if (requestType == 2) {
                            // Hands the identifier, country, dial code and the code just accepted
                            // to the reset screen, which presumably needs the code again.
                            Intent intent = new Intent(OtpVerificationActivity.this, ResetPasswordActivity.class);
                            intent.putExtra("mobileNo", mobileOrEmail);
                            intent.putExtra("country_id", countryId);
                            intent.putExtra("phoneCode", phoneCode);
                            intent.putExtra("otp", enteredOtp);
                            // Request code 1990 is matched in onActivityResult, which finishes
                            // this screen only when the reset screen returns RESULT_OK.
                            startActivityForResult(intent, 1990);

                            // Returns without finish so the user can come back here if the reset
                            // screen is closed without success.
                            return;

                        } else {
                            // Login and registration (types 1 and 4, and any other value) share
                            // this branch, so a login also logs the registration-done event in all
                            // three analytics SDKs.
                            Bundle params = new Bundle();
                            params.putString("item_name", getString(R.string.analytics_event_registration_done));
                            params.putString("medium", "phone");
                            firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_registration_done), params);

                            HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
                            profileUpdate.put("medium", "phone");
                            clevertapApi.event.push(getResources().getString(R.string.analytics_event_registration_done), profileUpdate);

                            appEventsLogger.logEvent(getResources().getString(R.string.analytics_event_registration_done), params);

                            LoginResult result = response.getResult();

                            // The token is saved before the null-result check, so a 200 reply with
                            // no result still stores the token and marks the user as not a guest.
                            AppUtils.savePreferenceString(OtpVerificationActivity.this, "token", response.getToken());
                            ApplicationController.getInstance().setCountryId(phoneCode);
                            // Guest flag starts as "0" and is only replaced if the reply carries
                            // its own guest value further down.
                            AppUtils.savePreferenceString(OtpVerificationActivity.this, "prefs_guest_user", "0");


                            // With no result the method returns early: progress is hidden but the
                            // screen stays open and no result is set.
                            if (result == null) {
                                return;
                            }
                            if (result.getUserId() != null) {
                                AppUtils.savePreferenceString(OtpVerificationActivity.this, "user_id", result.getUserId());
                            }
                            if (result.getNameOfUser() != null) {
                                AppUtils.savePreferenceString(OtpVerificationActivity.this, "prefs_name", result.getNameOfUser());
                            }
                            if (result.getRegionCountryId() != null) {
                                AppUtils.savePreferenceString(OtpVerificationActivity.this, "prefs_region_country_id", result.getRegionCountryId());
                            }
                            if (result.getCountryName() != null) {
                                AppUtils.savePreferenceString(OtpVerificationActivity.this, "prefs_country_name", result.getCountryName());
                            }
                            if (result.getDob() != null) {
                                AppUtils.savePreferenceString(OtpVerificationActivity.this, "prefs_dob", result.getDob());
                            }
                            if (result.getEmail() != null) {
                                AppUtils.savePreferenceString(OtpVerificationActivity.this, "prefs_email", result.getEmail());
                            }
                            if (loginViaEmail == 1) {
                                AppUtils.savePreferenceString(OtpVerificationActivity.this, "prefs_email", mobileOrEmail);
                            } else {
                                AppUtils.savePreferenceString(OtpVerificationActivity.this, "prefs_phone", mobileOrEmail);
                            }
                            AppUtils.savePreferenceString(OtpVerificationActivity.this, "prefs_phone_country_id", countryId);
                            if (result.getGender() != null) {
                                if (result.getGender().equalsIgnoreCase("Male")) {
                                    AppUtils.savePreferenceString(OtpVerificationActivity.this, "prefs_gender", "Male");
                                } else {
                                    AppUtils.savePreferenceString(OtpVerificationActivity.this, "prefs_gender", "Female");
                                }
                            }
                            if(result.getIsPhoneNumberVerified()==1){
                                AppUtils.savePreferenceInt(OtpVerificationActivity.this,"prefs_is_phone_number_verified",1);
                            } else {
                                AppUtils.savePreferenceInt(OtpVerificationActivity.this,"prefs_is_phone_number_verified",0);
                            }

                            if(result.getIsEmailVerified()==1){
                                AppUtils.savePreferenceInt(OtpVerificationActivity.this,"prefs_is_email_verified",1);
                            } else {
                                AppUtils.savePreferenceInt(OtpVerificationActivity.this,"prefs_is_email_verified",0);
                            }
                            if(result.getIsPasswordSet()==1){
                                AppUtils.savePreferenceInt(OtpVerificationActivity.this,"prefs_is_password_set",1);
                            } else {
                                AppUtils.savePreferenceInt(OtpVerificationActivity.this,"prefs_is_password_set",0);
                            }

                            if (result.getRegistrationMedium() != null) {
                                AppUtils.savePreferenceString(OtpVerificationActivity.this, "registration_medium", result.getRegistrationMedium());
                            }
                            // Overwrites the "0" saved above when the server sends its own guest
                            // value.
                            if (result.getGuestUser() != null) {
                                AppUtils.savePreferenceString(OtpVerificationActivity.this, "prefs_guest_user", result.getGuestUser());
                            }


                            // Profile name, email and phone are read back from preferences, so
                            // values kept from earlier sessions are pushed when the reply lacks
                            // them.
                            profileUpdate = new HashMap<String, Object>();
                            profileUpdate.put("Name", AppUtils.getPreferenceString(OtpVerificationActivity.this, "prefs_name"));
                            profileUpdate.put("Email", AppUtils.getPreferenceString(OtpVerificationActivity.this, "prefs_email"));
                            profileUpdate.put("Phone", AppUtils.getPreferenceString(OtpVerificationActivity.this, "prefs_phone"));
                            clevertapApi.profile.push(profileUpdate);

                            // Identity is pushed separately from the name, email and phone map.
                            HashMap<String, Object> profileUpdate1 = new HashMap<String, Object>();
                            profileUpdate1.put("Identity", AppUtils.getPreferenceString(OtpVerificationActivity.this, "user_id"));
                            clevertapApi.profile.push(profileUpdate1);


                            // A user-group result marks the user as whitelisted and stores the
                            // location flag, company id, name and relation that other screens read
                            // from preferences.
                            UserGroupResult userGroupResult = response.getUserGroupResult();
                            if(userGroupResult!=null) {

                                    AppUtils.savePreferenceInt(OtpVerificationActivity.this , "loc_on_start_chk", response.getUserGroupResult().getLocRequired());
                                    AppUtils.savePreferenceInt(OtpVerificationActivity.this , "company_id_for_user_group", response.getUserGroupResult().getCompanyId());
                                AppUtils.savePreferenceInt(OtpVerificationActivity.this , "prefs_is_user_whitelisted", 1);
                                AppUtils.savePreferenceString(OtpVerificationActivity.this , "prefs_whitelisted_user_company_name", response.getUserGroupResult().getCompanyName());
                                AppUtils.savePreferenceString(OtpVerificationActivity.this , "prefs_whitelisted_user_relation_with_company", response.getUserGroupResult().getRelationshipWithCompany());

                                    // The welcome dialog takes over closing the screen: its OK
                                    // button starts the sync that refreshReceiver waits for, so
                                    // finish must not run here.
                                    showWelcomeDialog(userGroupResult);

                                    // Returning here skips both setResult and finish;
                                    // finishWithResultOk sets RESULT_OK later.
                                    return;
                            } else {

                                // Without a group the location flag and whitelist flag are reset
                                // to 0 so values from an earlier session do not remain.
                                AppUtils.savePreferenceInt(OtpVerificationActivity.this , "loc_on_start_chk", 0);
                                AppUtils.savePreferenceInt(OtpVerificationActivity.this , "prefs_is_user_whitelisted", 0);
                                // Reached by both the requestType 0 branch and the no-group login
                                // branch; the 2 branch and the early returns skip it.
                                setResult(Activity.RESULT_OK);
                            }

                        }
                        /*Finishing activity*/
                        finish();

                    } else if (response.getSuccess() == 204) {
                        // Only registration logs the failure event on a 204 reply; the 401 branch
                        // below logs it for every request type.
                        if (requestType == 4) {
                            Bundle params = new Bundle();
                            params.putString("item_name", getString(R.string.analytics_event_registration_failure));
                            params.putString("medium", "phone");
                            params.putString("error_code", "Incorrect OTP entered");
                            firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_registration_failure), params);
                            HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
                            profileUpdate.put("medium", "phone");
                            profileUpdate.put("error_code", "Incorrect OTP entered");
                            clevertapApi.event.push(getResources().getString(R.string.analytics_event_registration_failure), profileUpdate);
                            appEventsLogger.logEvent(getResources().getString(R.string.analytics_event_registration_failure), params);

                        }
                        // Clearing in order 1 to 4 leaves the other fields empty when digit 4's
                        // watcher runs, so each watcher either does nothing or disables the
                        // button.
                        otpDigit1.setText("");
                        otpDigit2.setText("");
                        otpDigit3.setText("");
                        otpDigit4.setText("");
                        // Explicitly disables the button even though the watchers may already have
                        // done so, so the cleared state never shows an active button.
                        submitButton.setImageResource(R.drawable.ic_submitbtn_inactive);
                        submitButton.setEnabled(false);
                        timerText.setVisibility(View.GONE);
                        messageText.setVisibility(View.VISIBLE);
                        // Stops the countdown and sets the seconds to 0 below, which makes resend
                        // available at once and shows the incorrect-code message in place of the
                        // timer.
                        timerHandler.removeCallbacks(timerTick);

                        messageText.setText(getString(R.string.incorrect_otp));
                        // With secondsRemaining at 0 the next resend tap restarts the countdown
                        // from 30 and asks for a new code.
                        secondsRemaining = 0;
                        resendText.setTextColor(getResources().getColor(R.color.app_color_primary));
                    } else if (response.getSuccess() == 401) {
                        // Logs the same failure event as above, without checking requestType.
                        Bundle params = new Bundle();
                        params.putString("item_name", getString(R.string.analytics_event_registration_failure));
                        params.putString("medium", "phone");
                        params.putString("error_code", "Incorrect OTP entered");
                        firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_registration_failure), params);
                        HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
                        profileUpdate.put("medium", "phone");
                        profileUpdate.put("error_code", "Incorrect OTP entered");
                        clevertapApi.event.push(getResources().getString(R.string.analytics_event_registration_failure), profileUpdate);
                        appEventsLogger.logEvent(getResources().getString(R.string.analytics_event_registration_failure), params);
                        // Clearing digit 4 first runs its watcher while 1 to 3 still hold text,
                        // which enables the button; the lines after the clearing switch it back
                        // off.
                        otpDigit4.setText("");
                        otpDigit3.setText("");
                        otpDigit2.setText("");
                        otpDigit1.setText("");
                        // Required after the 4-to-1 clearing order, otherwise the button would
                        // stay enabled with all fields empty.
                        submitButton.setImageResource(R.drawable.ic_submitbtn_inactive);
                        submitButton.setEnabled(false);
                        timerText.setVisibility(View.GONE);
                        messageText.setVisibility(View.VISIBLE);
                        timerHandler.removeCallbacks(timerTick);

                        messageText.setText(getString(R.string.incorrect_otp));
                        secondsRemaining = 0;
                        resendText.setTextColor(getResources().getColor(R.color.app_color_primary));
                    }
                } else {
                    // A null reply is logged as "no_response" in all three analytics SDKs before
                    // the snackbar.
                    Bundle params = new Bundle();
                    params.putString("item_name", getString(R.string.analytics_event_registration_failure));
                    params.putString("medium", "phone");
                    params.putString("error_code", "no_response");
                    firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_registration_failure), params);
                    HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
                    profileUpdate.put("medium", "phone");
                    profileUpdate.put("error_code", "no_response");
                    clevertapApi.event.push(getResources().getString(R.string.analytics_event_registration_failure), profileUpdate);
                    appEventsLogger.logEvent(getResources().getString(R.string.analytics_event_registration_failure), params);

                    // The screen stays open; the user can retry with the button since the fields
                    // keep their text.
                    snackbar = SnackbarHelper.make(parentView, getString(R.string.invalid_request)).show();
                }
            }
        };
    }


    /**
     * Listener for the resend request: it only hides progress, and a null reply shows the
     * invalid-request snackbar.
     */
    private Response.Listener<LoginResponse> createCheckUserListener() {
        return new Response.Listener<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse response) {
                showProgress(false);
                if (response == null) {
                    SnackbarHelper.make(parentView, getString(R.string.invalid_request)).show();
                }
            }
        };
    }

    /**
     * Returns true only when all four fields hold non-blank text after trimming; otherwise it
     * hides the keyboard and shows a snackbar saying the code is required.
     */
    private boolean isOtpFilled() {
        String mString = otpDigit1.getText().toString().trim() + otpDigit2.getText().toString().trim()
                + otpDigit3.getText().toString().trim() + otpDigit4.getText().toString().trim();

        // Trimming means a field holding only a space counts as empty.
        if (otpDigit1.getText().toString().trim().isEmpty() || otpDigit2.getText().toString().trim().isEmpty() ||
                otpDigit3.getText().toString().trim().isEmpty() || otpDigit4.getText().toString().trim().isEmpty()) {
            AppUtils.hideKeyboard(OtpVerificationActivity.this);
            snackbar = SnackbarHelper.make(parentView, getString(R.string.opt_required)).show();
            return false;
        }


        // Callers rely on this to choose an endpoint; when it is false none of them sends
        // anything.
        return true;
    }

    /**
     * Entry point for the automatic submit from the watchers; it picks the same endpoint by
     * requestType as the button, Enter and Done handlers.
     */
    private void submitOtp() {

        if (isOtpFilled()) {
            if (requestType == 1) {
                loginWithOtp();
            } else if (requestType == 0) {
                verifyPhoneOtp();
            } else if (requestType == 2) {
                verifyPasswordOtp();
            } else if (requestType == 4) {
                registerWithOtp();
            }

        }
    }

    /**
     * Propagates success from the password reset screen: only request 1990 with RESULT_OK closes
     * this screen with RESULT_OK too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or a cancelled reset leaves this screen open.
        if (requestCode == 1990) {
            /*Setting result ok*/
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
                return;
            }
        }
    }

    /**
     * Handles the submit button, the back arrow and the resend label; the submit case does not
     * check or set submitInProgress.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn_tv:

                // Same dispatch as submitOtp, so types other than 0, 1, 2 and 4 send nothing.
                if (isOtpFilled()) {
                    if (requestType == 1) {
                        loginWithOtp();
                    } else if (requestType == 0) {
                        verifyPhoneOtp();
                    } else if (requestType == 2) {
                        verifyPasswordOtp();
                    } else if (requestType == 4) {
                        registerWithOtp();
                    }

                }
                break;
            case R.id.back_btn_otp:
                /*Closing current screen*/
                finish();
                break;

            case R.id.resend_otp_tv:

                // While the countdown runs secondsRemaining is above 0, so taps on resend are
                // ignored.
                if (secondsRemaining == 0) {
                    timerText.setVisibility(View.VISIBLE);
                    messageText.setVisibility(View.GONE);
                    // The tick had stopped at 0 or was removed, so posting it again here restarts
                    // a single countdown from 30 instead of running two at once.
                    secondsRemaining = 30;
                    timerHandler.postDelayed(timerTick, 1000);
                    // Sends the resend request after the timer is restarted, so the countdown
                    // shows even if the user is offline and only the snackbar appears.
                    checkUser();
                    return;
                } else {
                    return;
                }

        }
    }

    /**
     * Adds nothing to the default back handling, which finishes without setting a result.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        /*Checking id*/
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops the countdown so it does not keep touching views after destruction, then unregisters
     * both receivers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timerHandler.removeCallbacks(timerTick);
        try {
            // unregisterReceiver throws if a receiver was never registered; the shared catch means
            // a failure on the first call also skips the second.
            unregisterReceiver(refreshReceiver);
            unregisterReceiver(smsReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Shows a non-dismissable welcome for a user in a company group with the user's name, company
     * name and logo; its OK button starts the data refresh that refreshReceiver turns into
     * finishing with RESULT_OK.
     */
    private void showWelcomeDialog(UserGroupResult userGroupResult) {
        if(userGroupResult!=null) {
            // custom dialog
            final Dialog dialog = new Dialog(OtpVerificationActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.login_dialog);
            // The dialog cannot be cancelled by back or an outside tap, so OK is the only way
            // forward.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            SearchTextView name_tv = dialog.findViewById(R.id.name_tv);
            SearchTextView details_tv = dialog.findViewById(R.id.details_tv);
            SearchTextView ok_btn = dialog.findViewById(R.id.ok_btn);
            ImageView company_logo = dialog.findViewById(R.id.company_logo);
            String comapnyName = userGroupResult.getCompanyName();
            name_tv.setText(String.format("%s %s", getString(R.string.welcome), userGroupResult.getUserName()));
            details_tv.setText(String.format("%s %s %s", getString(R.string.logged_in_securely), comapnyName, getString(R.string.team_member)));
            // Caches the decoded logo on disk and cross-fades it in over 700 ms.
            com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            com.bumptech.glide.Glide.with(OtpVerificationActivity.this).load(userGroupResult.getCompanyLogoPath()).transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(700)).apply(requestOptions).into(company_logo);

            // OK resets all four sync flags to 0 before clearing caches, so refreshReceiver only
            // finishes after fresh broadcasts mark each sync done again.
            ok_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ApplicationController.getInstance().categoriesSynced = 0;
                    ApplicationController.getInstance().recentlyAddedSynced = 0;
                    ApplicationController.getInstance().topVerifiedSynced = 0;
                    ApplicationController.getInstance().bannersSynced = 0;
                    showProgress(true);
                    // Progress is shown just before this and stays up until refreshReceiver hides
                    // it.
                    ApplicationController.getInstance().clearCaches();
                    dialog.dismiss();
                }
            });
        } else {
            // With no group result the screen closes with RESULT_OK after one second instead of
            // showing a dialog.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            },1000);
        }

    }


}
