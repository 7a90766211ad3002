/*
 * Lets a user who already holds a one-time code set a new password, then treats a successful reply
 * as a sign-in. setupViews reads the code, phone number, phone code and country id from the
 * launching intent and registers four field validators. Tapping the button runs validateAndReset,
 * which checks the validators and that both entries match before requestPasswordReset sends a PUT
 * with phone, otp, country code and new password. The response listener stores the returned token
 * and profile fields in preferences, sets RESULT_OK and closes; any other reply shows an error
 * snackbar.
 */
package com.app.chkfake.activity;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.beans.loginbean.LoginResponse;
import com.app.chkfake.beans.loginbean.LoginResult;
import com.app.chkfake.database.CountryDao;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.SnackbarHelper;
import com.app.chkfake.utils.validation.FormValidator;
import com.app.chkfake.utils.validation.MinLengthValidator;
import com.app.chkfake.utils.validation.RequiredValidator;
import com.traceology.delarue.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
    EditText passwordEdit, confirmPasswordEdit;
    CheckBox showPasswordCheck, showConfirmPasswordCheck;
    TextView registerButton;
    String tag = ResetPasswordActivity.class.getName();
    View parentView;
    /**
     * Values read from the launching intent in setupViews. countryCode falls back to
     * defaultCountryCode when the country_id extra is absent and is later resolved through
     * CountryDao into the cc request field, while phoneCode is only handed to
     * ApplicationController after a successful reset.
     */
    String otp, mobileNo, countryCode,
            defaultCountryCode = "99", phoneCode;
    private FormValidator validator;

    @Override
    public int getLayoutId() {
        return R.layout.activity_reset_password;
    }

    @Override
    public void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) findViewById(R.id.title);
        setSupportActionBar(toolbar);
        title.setText(getString(R.string.reset_password));
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        // The action bar's own title and home display are turned off, so the screen title shows
        // only in the custom title view and the toolbar keeps just its navigation icon.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        otp = getIntent().getStringExtra("otp");
        mobileNo = getIntent().getStringExtra("mobileNo");
        phoneCode = getIntent().getStringExtra("phoneCode");
        countryCode = getIntent().getStringExtra("country_id");
        if (countryCode == null)
            countryCode = defaultCountryCode;
        passwordEdit = (EditText) findViewById(R.id.password);
        confirmPasswordEdit = (EditText) findViewById(R.id.new_password);
        showPasswordCheck = (CheckBox) findViewById(R.id.password_chk);
        showPasswordCheck.setOnClickListener(this);
        showConfirmPasswordCheck = (CheckBox) findViewById(R.id.con_password_chk);
        showConfirmPasswordCheck.setOnClickListener(this);
        registerButton = (TextView) findViewById(R.id.register_btn);
        registerButton.setOnClickListener(this);
        parentView = findViewById(R.id.parent_reg);
        validator = new FormValidator(ResetPasswordActivity.this);
        // Each field gets two validators: a required check against the non-blank pattern and a
        // minimum-length check against the password pattern, each with its own error text.
        // validateAndReset goes on only when validator.validate() returns true.
        validator.addValidator("password",
                new RequiredValidator(passwordEdit, AppUtils.getNonBlankPattern(),
                        getString(R.string.password_required)));
        validator.addValidator("validate_pass_min_key",
                new MinLengthValidator(passwordEdit, AppUtils.getPasswordPattern(),
                        getString(R.string.password_min_required)));
        validator.addValidator("extra_confirm_password",
                new RequiredValidator(confirmPasswordEdit,
                        AppUtils.getNonBlankPattern(),
                        getString(R.string.re_enter_paswrd)));
        validator.addValidator("validate_confirm_pass_min_key",
                new MinLengthValidator(confirmPasswordEdit,
                        AppUtils.getPasswordPattern(),
                        getString(R.string.password_min_required)));
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_btn:
                validateAndReset();
                break;
            case R.id.password_chk:
                // Checked shows the password as plain text and unchecked masks it again; a new
                // transformation object is created on every toggle.
                passwordEdit.setTransformationMethod(showPasswordCheck.isChecked()
                        ? new HideReturnsTransformationMethod()
                        : new PasswordTransformationMethod());
                // Puts the caret back at the end of the text after the transformation is swapped,
                // so further typing appends.
                passwordEdit.setSelection(passwordEdit.getText().length());
                break;
            case R.id.con_password_chk:
                // Same toggle as above, driven by the confirmation field's own checkbox.
                confirmPasswordEdit.setTransformationMethod(
                        showConfirmPasswordCheck.isChecked()
                                ? new HideReturnsTransformationMethod() : new
                                PasswordTransformationMethod());
                confirmPasswordEdit.setSelection(confirmPasswordEdit.getText().length());
                break;
            default:
                break;
        }
    }


    /**
     * Validate the form fields and reset the password.
     */
    private void validateAndReset() {
        // The match test runs only after every field validator passes. A mismatch hides the
        // keyboard and shows a snackbar, and no request is sent.
        if (validator.validate()) {
            final String password = passwordEdit.getText().toString();
            final String confirmPassword = confirmPasswordEdit.getText().toString();
            if (password.equals(confirmPassword)) {
                requestPasswordReset();
            } else {
                AppUtils.hideKeyboardForView(ResetPasswordActivity.this, passwordEdit);
                snackbar = SnackbarHelper.make(parentView, getString(R.string.passwords_dont_match)).show();
            }
        }
    }

    /**
     * Request the password reset API.
     */
    private void requestPasswordReset() {
        // With no connection nothing is sent. The snackbar's retry re-runs validateAndReset, so
        // the fields are validated and compared again before the request is retried.
        if (AppUtils.isNetworkConnected(ResetPasswordActivity.this)) {
            JSONObject URLParams = new JSONObject();
            try {
                URLParams.put("phone", mobileNo);
                URLParams.put("otp", otp);
                CountryDao countryDao = new CountryDao(this);
                // The cc field is the value CountryDao returns for the intent's country id (or the
                // default), not the raw id itself.
                URLParams.put("cc", countryDao.getCountryCodeById(countryCode));
                URLParams.put("new_password", passwordEdit.getText().toString());
                // Sends the JSON body as a PUT to the password endpoint; replies reach
                // createResetListener, and errors go to the callback built by createApiCallback.
                new ApiService<LoginResponse>().sendRequest(LoginResponse.class,
                        Request.Method.PUT,
                        null, URLParams,
                        createResetListener(),
                        createApiCallback(), tag,
                        "/wsapi/auth/password");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            snackbar = SnackbarHelper.make(registerButton, getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            validateAndReset();
                        }
                    }).show();
        }
    }

    /**
     * Callback for the reset password API.
     * @return the listener handling the reset response
     */
    private Response.Listener<LoginResponse> createResetListener() {
        return new Response.Listener<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse response) {
                showProgress(false);
                if (response != null) {
                    // Success is judged by the success field equalling 200, not by the transport
                    // status. A null response or any other value shows the invalid-request
                    // snackbar and the screen stays open.
                    if (response.getSuccess() == HttpURLConnection.HTTP_OK) {
                        LoginResult loginResult = response.getResult();
                        // The token, the country id and the guest flag "0" are stored before the
                        // result is examined, so they are written even when getResult() is null.
                        AppUtils.savePreferenceString(ResetPasswordActivity.this, "token", response.getToken());
                        ApplicationController.getInstance().setCountryId(phoneCode);
                        AppUtils.savePreferenceString(ResetPasswordActivity.this, "prefs_guest_user", "0");
                        // Profile values are saved only when non-null, except countryId, which is
                        // written as returned, and prefs_phone, which comes from the intent's
                        // mobileNo rather than the reply.
                        if (loginResult != null) {
                            if (loginResult.getUserId() != null) {
                                AppUtils.savePreferenceString(ResetPasswordActivity.this, "user_id", loginResult.getUserId());
                            }
                            AppUtils.savePreferenceString(ResetPasswordActivity.this, "countryId", loginResult.getRegionCountryId());
                            if (loginResult.getNameOfUser() != null) {
                                AppUtils.savePreferenceString(ResetPasswordActivity.this, "prefs_name", loginResult.getNameOfUser());
                            }
                            AppUtils.savePreferenceString(ResetPasswordActivity.this, "prefs_phone", mobileNo);
                            if (loginResult.getCountryName() != null) {
                                AppUtils.savePreferenceString(ResetPasswordActivity.this, "prefs_country_name", loginResult.getCountryName());
                            }
                            if (loginResult.getEmail() != null) {
                                AppUtils.savePreferenceString(ResetPasswordActivity.this, "prefs_email", loginResult.getEmail());
                            }
                            if (loginResult.getGender() != null) {
                                // Maps "M" to Male and any other non-null value, for example "F"
                                // or "m", to Female.
                                AppUtils.savePreferenceString(ResetPasswordActivity.this, "prefs_gender", loginResult.getGender().equals("M")
                                        ? "Male" : "Female");
                            }
                        }
                        // Reports success to the calling screen before finishing.
                        setResult(RESULT_OK);
                        ResetPasswordActivity.this.finish();
                    } else {
                        snackbar = SnackbarHelper.make(registerButton, getString(R.string.invalid_request)).show();
                    }
                } else {
                    snackbar = SnackbarHelper.make(registerButton, getString(R.string.invalid_request)).show();
                }
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes the screen, but the call still falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
