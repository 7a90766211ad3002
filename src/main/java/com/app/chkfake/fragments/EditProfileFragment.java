/*
 * Runs the user's edit-profile screen. setupViews binds the form, fills it from stored preferences
 * and the local country table, and sets up validators and click handling. Taps pass through
 * onClick to the date and gender pickers, the country dialog, the region picker, OTP confirmation,
 * the phone or email verification check, or saving. Network calls go through ApiService with
 * user_id and token read from preferences; each response listener hides the progress dialog, then
 * stores results or opens VerificationActivity with a request code that onActivityResult matches
 * later. Fields such as emailVerifyPending, isPhoneRegistration, dobIso and the region ids carry
 * state between setup, user actions and those callbacks.
 */
package com.app.chkfake.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.app.chkfake.ApplicationController;
import com.app.chkfake.activity.HomeActivity;
import com.app.chkfake.activity.SelectCountryActivity;
import com.app.chkfake.activity.VerificationActivity;
import com.app.chkfake.beans.CommonResponseBean;
import com.app.chkfake.beans.editprofilebean.CheckProfileResponse;
import com.app.chkfake.beans.editprofilebean.EditProfileResponse;
import com.app.chkfake.database.CountryDao;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.LoginType;
import com.app.chkfake.utils.SnackbarHelper;
import com.app.chkfake.utils.validation.FormValidator;
import com.app.chkfake.utils.validation.MinLengthValidator;
import com.app.chkfake.utils.validation.RequiredValidator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.traceology.delarue.R;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * We make this Fragment in order to Manage Edit Profile at one place.
 */
public class EditProfileFragment extends BaseFragment implements CountryDialogFragment.OnCountrySelectedListener, View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Passed to every ApiService request as its tag.
     */
    private static final String TAG = EditProfileFragment.class.getSimpleName();

    private FirebaseAnalytics firebaseAnalytics;

    private int verifyMode = 0; // /0: email , 1: phone

    /**
     * The form fields bound in bindViews; dobEdit and passwordEdit stay disabled, so they change
     * only through the date picker or the OTP flow.
     */
    private EditText nameEdit, phoneEdit, emailEdit, dobEdit, genderEdit, regionEdit, passwordEdit;
    private TextView countryCodeText, companyNameText, relationshipText;
    private TextView verifyPhoneText, verifyEmailText, saveButton;
    private ImageView countryImage, regionCountryImage;
    private LinearLayout countryCodeLayout;

    /**
     * One validator per field group, so the name, phone and email checks can each run alone: the
     * verify buttons check only their own field, and save checks only the name.
     */
    private FormValidator nameValidator;
    private FormValidator phoneValidator;
    private FormValidator emailValidator;

    /**
     * Set from the "prefs_phone_country_id" preference when the form loads, and reset by
     * onCountrySelected.
     */
    private String phoneCountryId;
    /**
     * Holds the phone country code text shown in countryCodeText, as looked up by CountryDao or
     * picked in the country dialog; it is not a full country name.
     */
    private String countryName = "";

    /**
     * The region country currently chosen; updateProfile sends this id as "country_id" whenever
     * the region field has text.
     */
    private String regionCountryId;
    private String regionCountryName;

    /**
     * Snapshot of the stored region id taken at load time; the save callback compares the server's
     * region id against it to decide whether profileChanged becomes 1.
     */
    private String originalRegionCountryId;

    /**
     * Picks which identifier checkProfile sends: 1 sends the email, 0 sends country code plus
     * phone. The two verify buttons set it just before calling checkProfile.
     */
    private int emailVerifyPending = 0;
    /**
     * Read in onProfileSaved to decide whether HomeActivity also gets onRegionCountryChanged.
     */
    private int profileChanged = 0; // 0: false, 1: true
    /**
     * The date is kept in two forms: dobIso is what updateProfile sends, dobDisplay is what
     * dobEdit shows. Both are rebuilt together by the date picker, or dobDisplay is derived from
     * dobIso by formatDobForDisplay.
     */
    private String dobDisplay; // for iso set: 1992-02-20, display: 20/02/1992
    private String dobIso;
    CountryDao countryDatabase;
    /**
     * Stays 0 (email) unless the "registration_medium" preference matches LoginType.PHONE; it
     * decides where the password OTP message and VerificationActivity extras point.
     */
    private int isPhoneRegistration = 0; // if 1, then show phone params. else email params
    private String registrationMedium;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_edit_user_profile;
    }

    Tracker tracker;

    @Override
    public void setupViews() {

        // Analytics is wrapped in its own try block so a failure there (for example the tracker
        // lookup) does not stop the form from being set up below.
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            firebaseAnalytics.setCurrentScreen(getActivity(),
                    getResources().getString(R.string.analytics_edit_profile_title),
                    getClass().getName());

            tracker = ((ApplicationController) getActivity().getApplication())
                    .getTracker(ApplicationController.TrackerType.APP_TRACKER);

            tracker.setScreenName(getResources().getString(R.string.analytics_edit_profile_title));
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Created before the views are bound but filled only by setupValidators, which runs last.
        nameValidator = new FormValidator(activity);
        phoneValidator = new FormValidator(activity);
        emailValidator = new FormValidator(activity);

        // Order matters: bindViews must run first because every later step uses the bound fields.
        // setupValidators comes after binding because each rule holds a reference to its EditText,
        // which would still be null before bindViews.
        bindViews();
        configureFields();
        setClickListeners();
        loadSavedProfile();
        setupValidators();

    }

    /**
     * Registered on several fields by configureFields but does nothing, so focus changes have no
     * effect.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {

    }

    /**
     * Asks for confirmation before sending an OTP to set or change the password
     */
    private void showOtpConfirmDialog() {

        // open dialog to show OTP message
        final Dialog dialog = new Dialog(activity);
        // Uses the shared two-button layout; its text_desc, ok and cancel views are filled in
        // below.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.general_dialog_with_two_buttons);

        TextView textDesc = dialog.findViewById(R.id.text_desc);
        TextView textOP = dialog.findViewById(R.id.ok);
        TextView textCancel = dialog.findViewById(R.id.cancel);
        String message = "";
        // For phone registrations the message names country code and number; otherwise it names
        // the email, matching the identifier createOtpCallback later passes to
        // VerificationActivity.
        if (isPhoneRegistration == 1) {
            message = String.format("%s %s %s  %s", getString(R.string.otp_will_be_sent_to_registered_mob_no), countryCodeText.getText().toString(), phoneEdit.getText().toString(), getString(R.string.do_you_want_to_proceed));
        } else {
            message = String.format("%s %s  %s", getString(R.string.otp_will_be_sent_to_registered_email), emailEdit.getText().toString(), getString(R.string.do_you_want_to_proceed));

        }
        textDesc.setText(message);

        textOP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // requestOtp starts the network call before the dialog closes; its result arrives
                // later in createOtpCallback.
                requestOtp();
                dialog.cancel();
            }
        });

        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.cancel();
            }
        });

        // Not cancelable, so only the two buttons close it and a back press cannot skip the
        // choice.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showDatePicker() {

        // The picker opens on today's date, but the maximum set below usually puts today out of
        // range, so the dialog's own clamping applies.
        final Calendar calendar = Calendar.getInstance();
        int yy = calendar.get(Calendar.YEAR);
        int mm = calendar.get(Calendar.MONTH);
        int dd = calendar.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog datePicker = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {

                        // monthOfYear is zero-based, so 1 is added; months and days under 10 get a
                        // leading zero. Example: year 1992, monthOfYear 1, day 20 gives dobDisplay
                        // "20/02/1992" and dobIso "1992-02-20".
                        String monthString = String.valueOf(monthOfYear + 1);
                        if (monthString.length() == 1) {
                            monthString = "0" + monthString;
                        }

                        String dateString = String.valueOf(dayOfMonth);
                        if (dateString.length() == 1) {
                            dateString = "0" + dateString;
                        }

                        dobDisplay = dateString + "/" + monthString + "/" + year; // for daisplay
                        dobIso = year + "-" + monthString + "-" + dateString; // for server

                        dobEdit.setText(dobDisplay);
                        dobEdit.setTextColor(getResources().getColor(R.color.app_color_line_dark));

                    }
                }, yy, mm, dd);

        // latest selectable birth date
        long maximumDate = System.currentTimeMillis() - 13 * 364 * 24 * 60 * 60 * 1000l - 17 * 24 * 60 * 60 * 1000l;
        // The cutoff is 13*364 days plus 17 days, which is 4749 days before now, about 13 calendar
        // years; later birth dates cannot be picked. The 1000l literal makes the multiplications
        // long; the first product (408,844,800 before the final factor) still fits in an int.
        datePicker.getDatePicker().setMaxDate(maximumDate);

        datePicker.show();
    }

    private void showGenderPicker() {

        GenderDialogFragment genderDialog = new GenderDialogFragment();
        genderDialog.show(getActivity().getFragmentManager(),
                GenderDialogFragment.class.getSimpleName());
        // The listener is attached right after show(); the selected name is written to genderEdit
        // as given and later sent unchanged as "gender".
        genderDialog.setListener(new OnGenderSelectedListener() {

            @Override
            public void onGenderSelected(int pos, String genderName) {

                genderEdit.setText(genderName);
            }
        });

    }

    /**
     * Setup Validation Rules Configuring different Validators for each field
     */
    private void setupValidators() {

        // The name rule uses MinLengthValidator with the app's name pattern. saveProfile runs it
        // only when the name field is not empty.
        nameValidator.addValidator("validate_name_key",
                new MinLengthValidator(nameEdit, AppUtils.getNamePattern(),
                        getString(R.string.name_valid_required)));

        // Phone has two rules under separate keys: not blank, then the phone pattern. Only the
        // phone verify button runs them.
        phoneValidator.addValidator("validate_phone_key",
                new RequiredValidator(phoneEdit, AppUtils.getNonBlankPattern(),
                        getString(R.string.phone_required)));

        phoneValidator.addValidator("validate_phone_valid_key",
                new MinLengthValidator(phoneEdit, AppUtils.getPhonePattern(),
                        getString(R.string.pls_enter_valid_mob_no)));

        // Email also has a non-blank rule and a pattern rule, run only by the email verify button.
        emailValidator.addValidator("validate_email_key",
                new RequiredValidator(emailEdit, AppUtils.getNonBlankPattern(),
                        getString(R.string.pls_enter_email_id)));

        emailValidator.addValidator("validate_email_valid_key",
                new MinLengthValidator(emailEdit, AppUtils.getEmailPattern(),
                        getString(R.string.email_valid_required)));

    }

    /**
     * Checks the entered email or phone number with the server before opening verification.
     */
    private void checkProfile() {

        if (AppUtils.isNetworkConnected(activity)) {

            try {

                // user_id and token come from preferences and are added as they are; only the
                // email, country code and phone values are URL-encoded, since they come from user
                // input.
                String url = "/wsapi/users/check/profile?user_id="
                        + AppUtils.getPreferenceString(activity, "user_id") +
                        "&token=" + AppUtils.getPreferenceString(activity, "token");
                // emailVerifyPending picks the query: with 1, only email_id is sent; otherwise cc
                // and phone are sent, from the current country code text and the phone field.
                if (emailVerifyPending == 1)
                    url += "&email_id=" + URLEncoder.encode(emailEdit.getText().toString().trim(), "UTF-8");
                else
                    url += "&cc=" + URLEncoder.encode(countryCodeText.getText().toString().trim(), "UTF-8") + "&phone=" + URLEncoder.encode(phoneEdit.getText().toString().trim(), "UTF-8");
                // The progress dialog is shown before the request, and the check-profile callback
                // hides it. Volley errors go to createErrorListener from BaseFragment.
                showProgressDialog(true);

                ApiService<CheckProfileResponse> service = new ApiService<>();
                service.sendRequest(CheckProfileResponse.class,
                        Request.Method.GET,
                        null,
                        null,
                        createCheckProfileCallback(),
                        createErrorListener(),
                        TAG,
                        url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Offline: a snackbar with a retry action calls checkProfile again, which checks
            // connectivity again.
            snackbar = SnackbarHelper.make(findViewById(R.id.profile_parent), getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry))
                    .setActionListener(new OnClickListener() { //Retry click listener
                        @Override
                        public void onClick(View v) {
                            checkProfile();
                        }
                    })
                    .show();
        }
    }

    /**
     * API Request params | User details to save to server
     */
    private void updateProfile() {

        if (AppUtils.isNetworkConnected(activity)) {

            try {

                showProgressDialog(true);

                // Only fields with text are put in the body, so an empty name, region, gender or
                // date of birth is left out rather than sent as blank. Email and phone are never
                // sent here; they change only through verification.
                JSONObject profileParamsObject = new JSONObject();
                if (nameEdit.getText().toString().length() > 0)
                    profileParamsObject.put("user_name", nameEdit.getText().toString());

                if (regionEdit.getText().toString().length() > 0)
                    profileParamsObject.put("country_id", regionCountryId);

                if (genderEdit.getText().toString().length() > 0)
                    profileParamsObject.put("gender", genderEdit.getText().toString());

                // The body carries dobIso, not the dd/MM/yyyy text in the field; both are set
                // together, by the picker or by loadSavedProfile.
                if (dobEdit.getText().toString().length() > 0)
                    profileParamsObject.put("dob", dobIso);


                ApiService<EditProfileResponse> service = new ApiService<>();
                service.sendRequest(EditProfileResponse.class,
                        Request.Method.PUT,
                        null,
                        profileParamsObject,
                        createProfileUpdateCallback(),
                        createErrorListener(),
                        TAG,
                        "/wsapi/users/profile?user_id=" + AppUtils.getPreferenceString(activity, "user_id")
                                + "&token=" + AppUtils.getPreferenceString(getActivity(), "token"));

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            snackbar = SnackbarHelper.make(findViewById(R.id.profile_parent), getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry))
                    .setActionListener(new OnClickListener() { //Retry click listener
                        @Override
                        public void onClick(View v) {
                            // Retry goes back through saveProfile, not updateProfile, so the
                            // verification and name checks run again before any request.
                            saveProfile();
                        }
                    })
                    .show();
        }
    }

    /**
     * OTP Request
     */

    private void requestOtp() {

        if (AppUtils.isNetworkConnected(activity)) {

            try {

                showProgressDialog(true);

                // The request has no body; the server identifies the user by user_id and token
                // alone.
                ApiService<CommonResponseBean> service = new ApiService<>();
                service.sendRequest(CommonResponseBean.class,
                        Request.Method.GET,
                        null,
                        null,
                        createOtpCallback(),
                        createErrorListener(),
                        TAG,
                        "/wsapi/users/otp/password?user_id=" + AppUtils.getPreferenceString(activity, "user_id")
                                + "&token=" + AppUtils.getPreferenceString(getActivity(), "token"));

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            snackbar = SnackbarHelper.make(findViewById(R.id.profile_parent), getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry))
                    .setActionListener(new OnClickListener() { //Retry click listener
                        @Override
                        public void onClick(View v) {
                            requestOtp();
                        }
                    })
                    .show();
        }
    }

    /**
     * update field to not editable if verified
     */
    private void updateEmailVerificationState() {

        // The preference is read again on each call, so calling this again after the email
        // verification screen returns (request 222) is what changes the field state.
        if (AppUtils.getPreferenceInt(getContext(), "prefs_is_email_verified") == 1) {

            verifyEmailText.setText(getString(R.string.verified));
            verifyEmailText.setEnabled(false);
            // Once verified, the email field and its button are disabled and greyed, so a verified
            // email cannot be edited here.
            disableField(emailEdit);
        } else {
            verifyEmailText.setText(getString(R.string.verify));
            verifyEmailText.setEnabled(true);
            emailEdit.setEnabled(true);
        }

    }

    private void updatePasswordState() {

        // When a password exists, a fixed row of asterisks is shown instead of any real value, and
        // the field stays disabled.
        if (AppUtils.getPreferenceInt(activity, "prefs_is_password_set") == 1) {
            passwordEdit.setText("****************");
            passwordEdit.setEnabled(false);
            passwordEdit.setTextColor(getResources().getColor(R.color.app_color_line_dark));
        } else {
            passwordEdit.setEnabled(true);
        }

    }

    private void updatePhoneVerificationState() {

        if (AppUtils.getPreferenceInt(getContext(), "prefs_is_phone_number_verified") == 1) {

            verifyPhoneText.setText(getString(R.string.verified));
            verifyPhoneText.setEnabled(false);
            // Verification also disables the country code row, so neither code nor number can
            // change once verified.
            countryCodeLayout.setEnabled(false);
            disableField(phoneEdit);
            countryCodeText.setTextColor(getResources().getColor(R.color.app_color_indeterminate));
        } else {
            verifyPhoneText.setText(getString(R.string.verify));
            verifyPhoneText.setEnabled(true);
            phoneEdit.setEnabled(true);
        }
    }

    /**
     * Collect values from field and put to server.
     * Check mandatory field, form validation for some field.
     */
    private void saveProfile() {

        // Saving is blocked while a non-empty phone or email is unverified, and the matching
        // snackbar is shown. An empty phone or email skips its check. The phone check runs first,
        // so with both unverified only the phone message appears.
        if (phoneEdit.getText().toString() != null && phoneEdit.getText().toString().length() > 0) {
            if (AppUtils.getPreferenceInt(activity, "prefs_is_phone_number_verified") != 1) {

                AppUtils.hideKeyboard(getActivity());
                snackbar = SnackbarHelper.make(findViewById(R.id.profile_parent), getString(R.string.pls_verify_phone_no)).show();
                return;
            }

        }

        if (emailEdit.getText().toString() != null && emailEdit.getText().toString().length() > 0) {
            if (AppUtils.getPreferenceInt(activity, "prefs_is_email_verified") != 1) {

                AppUtils.hideKeyboard(getActivity());
                snackbar = SnackbarHelper.make(findViewById(R.id.profile_parent), getString(R.string.pls_verify_email_id)).show();
                return;
            }
        }

        // An empty name skips validation; updateProfile then leaves user_name out of the body.
        if (nameEdit.getText().toString().length() > 0) {
            if (!nameValidator.validate())
                return;
        }

        updateProfile(); // calling api to save profile
    }

    private String formatDobForDisplay() {

        Date date;
        try {

            // Turns the stored "yyyy-MM-dd" value into "dd/MM/yyyy", e.g. "1992-02-20" becomes
            // "20/02/1992". If parsing fails, the exception is printed and the method returns
            // whatever dobDisplay already held, which may be null.
            date = new SimpleDateFormat("yyyy-MM-dd").parse(dobIso);
            dobDisplay = new SimpleDateFormat("dd/MM/yyyy").format(date); // for daisplay
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dobDisplay;
    }

    /**
     * Handles the check-profile response: opens the verification screen
     * or shows the server message.
     */
    private Response.Listener<CheckProfileResponse> createCheckProfileCallback() {
        return new Response.Listener<CheckProfileResponse>() {
            @Override
            public void onResponse(CheckProfileResponse response) {

                showProgressDialog(false);
                if (response != null) {

                    // On status 200, if the server returned either verification flag, the screen
                    // opens VerificationActivity. If both flags are null, only the server message
                    // is shown.
                    if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {

                        if (response.getIsPhoneVerified() != null || response.getIsEmailVerified() != null) {
                            Intent intent = new Intent(activity, VerificationActivity.class);
                            // The email path needs both a pending email check and an email flag of
                            // 0; it starts request 222. Otherwise a phone flag of 0 starts request
                            // 333. With any other flags nothing opens.
                            if (emailVerifyPending == 1 && response.getIsEmailVerified() != null
                                    && response.getIsEmailVerified() == 0) {
                                // direct verify email
                                intent.putExtra("email", emailEdit.getText().toString());
                                intent.putExtra("verifyEmail", 1);
                                startActivityForResult(intent, 222);
                            } else if (response.getIsPhoneVerified() != null && response.getIsPhoneVerified() == 0) {
                                // OTP verification to verify phone no
                                intent.putExtra("cc", countryCodeText.getText().toString());
                                intent.putExtra("phoneNumber", phoneEdit.getText().toString());
                                intent.putExtra("verifyPhone", 1);
                                startActivityForResult(intent, 333);
                            }
                        } else {

                            if (response.getMessage() != null && response.getMessage().length() > 0) {
                                // already verified then
                                clearAllFocus();
                                snackbar = SnackbarHelper.make(findViewById(R.id.profile_parent), response.getMessage()).show();
                            }
                        }

                    } else {

                        // Among non-200 statuses, only 409 with isAlreadyRegistered == 1 and a
                        // message shows anything; other statuses just hide the progress dialog.
                        if (response.getStatusCode() == 409) {

                            if (response.getIsAlreadyRegistered() != null && response.getIsAlreadyRegistered() == 1) {

                                if (response.getMessage() != null && response.getMessage().length() > 0) {

                                    clearAllFocus();
                                    snackbar = SnackbarHelper.make(findViewById(R.id.profile_parent), response.getMessage()).show();
                                }
                            }
                        }

                    }
                }
            }
        };
    }

    /**
     * Handles the response received on saving the profile:
     * stores the returned details, otherwise shows the error message.
     */
    private Response.Listener<EditProfileResponse> createProfileUpdateCallback() {
        return new Response.Listener<EditProfileResponse>() {
            @Override
            public void onResponse(EditProfileResponse response) {

                try {
                    showProgressDialog(false);

                    if (response != null) {
                        if (response.getSuccess() == HttpURLConnection.HTTP_OK) {

                            // The values the server returns replace the stored profile, so
                            // loadSavedProfile shows the server's version next time, not what was
                            // typed.
                            AppUtils.savePreferenceString(getContext(), "prefs_name", response.getResult().getNameOfUser());
                            AppUtils.savePreferenceString(getContext(), "prefs_phone", response.getResult().getMobileNo());
                            AppUtils.savePreferenceString(getContext(), "prefs_email", response.getResult().getEmail());
                            AppUtils.savePreferenceString(getContext(), "prefs_dob", response.getResult().getDob());
                            // Only an exact "Male" is stored as "Male"; any other value, null
                            // included, is stored as "Female".
                            if (response.getResult().getGender() != null && response.getResult().getGender().equals("Male"))
                                AppUtils.savePreferenceString(getContext(), "prefs_gender", "Male");
                            else
                                AppUtils.savePreferenceString(getContext(), "prefs_gender", "Female");

                            AppUtils.savePreferenceString(getContext(), "prefs_region_country_id", response.getResult().getRegionCountryId());
                            // Passes countryName, the phone country code text, to the
                            // application-wide holder.
                            ApplicationController.getInstance().setCountryId(countryName);
                            // Null-safe, case-insensitive comparison of the region id at load time
                            // with the one returned. For example, a null original and a returned
                            // id of "5" count as a change, as does "5" versus "7". Only a change
                            // sets profileChanged.
                            if (originalRegionCountryId == null ? response.getResult().getRegionCountryId() != null : !originalRegionCountryId.equalsIgnoreCase(response.getResult().getRegionCountryId())) { // region country changed
                                profileChanged = 1;
                            }
                            onProfileSaved();

                        } else {

                            // Failures other than 409 with a message show nothing. The whole
                            // handler sits in a try block, so an exception here, such as a null
                            // result, is printed and not thrown.
                            if (response.getSuccess() == 409) {

                                if (response.getMessage() != null && response.getMessage().length() > 0) {

                                    clearAllFocus();
                                    SnackbarHelper.make(findViewById(R.id.profile_parent), response.getMessage()).show();
                                }
                            }
                        }
                    } else {

                        // A null response object gets a generic invalid-request snackbar.
                        snackbar = SnackbarHelper.make(findViewById(R.id.profile_parent), getString(R.string.invalid_request)).show();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Handles the response received on requesting the OTP:
     * opens the verification screen, otherwise shows the error message.
     */
    private Response.Listener<CommonResponseBean> createOtpCallback() {
        return new Response.Listener<CommonResponseBean>() {
            @Override
            public void onResponse(CommonResponseBean response) {

                showProgressDialog(false);
                if (response != null) {

                    if (response.getSuccess() == HttpURLConnection.HTTP_OK) {

                        Intent intent = new Intent(activity, VerificationActivity.class);
                        // The "setOrChangePwd" extra marks this as the password flow. The phone or
                        // email extras follow isPhoneRegistration, like the confirmation message,
                        // and the result comes back as request 111.
                        intent.putExtra("setOrChangePwd", 1);
                        if (isPhoneRegistration == 1) {
                            intent.putExtra("cc", countryCodeText.getText().toString());
                            intent.putExtra("phoneNumber", phoneEdit.getText().toString());
                        } else {

                            intent.putExtra("email", emailEdit.getText().toString());
                        }
                        startActivityForResult(intent, 111);
                    } else {
                        if (response.getMessage() != null && response.getMessage().length() > 0) {

                            clearAllFocus();
                            snackbar = SnackbarHelper.make(findViewById(R.id.profile_parent), response.getMessage()).show();
                        }
                    }
                }
            }
        };
    }

    private void clearAllFocus() {

        // Hides the keyboard and clears focus on the three free-text fields, so dialogs and
        // snackbars are not covered by the keyboard.
        AppUtils.hideKeyboard(getActivity());
        if (emailEdit.hasFocus())
            emailEdit.clearFocus();

        if (nameEdit.hasFocus())
            nameEdit.clearFocus();

        if (phoneEdit.hasFocus())
            phoneEdit.clearFocus();

    }

    private void disableField(EditText editText) {

        editText.setEnabled(false);
        // Disabled fields also get the indeterminate colour, so the user can see the value is
        // locked.
        editText.setTextColor(getResources().getColor(R.color.app_color_indeterminate));
    }

    /**
     * Shows the saved message and notifies the home screen
     */
    private void onProfileSaved() {

        SnackbarHelper.make(findViewById(R.id.profile_parent), getString(R.string.profile_updated)).show();
        // The 100 ms delay lets the snackbar show before the home screen reacts. The host activity
        // must be a HomeActivity, or the cast fails. onRegionCountryChanged runs before
        // onProfileUpdated, and only when the region changed.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                HomeActivity homeActivity = ((HomeActivity) getActivity());
                if (profileChanged == 1)
                    homeActivity.onRegionCountryChanged();
                homeActivity.onProfileUpdated();
            }
        }, 100);


    }

    private void loadSavedProfile() {

        // Company and relationship rows appear only for whitelisted users, and each is filled only
        // when its preference has text.
        if (AppUtils.getPreferenceInt(getActivity(), "prefs_is_user_whitelisted") == 1) {

            findViewById(R.id.whitelisted_info_layout).setVisibility(View.VISIBLE);
            if (AppUtils.getPreferenceString(getActivity(), "prefs_whitelisted_user_company_name") != null && AppUtils.getPreferenceString(getActivity(), "prefs_whitelisted_user_company_name").length() > 0)
                companyNameText.setText(AppUtils.getPreferenceString(getActivity(), "prefs_whitelisted_user_company_name"));

            if (AppUtils.getPreferenceString(getActivity(), "prefs_whitelisted_user_relation_with_company") != null && AppUtils.getPreferenceString(getActivity(), "prefs_whitelisted_user_relation_with_company").length() > 0)
                relationshipText.setText(AppUtils.getPreferenceString(getActivity(), "prefs_whitelisted_user_relation_with_company"));

        } else {
            findViewById(R.id.whitelisted_info_layout).setVisibility(View.GONE);
        }


        // Kept in a field because onActivityResult uses it later to find the new region's flag
        // image; it must be created here before any region result arrives.
        countryDatabase = new CountryDao(getContext());
        phoneCountryId = AppUtils.getPreferenceString(getActivity(), "prefs_phone_country_id");
        String imageUrl = countryDatabase.getCountryImageById(phoneCountryId);
        // CountryDao gives the dialling code text for the stored phone country id. That text fills
        // countryCodeText, and checkProfile later sends it as "cc".
        countryName = countryDatabase.getCountryCodeById(phoneCountryId);


        countryCodeText.setText(countryName);

        // Glide shows the circular placeholder while loading and on failure, so a missing image
        // URL still leaves a neutral image.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_circular_placeholder)
                .error(R.drawable.ic_circular_placeholder);
        Glide.with(this).load(imageUrl).apply(options).into(countryImage);

        if (AppUtils.getPreferenceString(getContext(), "prefs_name") != null && AppUtils.getPreferenceString(getContext(), "prefs_name").length() > 0) {
            String name = AppUtils.getPreferenceString(getContext(), "prefs_name");
            nameEdit.setText(name);
        }

        if (AppUtils.getPreferenceString(getContext(), "prefs_phone") != null && AppUtils.getPreferenceString(getContext(), "prefs_phone").length() > 0) {
            String number = AppUtils.getPreferenceString(getContext(), "prefs_phone");
            phoneEdit.setText(number);
        }

        if (AppUtils.getPreferenceString(getContext(), "prefs_email") != null && AppUtils.getPreferenceString(getContext(), "prefs_email").length() > 0) {
            String email = AppUtils.getPreferenceString(getContext(), "prefs_email");
            emailEdit.setText(email);
        }

        if (AppUtils.getPreferenceString(getContext(), "prefs_dob") != null && AppUtils.getPreferenceString(getContext(), "prefs_dob").length() > 0) {
            String dob = AppUtils.getPreferenceString(getContext(), "prefs_dob");
            // Only the ISO value is stored; dobEdit shows the dd/MM/yyyy form made from it.
            dobIso = dob;
            dobEdit.setText(formatDobForDisplay());
        }

        if (AppUtils.getPreferenceString(getContext(), "prefs_gender") != null && AppUtils.getPreferenceString(getContext(), "prefs_gender").length() > 0) {
            String gender = AppUtils.getPreferenceString(getContext(), "prefs_gender");
            genderEdit.setText(gender);
        }

        // region country
        if (AppUtils.getPreferenceString(getContext(), "prefs_region_country_id") != null && AppUtils.getPreferenceString(getContext(), "prefs_region_country_id").length() > 0) {

            regionCountryId = AppUtils.getPreferenceString(getContext(), "prefs_region_country_id");
            // Taken only when a stored region exists; otherwise originalRegionCountryId stays
            // null, and any region id returned by a later save counts as a change.
            originalRegionCountryId = regionCountryId;
            countryDatabase.getCountryImageById(regionCountryId);
            regionCountryName = countryDatabase.getCountryNameById(regionCountryId);
            regionEdit.setText(regionCountryName);

            String regionImageUrl = countryDatabase.getCountryImageById(regionCountryId);

            RequestOptions regionImageOptions = new RequestOptions()
                    .placeholder(R.drawable.ic_circular_placeholder)
                    .error(R.drawable.ic_circular_placeholder);
            Glide.with(this).load(regionImageUrl).apply(regionImageOptions).into(regionCountryImage);
        }

        if (AppUtils.getPreferenceString(activity, "registration_medium") != null && AppUtils.getPreferenceString(activity, "registration_medium").length() > 0) {
            registrationMedium = AppUtils.getPreferenceString(activity, "registration_medium");
            // Compared case-insensitively with LoginType.PHONE's string form; any other stored
            // medium counts as email.
            if (registrationMedium.equalsIgnoreCase(LoginType.PHONE.toString())) {
                isPhoneRegistration = 1;
            } else
                isPhoneRegistration = 0;
        }

        // Runs last, after the fields are filled, so verified or password-set states can disable
        // and recolour the values just written.
        updatePasswordState();
        updatePhoneVerificationState();
        updateEmailVerificationState();

    }

    private void bindViews() {

        // The layout must hold every id used here; the casts assume each view's type.
        nameEdit = (EditText) findViewById(R.id.edit_prof_name);
        phoneEdit = (EditText) findViewById(R.id.edit_prof_mob_no);
        emailEdit = (EditText) findViewById(R.id.edit_prof_email);
        dobEdit = (EditText) findViewById(R.id.edit_prof_dob);
        genderEdit = (EditText) findViewById(R.id.edit_prof_gender);
        regionEdit = (EditText) findViewById(R.id.edit_prof_region);
        passwordEdit = (EditText) findViewById(R.id.edit_prof_pwd);

        countryCodeText = (TextView) findViewById(R.id.country_code_ed);
        countryImage = (ImageView) findViewById(R.id.country_img);
        countryCodeLayout = (LinearLayout) findViewById(R.id.country_code_layout);

        companyNameText = (TextView) findViewById(R.id.company_name_tv);
        relationshipText = (TextView) findViewById(R.id.relationship_with_company_tv);

        verifyPhoneText = (TextView) findViewById(R.id.verify_phone_tv);
        verifyEmailText = (TextView) findViewById(R.id.verify_email_tv);

        regionCountryImage = (ImageView) findViewById(R.id.region_country_img);
        saveButton = (TextView) findViewById(R.id.save_btn);

    }

    private void setClickListeners() {

        // Date, gender, region and password respond through their wrapper views, because dobEdit
        // and passwordEdit are disabled and cannot take clicks.
        findViewById(R.id.view_dob).setOnClickListener(this);
        findViewById(R.id.view_gender).setOnClickListener(this);
        findViewById(R.id.view_region).setOnClickListener(this);
        findViewById(R.id.view_pwd).setOnClickListener(this);

        verifyPhoneText.setOnClickListener(this);
        verifyEmailText.setOnClickListener(this);
        countryCodeLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);

    }

    private void configureFields() {

        nameEdit.setOnFocusChangeListener(this);
        phoneEdit.setOnFocusChangeListener(this);
        emailEdit.setOnFocusChangeListener(this);
        genderEdit.setOnFocusChangeListener(this);
        regionEdit.setOnFocusChangeListener(this);

        // not enabled
        dobEdit.setEnabled(false);
        // These two change only through the date picker and the OTP password flow;
        // updatePasswordState may enable the password field again when no password is set.
        passwordEdit.setEnabled(false);

        dobEdit.setTextColor(getResources().getColor(R.color.app_color_line_dark));
        passwordEdit.setTextColor(getResources().getColor(R.color.app_color_line_dark));

    }

    /**
     * country selected and changed for PHONE number only
     */
    @Override
    public void onCountrySelected(int pos, String countryId, String countryName, String imageUrl) {

        // Stores the dialog's position index, not the countryId argument, as phoneCountryId; only
        // the code text and flag shown on screen follow the chosen country.
        phoneCountryId = Integer.toString(pos);
        this.countryName = countryName;
        countryCodeText.setText(countryName);
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_circular_placeholder)
                .error(R.drawable.ic_circular_placeholder);
        Glide.with(this).load(imageUrl).apply(options).into(countryImage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes: 101 is region selection, 111 the password OTP flow, 222 email
        // verification, 333 phone verification. Each success refreshes the matching state from
        // preferences.
        switch (requestCode) {

            case 101:
                if (resultCode == Activity.RESULT_OK) {

                    // The picked region replaces regionCountryId, but originalRegionCountryId
                    // keeps the loaded value until a save compares them.
                    regionCountryId = data.getStringExtra("country_id");
                    regionCountryName = data.getStringExtra("country_name");
                    regionEdit.setText(regionCountryName);

                    String regionImageUrl = countryDatabase.getCountryImageById(regionCountryId);
                    RequestOptions regionImageOptions = new RequestOptions()
                            .placeholder(R.drawable.ic_circular_placeholder)
                            .error(R.drawable.ic_circular_placeholder);
                    Glide.with(this).load(regionImageUrl).apply(regionImageOptions).into(regionCountryImage);
                }
                break;

            case 111:
                if (resultCode == Activity.RESULT_OK) {

                    updatePasswordState();

                } else {
                    // On a result other than OK, a "message" extra from the verification screen,
                    // when present, is shown in a snackbar.
                    if (data != null && data.getExtras().containsKey("message")) {
                        String message = data.getStringExtra("message");
                        snackbar = SnackbarHelper.make(findViewById(R.id.profile_parent), message).show();
                    }
                }
                break;

            case 222:
                if (resultCode == Activity.RESULT_OK) {

                    updateEmailVerificationState();

                } else {
                    if (data != null && data.getExtras().containsKey("message")) {
                        String message = data.getStringExtra("message");
                        snackbar = SnackbarHelper.make(findViewById(R.id.profile_parent), message).show();
                    }
                }
                break;

            case 333:
                if (resultCode == Activity.RESULT_OK) {

                    updatePhoneVerificationState();

                } else {
                    if (data != null && data.getExtras().containsKey("message")) {
                        String message = data.getStringExtra("message");
                        snackbar = SnackbarHelper.make(findViewById(R.id.profile_parent), message).show();
                    }
                }
                break;

        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.country_code_layout:

                try {

                    // Showing the country dialog is wrapped in a try block, so a failure, such as
                    // a detached activity, is printed rather than thrown.
                    CountryDialogFragment cDialog = new CountryDialogFragment();
                    cDialog.show(getActivity().getFragmentManager(), CountryDialogFragment.class.getSimpleName());
                    cDialog.setOnCountrySelectedListener(this);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.view_dob:
                clearAllFocus();
                showDatePicker();
                break;

            case R.id.view_gender:
                clearAllFocus();
                showGenderPicker();
                break;

            case R.id.view_region:
                clearAllFocus();
                // Region selection uses a full activity and returns through onActivityResult with
                // request code 101, unlike the phone country code, which uses a dialog callback.
                startActivityForResult(new Intent(getActivity(), SelectCountryActivity.class), 101);
                break;

            case R.id.view_pwd:
                clearAllFocus();
                showOtpConfirmDialog();
                break;

            case R.id.verify_phone_tv:

                // Phone verification runs only if both phone rules pass. emailVerifyPending is
                // cleared so checkProfile sends cc and phone.
                if (phoneValidator.validate()) {
                    verifyMode = 1;
                    emailVerifyPending = 0;
                } else
                    return;

                checkProfile();
                break;

            case R.id.verify_email_tv:

                // Email verification needs both email rules to pass; emailVerifyPending is set to
                // 1 so checkProfile sends email_id and the callback can take the email path.
                if (emailValidator.validate()) {
                    emailVerifyPending = 1;
                    verifyMode = 0; // email to be verify
                } else
                    return;

                checkProfile();
                break;

            case R.id.save_btn:
                // Saving goes through saveProfile's checks first; updateProfile is never called
                // directly from a click.
                saveProfile();
                break;

        }
    }

}
