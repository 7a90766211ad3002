/*
 * Lets a user set a new password and sends it to the server in a PUT request, along with an OTP
 * code read from the launching Intent. The update button, the keyboard's Go/Done/Send actions and
 * the Enter key on the confirm field all apply the same gate. The validator built in setupViews
 * must pass, and both fields must hold equal text, before submitPasswordUpdate runs. The response
 * listener then reports the outcome to the caller through setResult and closes the screen.
 */
package com.app.chkfake.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;

import com.app.chkfake.beans.editprofilebean.EditProfileResponse;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.SnackbarHelper;
import com.app.chkfake.utils.validation.FormValidator;
import com.app.chkfake.utils.validation.MinLengthValidator;
import com.app.chkfake.utils.validation.RequiredValidator;
import com.traceology.delarue.R;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private static final String logTag = SetPasswordActivity.class.getSimpleName();

    View parentView;
    /**
     * Read once in setupViews from the "otp_code" extra and stays null when the Intent lacks it.
     * org.json's put removes a key given a null value, so the request body then carries only
     * "password".
     */
    private String otpCode;

    /**
     * Assigned only in submitPasswordUpdate, from the field text at the moment a request is built.
     */
    private String newPassword;

    private TextView headerCenterImage;

    private EditText newPasswordField, confirmPasswordField;

    /**
     * validate() is called by all three submit paths before the two fields are compared for
     * equality.
     */
    private FormValidator passwordValidator;

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_password;
    }

    @Override
    public void setupViews() {
        headerCenterImage = (TextView) findViewById(R.id.header_center_image);
        parentView = findViewById(R.id.parent_set_password);

        newPasswordField = (EditText) findViewById(R.id.new_pwd_et);
        confirmPasswordField = (EditText) findViewById(R.id.confirm_new_pwd_et);

        headerCenterImage.setVisibility(View.VISIBLE);
        headerCenterImage.setText(getString(R.string.set_pwd));
        findViewById(R.id.image).setVisibility(View.GONE);
        setLeftIconResource(R.drawable.ic_back_white);

        // getExtras() can return null when the activity is started with no extras, so the bundle
        // and the key are both checked before reading.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("otp_code"))
            otpCode = extras.getString("otp_code");

        passwordValidator = new FormValidator(this);
        // Each field key gets two rules, a non-blank pattern check and a password-pattern check,
        // each with its own error string; both rules for a field share one key.
        passwordValidator.addValidator("extra_new_password_key", new RequiredValidator(newPasswordField, AppUtils.getNonBlankPattern(), getString(R.string.password_required)));
        passwordValidator.addValidator("extra_new_password_key", new MinLengthValidator(newPasswordField,
                AppUtils.getPasswordPattern(), getString(R.string.password_min_required)));

        passwordValidator.addValidator("extra_confirm_password_key", new RequiredValidator(confirmPasswordField, AppUtils.getNonBlankPattern(), getString(R.string.password_required)));
        passwordValidator.addValidator("extra_confirm_password_key", new MinLengthValidator(confirmPasswordField,
                AppUtils.getPasswordPattern(), getString(R.string.password_min_required)));

        TextView updateButton = (TextView) findViewById(R.id.update_btn);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (passwordValidator.validate()) {
                    // Equality is tested only after validation passes. Two values that each
                    // satisfy the rules but differ by one character reach the else branch, which
                    // hides the keyboard and shows the mismatch snackbar.
                    if (newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
                        submitPasswordUpdate();
                    } else {
                        AppUtils.hideKeyboardForView(SetPasswordActivity.this, confirmPasswordField);
                        snackbar = SnackbarHelper.make(parentView, getString(R.string.passwords_dont_match)).show();
                    }
                }
            }
        });

        confirmPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Lets submitting from the soft keyboard behave like the update button. Returning
                // true consumes these three actions; any other action returns false and gets
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEND) {
                    if (passwordValidator.validate()) {
                        if (newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
                            submitPasswordUpdate();
                        } else {
                            AppUtils.hideKeyboardForView(SetPasswordActivity.this, confirmPasswordField);
                            snackbar = SnackbarHelper.make(parentView, getString(R.string.passwords_dont_match)).show();
                        }
                    }

                    return true;
                }

                return false;
            }
        });

        confirmPasswordField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Enter is consumed for both the down and the up event, but work runs only on
                // ACTION_DOWN, so one key press submits at most once.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && passwordValidator.validate()) {
                        if (newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
                            submitPasswordUpdate();
                        } else {
                            snackbar = SnackbarHelper.make(parentView, getString(R.string.passwords_dont_match)).show();
                        }
                    }
                    return true;
                }

                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Builds the success callback for the PUT sent by submitPasswordUpdate, first hiding the
     * progress shown there. A null response returns without finishing. Any other response finishes
     * the screen: with RESULT_OK on HTTP_OK, or with RESULT_CANCELED and the server text in the
     * "message" extra when a non-empty message is present.
     */
    private Response.Listener<EditProfileResponse> createUpdateListener() {
        return new Response.Listener<EditProfileResponse>() {
            @Override
            public void onResponse(EditProfileResponse response) {

                showProgress(false);

                if (response != null) {
                    if (response.getSuccess() == HttpURLConnection.HTTP_OK) {

                        AppUtils.savePreferenceInt(SetPasswordActivity.this, "prefs_is_password_set", 1);
                        setResult(RESULT_OK);
                    } else {
                        // When the message is null or empty, setResult is not called, so the
                        // caller receives the activity's default RESULT_CANCELED with no data.
                        if (response.getMessage() != null && response.getMessage().length() > 0) {
                            snackbar = SnackbarHelper.make(findViewById(R.id.verification_parent), response.getMessage()).show();
                            Intent intent = new Intent();
                            intent.putExtra("message", response.getMessage());
                            setResult(RESULT_CANCELED, intent);
                        }
                    }
                    finish();
                }
            }
        };
    }

    @Override
    public void handleNavigationClick() {
        finish();
    }

    /**
     * Reads the new password at call time, builds the JSON body with "otp" and "password", shows
     * progress and sends a PUT. The user_id and token stored in preferences are appended to the
     * URL as query parameters. With no network it only shows a snackbar, whose Retry calls this
     * method again and re-reads the field.
     */
    private void submitPasswordUpdate() {
        if (AppUtils.isNetworkConnected(this)) {
            try {
                newPassword = newPasswordField.getText().toString();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("otp", otpCode);
                jsonObject.put("password", newPassword);

                showProgress(true);

                ApiService<EditProfileResponse> requester = new ApiService<EditProfileResponse>();
                Response.Listener<EditProfileResponse> listener = createUpdateListener();
                // Failures go to the base activity's error callback.
                Response.ErrorListener errorListener = createApiCallback();

                requester.sendRequest(EditProfileResponse.class, Request.Method.PUT, null,
                        jsonObject, listener, errorListener, logTag,
                        "/wsapi/users/verify/profile?user_id=" + AppUtils.getPreferenceString(this, "user_id")
                                + "&token=" + AppUtils.getPreferenceString(this, "token"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            snackbar = SnackbarHelper.make(findViewById(R.id.verification_parent), getString(R.string.no_internet_connection)).setActionTextColor(getResources().getColor(R.color.app_color_primary)).setActionText(getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitPasswordUpdate();
                }
            }).show();
        }
    }
}
