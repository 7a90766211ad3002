/*
 * Runs a four-box one-time-code screen. setupViews reads the active flow (email, phone or
 * password) from intent extras, starts a 30-second resend countdown and wires the digit boxes so
 * that filling all four submits the code; a broadcast receiver can fill the boxes from an incoming
 * message. submitOtp either passes the code to SetPasswordActivity and relays its result through
 * onActivityResult, or PUTs it to the profile-verification endpoint. Resend calls checkProfile or
 * requestOtpForPassword, chosen by the same flags. Success finishes with RESULT_OK, and server
 * failures finish with RESULT_CANCELED, carrying the server message when one is present.
 */
package com.app.chkfake.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;

import com.app.chkfake.beans.CommonResponseBean;
import com.app.chkfake.beans.editprofilebean.CheckProfileResponse;
import com.app.chkfake.beans.editprofilebean.EditProfileResponse;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.SnackbarHelper;
import com.traceology.delarue.R;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.json.JSONObject;

public class VerificationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Passed as the tag argument of every ApiService request made here.
     */
    private final static String TAG = VerificationActivity.class.getSimpleName();
    private String countryCode = null;
    private String phoneNumber = null;
    private String email = null;
    /**
     * Anchor for the empty-box snackbar only; the network snackbars attach to
     * R.id.verification_parent instead.
     */
    private View otpParentView;
    TextView messageText, resendText, timerText, enterOtpText;
    Handler handler = new Handler();
    /**
     * Countdown value shared by the runnable and onClick: resend is accepted only once this
     * reaches 0, and each resend sets it back to 30.
     */
    int secondsRemaining = 30;
    private ImageView confirmButton;
    /**
     * Filled by validateOtp from the four boxes, even when validation fails, and read later by
     * submitOtp and verifyProfile.
     */
    String otpCode;
    /**
     * Keeps the keyboard Enter/Done handlers from submitting twice. It is set true before each
     * submit and reset only when validation fails. The text watchers set it but never check it.
     */
    Boolean otpSubmitted = false;
    private String defaultCountryCode = "99";
    /**
     * Pads the countdown to two digits, so 5 is shown as "00:05".
     */
    NumberFormat twoDigitFormat = new DecimalFormat("00");
    /**
     * Flow flags taken from the extras; 1 selects a flow and an absent extra leaves 0. Where both
     * are tested, email is checked before phone.
     */
    private int verifyPhone = 0;
    private int verifyEmail = 0;
    private int setOrChangePassword = 0;
    private EditText firstDigit, secondDigit, thirdDigit, fourthDigit;

    @Override
    public int getLayoutId() {
        return R.layout.activity_otp_verification;
    }

    /**
     * Reads the extras before anything uses the flags or the contact fields, so the prompt text
     * and later requests see the values the caller passed.
     */
    @Override
    public void setupViews() {
        confirmButton = (ImageView) findViewById(R.id.confirm_btn_tv);
        confirmButton.setOnClickListener(this);
        confirmButton.setEnabled(false);
        timerText = (TextView) findViewById(R.id.timer);
        // Registered here and unregistered in onDestroy, so the boxes can be auto-filled only
        // while this screen exists.
        registerReceiver(otpReceiver, new IntentFilter("com.app.chkfake.VERIFY_OTP"));
        otpParentView = findViewById(R.id.otp_verification_parent);
        messageText = (TextView) findViewById(R.id.message_tv);
        findViewById(R.id.back_btn_otp).setOnClickListener(this);

        // A missing bundle or missing key leaves the contact fields null and the flags at 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("cc")) {
                countryCode = bundle.getString("cc");
            }
            if (bundle.containsKey("phoneNumber")) {
                phoneNumber = bundle.getString("phoneNumber");
            }
            if (bundle.containsKey("email")) {
                email = bundle.getString("email");
            }
            verifyEmail = bundle.getInt("verifyEmail", 0);
            verifyPhone = bundle.getInt("verifyPhone", 0);
            setOrChangePassword = bundle.getInt("setOrChangePwd", 0);
        }
        resendText = (TextView) findViewById(R.id.resend_otp_tv);
        resendText.setOnClickListener(this);
        // The first tick runs one second after setup; after that the runnable reposts itself.
        handler.postDelayed(countdownRunnable, 1000);
        enterOtpText = (TextView) findViewById(R.id.enter_otp_text);
        // An email that is present and non-empty wins over the phone number for the prompt text.
        if (email != null && email.length() > 0) {
            enterOtpText.setText(String.format("%s %s", getString(R.string.enter_the_code_sent_at), email));
        } else {
            enterOtpText.setText(String.format("%s %s %s", getString(R.string.enter_the_code_sent_at), countryCode, phoneNumber));
        }

        firstDigit = (EditText) findViewById(R.id.digit1);
        secondDigit = (EditText) findViewById(R.id.digit2);
        thirdDigit = (EditText) findViewById(R.id.digit3);
        fourthDigit = (EditText) findViewById(R.id.digit4);

        // Each of the first three watchers moves focus to the next box once its own box has a
        // character, and submits when the other three are also filled. For example, typing 1, 2, 3
        // moves focus through to the fourth box, and typing 4 there lets the fourth watcher submit
        // "1234".
        firstDigit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing this box does nothing here: focus and button state change only when the
                // box has text.
                if (!firstDigit.getText().toString().isEmpty()) {
                    secondDigit.requestFocus();
                    // This box is already known to be filled, so only the other three are checked.
                    if (!fourthDigit.getText().toString().isEmpty() && !thirdDigit.getText().toString().isEmpty() && !secondDigit.getText().toString().isEmpty()) {
                        confirmButton.setImageResource(R.drawable.ic_submitbtn_active_bsec);
                        confirmButton.setEnabled(true);
                        otpSubmitted = true;
                        submitOtp();
                    } else {
                        confirmButton.setImageResource(R.drawable.ic_submitbtn_inactive);
                        confirmButton.setEnabled(false);
                    }
                }
            }
        });
        secondDigit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!secondDigit.getText().toString().isEmpty()) {
                    thirdDigit.requestFocus();
                    if (!fourthDigit.getText().toString().isEmpty() && !thirdDigit.getText().toString().isEmpty() && !firstDigit.getText().toString().isEmpty()) {
                        confirmButton.setImageResource(R.drawable.ic_submitbtn_active_bsec);
                        confirmButton.setEnabled(true);
                        otpSubmitted = true;
                        submitOtp();
                    } else {
                        confirmButton.setImageResource(R.drawable.ic_submitbtn_inactive);
                        confirmButton.setEnabled(false);
                    }
                }
            }
        });
        thirdDigit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!thirdDigit.getText().toString().isEmpty()) {
                    fourthDigit.requestFocus();
                    if (!fourthDigit.getText().toString().isEmpty() && !secondDigit.getText().toString().isEmpty() && !firstDigit.getText().toString().isEmpty()) {
                        confirmButton.setImageResource(R.drawable.ic_submitbtn_active_bsec);
                        confirmButton.setEnabled(true);
                        otpSubmitted = true;
                        submitOtp();
                    } else {
                        confirmButton.setImageResource(R.drawable.ic_submitbtn_inactive);
                        confirmButton.setEnabled(false);
                    }
                }
            }
        });
        fourthDigit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the first three watchers, this one does not move focus, and an empty box
                // in any position disables the confirm button.
                if (!fourthDigit.getText().toString().isEmpty() && !thirdDigit.getText().toString().isEmpty() && !secondDigit.getText().toString().isEmpty() && !firstDigit.getText().toString().isEmpty()) {
                    confirmButton.setImageResource(R.drawable.ic_submitbtn_active_bsec);
                    confirmButton.setEnabled(true);
                    otpSubmitted = true;
                    submitOtp();
                } else {
                    confirmButton.setImageResource(R.drawable.ic_submitbtn_inactive);
                    confirmButton.setEnabled(false);
                }
            }
        });
        // A hardware Enter on the last box submits once; later presses are ignored until a failed
        // validation clears otpSubmitted.
        fourthDigit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && !otpSubmitted) {

                    otpSubmitted = true;
                    submitOtp();
                    return true;
                }
                return false;
            }
        });
        fourthDigit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts IME_ACTION_DONE or an action id equal to the KEYCODE_ENTER value.
                if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == KeyEvent.KEYCODE_ENTER) && !otpSubmitted) {

                    otpSubmitted = true;
                    submitOtp();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Each run shows the current value, reposts itself and then decrements. Starting from 30, it
     * shows 00:30 down to 00:01; the next run sees 0, turns the resend label to the primary
     * colour, hides the timer and shows the "didn't receive" message. It does not repost, so the
     * countdown stops until a resend restarts it.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (secondsRemaining != 0) {
                resendText.setTextColor(getResources().getColor(R.color.app_color_indeterminate));
                timerText.setText("00:" + twoDigitFormat.format(secondsRemaining));
                timerText.setTextColor(getResources().getColor(R.color.app_color_secondary));
                handler.postDelayed(this, 1000);
                secondsRemaining--;
            } else {
                resendText.setTextColor(getResources().getColor(R.color.app_color_primary));
                timerText.setVisibility(View.GONE);
                messageText.setVisibility(View.VISIBLE);
                messageText.setText(getString(R.string.didnt_receive_otp));
            }
        }
    };
    /**
     * Takes the first four characters of the "message" extra as the digits, unless the text
     * contains "From". Each setText fires that box's watcher: the first three see empty boxes
     * after them and keep the button disabled, and filling the fourth box triggers the submit.
     */
    public final BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String otpSMS = intent.getExtras().getString("message");
            if (otpSMS != null) {
                try {
                    // A message shorter than four characters throws inside the try, and the boxes
                    // filled before the failure keep their text.
                    if (!otpSMS.contains("From")) {
                        firstDigit.setText(String.valueOf(otpSMS.charAt(0)));
                        secondDigit.setText(String.valueOf(otpSMS.charAt(1)));
                        thirdDigit.setText(String.valueOf(otpSMS.charAt(2)));
                        fourthDigit.setText(String.valueOf(otpSMS.charAt(3)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 444 is the request code used in submitOtp when launching SetPasswordActivity. RESULT_OK is
     * forwarded as is. For any other result a canceled result is set only when the returned data
     * carries a "message". This screen finishes in every 444 case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 444) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
            } else {
                if (data != null && data.getExtras().containsKey("message")) {
                    String message = data.getStringExtra("message");
                    Intent intent = new Intent();
                    intent.putExtra("message", message);
                    setResult(Activity.RESULT_CANCELED, intent);
                }
            }
            finish();
        }
    }

    /**
     * Keeps the default back behaviour; the caller then receives whatever result has been set so
     * far, if any.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The confirm button calls submitOtp directly, without checking otpSubmitted. A tap on resend
     * while the countdown is still running is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm_btn_tv:
                submitOtp();
                break;
            case R.id.resend_otp_tv:
                // Restores the timer view and restarts the countdown before asking the server for
                // a new code.
                if (secondsRemaining == 0) {
                    timerText.setVisibility(View.VISIBLE);
                    messageText.setVisibility(View.GONE);
                    secondsRemaining = 30;
                    handler.postDelayed(countdownRunnable, 1000);
                    dispatchOtpRequest();
                }
                break;
            case R.id.back_btn_otp:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Email or phone verification takes precedence over the password flow. If no flag is 1,
     * nothing is sent, but the countdown has already restarted.
     */
    private void dispatchOtpRequest() {
        if (verifyEmail == 1 || verifyPhone == 1) {
            checkProfile();
        } else if (setOrChangePassword == 1) {
            requestOtpForPassword();
        }
    }

    /**
     * Removes any pending tick so the runnable cannot touch views after destruction. Unregistering
     * is wrapped because it throws if the receiver is not registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(countdownRunnable);
        try {
            unregisterReceiver(otpReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The toolbar home button closes the screen; the item is still passed on to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * validateOtp must run first because it builds otpCode. The password flow does not verify the
     * code here; it hands it to SetPasswordActivity. A failed validation resets otpSubmitted so
     * Enter/Done can try again.
     */
    private void submitOtp() {
        if (validateOtp()) {
            if (setOrChangePassword == 1) {
                Intent intent = new Intent(this, SetPasswordActivity.class);
                intent.putExtra("otp_code", otpCode);
                startActivityForResult(intent, 444);
            } else {
                verifyProfile();
            }
        } else {
            otpSubmitted = false;
        }
    }

    /**
     * Concatenates the trimmed boxes, then fails if any of them is blank. For example, boxes "1",
     * " ", "3", "4" give otpCode "134", hide the keyboard, show the required-code snackbar and
     * return false.
     */
    private boolean validateOtp() {
        otpCode = firstDigit.getText().toString().trim() + secondDigit.getText().toString().trim() +
                thirdDigit.getText().toString().trim() + fourthDigit.getText().toString().trim();
        if (firstDigit.getText().toString().trim().isEmpty() || secondDigit.getText().toString().trim().isEmpty() ||
                thirdDigit.getText().toString().trim().isEmpty() || fourthDigit.getText().toString().trim().isEmpty()) {
            AppUtils.hideKeyboard(this);
            snackbar = SnackbarHelper.make(otpParentView, getString(R.string.opt_required)).show();
            return false;
        }

        return true;
    }

    /**
     * Builds a GET URL from the stored user id and token, then appends either the URL-encoded
     * email (UTF-8) or the raw country code and phone. Any exception while building or sending is
     * only printed. When offline, a snackbar offers a retry that calls this method again.
     */
    private void checkProfile() {
        if (AppUtils.isNetworkConnected(this)) {
            try {
                String relativeUrl = "/wsapi/users/check/profile?user_id=" + AppUtils.getPreferenceString(this, "user_id") +
                        "&token=" + AppUtils.getPreferenceString(this, "token");
                if (verifyEmail == 1) {
                    relativeUrl = relativeUrl + "&email_id=" + URLEncoder.encode(email, "UTF-8");
                } else {
                    relativeUrl = relativeUrl + "&cc=" + countryCode + "&phone=" + phoneNumber;
                }
                showProgress(true);
                new ApiService<CheckProfileResponse>().sendRequest(CheckProfileResponse.class,
                        Request.Method.GET, null, null, createCheckProfileListener(), createApiCallback(), TAG, relativeUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            snackbar = SnackbarHelper.make(findViewById(R.id.verification_parent),
                    getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkProfile();
                }
            }).show();
        }
    }

    /**
     * Sends a PUT with a JSON body holding the email, or the country code and phone, plus otp;
     * with neither flag set the body carries only otp. The same credentials query and offline
     * retry pattern apply as in checkProfile.
     */
    private void verifyProfile() {
        if (AppUtils.isNetworkConnected(this)) {
            try {
                JSONObject jsonObject = new JSONObject();
                if (verifyEmail == 1) {
                    jsonObject.put("email_id", email);
                } else if (verifyPhone == 1) {
                    jsonObject.put("cc", countryCode);
                    jsonObject.put("phone", phoneNumber);
                }
                jsonObject.put("otp", otpCode);
                showProgress(true);

                new ApiService<EditProfileResponse>().sendRequest(EditProfileResponse.class,
                        Request.Method.PUT, null, jsonObject,
                        createEditProfileListener(), createApiCallback(), TAG,
                        "/wsapi/users/verify/profile?user_id=" + AppUtils.getPreferenceString(this, "user_id") +
                                "&token=" + AppUtils.getPreferenceString(this, "token"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            snackbar = SnackbarHelper.make(findViewById(R.id.verification_parent),
                    getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verifyProfile();
                }
            }).show();
        }
    }

    /**
     * Hides progress first. This listener is reached only through verifyProfile, which runs only
     * when setOrChangePassword is not 1, so a success value of 200 always stores the verified
     * preference. That preference is the email one when verifyEmail is 1 and the phone one
     * otherwise, and the screen then finishes with RESULT_OK. Any other value finishes the screen,
     * with a canceled result and snackbar only when a message exists. A null response just hides
     * progress.
     */
    private Response.Listener<EditProfileResponse> createEditProfileListener() {
        return new Response.Listener<EditProfileResponse>() {
            @Override
            public void onResponse(EditProfileResponse response) {
                showProgress(false);
                if (response != null) {
                    if (response.getSuccess() == HttpURLConnection.HTTP_OK) {
                        if (setOrChangePassword != 1) {
                            if (verifyEmail == 1) {
                                AppUtils.savePreferenceInt(VerificationActivity.this, "prefs_is_email_verified", 1);
                            } else {
                                AppUtils.savePreferenceInt(VerificationActivity.this, "prefs_is_phone_number_verified", 1);
                            }
                            finishWithSuccess();
                        }
                    } else {
                        if (response.getMessage() != null && response.getMessage().length() > 0) {
                            snackbar = SnackbarHelper.make(findViewById(R.id.verification_parent), response.getMessage()).show();
                            Intent intent = new Intent();
                            intent.putExtra("message", response.getMessage());
                            setResult(Activity.RESULT_CANCELED, intent);
                        }
                        VerificationActivity.this.finish();
                    }
                }
            }
        };
    }

    /**
     * After a resend, the screen finishes with the server message when the status is 200 and
     * neither verified flag is present, or when the status is 409 and the already-registered value
     * is 1. In every other case the screen stays open for code entry.
     */
    private Response.Listener<CheckProfileResponse> createCheckProfileListener() {
        return new Response.Listener<CheckProfileResponse>() {
            @Override
            public void onResponse(CheckProfileResponse response) {
                showProgress(false);
                if (response != null) {
                    if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        if (response.getIsPhoneVerified() != null) {
                        } else if (response.getIsEmailVerified() != null) {
                        } else {
                            if (response.getMessage() != null && response.getMessage().length() > 0) {
                                snackbar = SnackbarHelper.make(findViewById(R.id.verification_parent), response.getMessage()).show();
                                Intent intent = new Intent();
                                intent.putExtra("message", response.getMessage());
                                setResult(Activity.RESULT_CANCELED, intent);
                            }
                            VerificationActivity.this.finish();
                        }
                    } else if (response.getStatusCode() == 409) {
                        if (response.getIsAlreadyRegistered() != null && response.getIsAlreadyRegistered() == 1) {
                            if (response.getMessage() != null && response.getMessage().length() > 0) {
                                snackbar = SnackbarHelper.make(findViewById(R.id.verification_parent), response.getMessage()).show();
                                Intent intent = new Intent();
                                intent.putExtra("message", response.getMessage());
                                setResult(Activity.RESULT_CANCELED, intent);
                            }
                            VerificationActivity.this.finish();
                        }
                    }
                }
            }
        };
    }

    /**
     * Only delegates to super.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Sets the result before finishing so the caller receives RESULT_OK.
     */
    private void finishWithSuccess() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Asks the server to send a new password code, using the stored user id and token. A failure
     * while building or sending is only printed; when offline, the snackbar retry calls this
     * method again.
     */
    private void requestOtpForPassword() {
        if (AppUtils.isNetworkConnected(this)) {
            try {
                showProgress(true);
                new ApiService<CommonResponseBean>().sendRequest(CommonResponseBean.class,
                        Request.Method.GET, null, null,
                        createCommonResponseListener(), createApiCallback(), TAG,
                        "/wsapi/users/otp/password?user_id=" + AppUtils.getPreferenceString(this, "user_id") +
                                "&token=" + AppUtils.getPreferenceString(this, "token"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            snackbar = SnackbarHelper.make(findViewById(R.id.verification_parent),
                    getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestOtpForPassword();
                }
            }).show();
        }
    }

    /**
     * A success value of 200 changes nothing and leaves the screen waiting for the new code. Any
     * other value finishes the screen, passing the server message back as a canceled result when
     * one is present.
     */
    private Response.Listener<CommonResponseBean> createCommonResponseListener() {
        return new Response.Listener<CommonResponseBean>() {
            @Override
            public void onResponse(CommonResponseBean response) {
                showProgress(false);
                if (response != null) {
                    if (response.getSuccess() != HttpURLConnection.HTTP_OK) {
                        if (response.getMessage() != null && response.getMessage().length() > 0) {
                            snackbar = SnackbarHelper.make(findViewById(R.id.verification_parent), response.getMessage()).show();
                            Intent intent = new Intent();
                            intent.putExtra("message", response.getMessage());
                            setResult(Activity.RESULT_CANCELED, intent);
                        }
                        VerificationActivity.this.finish();
                    }
                }
            }
        };
    }
}
