/*
 * Runs Facebook and Google sign-in and passes the resulting profile data to a ResponseCallback as
 * JSON, tagged "FB" or "gPlus". onCreate sets up the analytics clients, the loading dialog, the
 * Facebook callback and the Google API client. Results come back through onActivityResult, which
 * sends request code 11 to handleGoogleSignInResult and every other code to the Facebook
 * CallbackManager. A Facebook success starts an asynchronous Graph "me" request whose response is
 * wrapped and passed on. A cancel, an error or a failed Google result is logged to Firebase,
 * CleverTap and the Facebook event logger under one registration-failure event. A listener must be
 * set through setLoginListener before a successful result arrives, because onResponse is called on
 * it without a null check.
 */
package com.app.chkfake.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.chkfake.customUi.LoadingDialog;
import com.app.chkfake.listeners.ResponseCallback;
import com.app.chkfake.utils.AppUtils;
import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.traceology.delarue.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialLoginActivity extends AppCompatActivity {


    /**
     * Receives each successful login payload; assigned only through setLoginListener.
     */
    ResponseCallback loginListener;
    String socialId = "";
    String name = "";
    /**
     * Overwritten by whichever flow succeeds: the Google account id or the Facebook user id.
     */
    String accountId = "";
    String firstName = "";
    String lastName = "";
    String email = "";
    String photoUrl = "";
    String accessToken = "";
    String medium = "";
    Boolean isSignedIn = false;
    FirebaseAnalytics firebaseAnalytics;
    AppEventsLogger appEventsLogger;
    CleverTapAPI cleverTapApi;
    /**
     * Created in onCreate; showProgress does nothing while it is null.
     */
    private LoadingDialog progressDialog;
    /**
     * Volley error listener for requests made from this screen; its only action is to hide the
     * loader.
     */
    protected Response.ErrorListener createApiCallback() {

        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
            }
        };
    }

    FirebaseCrashlytics crashlytics;
    GoogleApiClient googleApiClient;

    /**
     * On success it builds a "gplus" object from the account fields and the server auth code, adds
     * the stored user_id at the top level, and passes the result to loginListener. A failed result
     * is reported to the three analytics services. A null result only hides the loader.
     */
    public void handleGoogleSignInResult(GoogleSignInResult signInResult) {

        if (signInResult != null && signInResult.isSuccess()) {
            GoogleSignInAccount acct = signInResult.getSignInAccount();
            acct.getIdToken();
            acct.getServerAuthCode();
            name = acct.getDisplayName();
            accountId = acct.getId();
            Uri personPhoto = acct.getPhotoUrl();
            // Stays null when the account has no photo. The payload then has no profile_picture
            // key, because JSONObject.put with a null value removes the mapping.
            String pictureUrl = null;
            if (personPhoto != null) {
                pictureUrl = acct.getPhotoUrl().toString();
            }
            JSONObject gplusObject = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            try {
                gplusObject.put("id", accountId);
                gplusObject.put("name", name);
                gplusObject.put("first_name", acct.getGivenName());
                gplusObject.put("last_name",
                        acct.getFamilyName());
                gplusObject.put("email",
                        acct.getEmail());
                gplusObject.put("profile_picture",
                        pictureUrl);
                gplusObject
                        .put("access_token", acct.getServerAuthCode());
                // Payload shape is {"gplus": {id, name, first_name, last_name, email,
                // profile_picture, access_token}, "user_id": stored value}.
                jsonObject.put("gplus", gplusObject);
                jsonObject.put("user_id",
                        AppUtils.getPreferenceString(SocialLoginActivity.this, "user_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached even if one of the puts threw, so the listener can receive a partly filled
            // object.
            loginListener.onResponse(jsonObject, "gPlus");
            Log.v("gPlus", "Google sign-in succeeded");
        } else {
            // A null result skips all logging and falls through to hiding the loader.
            if (signInResult != null && !signInResult.isSuccess()) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,
                        getString(R.string.analytics_event_registration_failure));
                bundle.putString("medium",
                        "google+");
                // Firebase and the Facebook logger get the full status text, while CleverTap below
                // gets only the numeric status code.
                bundle.putString("error_code",
                        String.valueOf(signInResult.getStatus()
                                .toString()));
                firebaseAnalytics.logEvent(
                        getResources().getString(R.string.analytics_event_registration_failure), bundle);
                HashMap<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("medium",
                        "google+");
                parameters.put("error_code",
                        String.valueOf(signInResult.getStatus().getStatusCode()));
                cleverTapApi.event.push(
                        getResources().getString(R.string.analytics_event_registration_failure), parameters);
                appEventsLogger.logEvent(getResources().getString(R.string.analytics_event_registration_failure), bundle);
            }
            showProgress(false);
        }

    }

    /**
     * callback manager for facebook login
     */
    CallbackManager callbackManager;

    /**
     * Creates the CallbackManager and registers the login callback on the shared LoginManager. It
     * must run before any non-Google activity result arrives, since onActivityResult forwards
     * those results to callbackManager.
     */
    public void startFacebookLogin() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(final LoginResult loginResult) {
                accountId = loginResult.getAccessToken().getUserId();
                // The token is kept in a final local so the Graph callback, which runs later, can
                // include it in the payload.
                final String accessToken = loginResult.getAccessToken().getToken();
                // Requests the signed-in user's own profile with the field list set below. The
                // request runs asynchronously, so the payload reaches the listener after onSuccess
                // has already returned.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                Log.v("LoginActivity", response.toString());
                                try {
                                    JSONObject fbObject = new JSONObject();
                                    fbObject.put("access_token", accessToken);
                                    fbObject.put("user_id",
                                            AppUtils.getPreferenceString(SocialLoginActivity.this, "user_id"));
                                    fbObject.put("fb", object);
                                    // Payload shape is {"access_token", "user_id" from
                                    // preferences, "fb": Graph response object}.
                                    loginListener.onResponse(fbObject, "FB");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields",
                        "id,name,email,gender,birthday,picture,cover,first_name,last_name,age_range,link,locale,updated_time,verified");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // A cancel is reported as a registration failure with a fixed error text and hides
                // the loader; the listener is not called.
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,
                        getString(R.string.analytics_event_registration_failure));
                bundle.putString("medium",
                        "facebook");
                bundle.putString("error_code",
                        "Facebook login cancelled");
                firebaseAnalytics.logEvent(
                        getResources().getString(R.string.analytics_event_registration_failure), bundle);
                HashMap<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("medium",
                        "facebook");
                parameters.put("error_code",
                        "Facebook login cancelled");
                cleverTapApi.event.push(
                        getResources().getString(R.string.analytics_event_registration_failure), parameters);
                appEventsLogger.logEvent(getResources().getString(R.string.analytics_event_registration_failure), bundle);
                showProgress(false);
                Log.v("error", "cancel");
            }

            @Override
            public void onError(FacebookException error) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,
                        getString(R.string.analytics_event_registration_failure));
                bundle.putString("medium",
                        "facebook");
                bundle.putString("error_code",
                        error.getMessage());
                firebaseAnalytics.logEvent(
                        getResources().getString(R.string.analytics_event_registration_failure), bundle);
                HashMap<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("medium",
                        "facebook");
                parameters.put("error_code",
                        error.getMessage());

                cleverTapApi.event.push(
                        getResources().getString(R.string.analytics_event_registration_failure), parameters);
                appEventsLogger.logEvent(getResources().getString(R.string.analytics_event_registration_failure), bundle);
                // An authorization error while a token is still cached logs the user out, so the
                // next attempt does not reuse that token.
                if (error instanceof com.facebook.FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                    }
                }
                showProgress(false);
                Toast.makeText(getApplicationContext(), error.getMessage(),
                        Toast.LENGTH_SHORT).show();
                Log.v("error", error.getMessage());
            }

        });
    }

    /**
     * Only builds the client, requesting email and profile; nothing in this class connects it or
     * starts the sign-in flow.
     */
    public void startGoogleLogin() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestProfile().build();
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
    }

    public void setLoginListener(ResponseCallback listener) {
        loginListener = listener;
    }

    /**
     * this method takes boolean to show loader
     *
     * @param isShow true to show the loader, false to hide it
     */
    public void showProgress(boolean isShow) {
        try {
            // Skips the dialog once the activity is finishing; errors from the dialog are printed,
            // not thrown.
            if (!isFinishing()) {
                if (progressDialog != null) {
                    if (isShow) {
                        progressDialog.show();
                    } else {
                        progressDialog.dismiss();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11 is the Google sign-in request code, everything else goes to Facebook
        if (requestCode == 11) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        } else {
            // callbackManager is created in onCreate by startFacebookLogin, so it is set for any
            // result delivered after that.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An exception here is printed, and the clients after the failing call in this block stay
        // unset. The loader and login setup below still run.
        try {
            crashlytics = FirebaseCrashlytics.getInstance();
            appEventsLogger = AppEventsLogger.newLogger(SocialLoginActivity.this);
            cleverTapApi = CleverTapAPI.getDefaultInstance(this);
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog = AppUtils.createLoadingDialog(this);
        startFacebookLogin();
        startGoogleLogin();
    }
}
