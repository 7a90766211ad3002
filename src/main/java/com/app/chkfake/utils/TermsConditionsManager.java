/*
 * Keeps the current terms-and-conditions URL and version for one activity. The success listener
 * stores the first result's url and the response's version, and saves that entry's own version id
 * under "version_id". An authorization failure clears stored preferences except the app language,
 * restarts HomeActivity flagged as session expired, and finishes the owning activity.
 */
package com.app.chkfake.utils;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.activity.HomeActivity;
import com.app.chkfake.beans.termsconditionbean.TncResponse;
import com.app.chkfake.network.ApiService;
import com.traceology.delarue.R;

import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Fetches the terms-and-conditions URL. The request is started by the constructor and the answer
 * arrives later, so getTermsUrl returns "" until then.
 */
public class TermsConditionsManager {
    /**
     * This field is taken from the top-level response, while the saved preference uses the first
     * result's own version id; the two are read separately.
     */
    private String versionId = "";
    private String url = "";
    private final String tag;
    private final Activity activity;

    /**
     * Construct this only with a live activity. The request starts here, and the listeners later
     * use the activity for preferences, startActivity and finish.
     */
    public TermsConditionsManager(Activity activity, String tag) {
        this.activity = activity;
        this.tag = tag;

        fetchTnc();
    }

    private void fetchTnc() {
        // When offline, no request is made and none is retried later, so the URL stays "" for this
        // instance.
        if (AppUtils.isNetworkConnected(activity)) {
            try {
                JSONObject data = new JSONObject();
                new ApiService<TncResponse>().sendRequest(TncResponse.class, Request.Method.GET, null, null, tncCallback(), errorCallback(), tag, "/wsapi/home/tnc");
            } catch (Exception e) {
                // A failure to send is only printed; url and versionId keep their "" defaults.
                e.printStackTrace();
            }
        }
    }

    private com.android.volley.Response.Listener<TncResponse> tncCallback() {
        return new com.android.volley.Response.Listener<TncResponse>() {
            @Override
            public void onResponse(TncResponse response) {
                // Only code 200 with a non-null, non-empty result updates the state. Otherwise url and
                // versionId keep their previous values.
                if (response != null && response.getSuccess() == HttpURLConnection.HTTP_OK) {
                    if (response.getResult() != null && !response.getResult().isEmpty()) {
                        versionId = response.getVersionId();
                        // Only the first entry of the result list is used; with two entries, the
                        // second is ignored.
                        url = response.getResult().get(0).getUrl();
                        AppUtils.savePreferenceString(activity, "version_id", response.getResult().get(0).getVersionId());
                    }
                }
            }
        };
    }

    protected com.android.volley.Response.ErrorListener errorCallback() {
        return new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof ServerError) {

                } else if (error instanceof com.android.volley.AuthFailureError) {
                    // The toast is shown through the application context, so it outlives the
                    // activity that is finished below.
                    Toast.makeText(com.facebook.FacebookSdk.getApplicationContext(), R.string.session_expire, Toast.LENGTH_LONG).show();
                    String language = "";
                    // The saved language is read before the preferences are cleared so that it can
                    // be restored; a missing or empty value is written back as "".
                    if (AppUtils.getPreferenceString(activity, "prefs_selected_app_language") != null && AppUtils.getPreferenceString(activity, "prefs_selected_app_language").length() > 0) {
                        language = AppUtils.getPreferenceString(activity, "prefs_selected_app_language");
                    }
                    ApplicationController.getInstance().preferences.edit().clear().commit();
                    PreferenceManager.getDefaultSharedPreferences(com.facebook.FacebookSdk.getApplicationContext()).edit().clear().commit();
                    AppUtils.savePreferenceString(activity, "prefs_selected_app_language", language);
                    AppUtils.savePreferenceInt(activity, "launchType", 1);
                    Intent startAgain = new Intent(com.facebook.FacebookSdk.getApplicationContext(), HomeActivity.class);
                    // NEW_TASK together with CLEAR_TASK starts HomeActivity in a fresh task,
                    // replacing the current back stack.
                    startAgain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startAgain.putExtra("isSessionExpire", true);
                    activity.startActivity(startAgain);
                    // finish runs after startActivity, so the expired screen is removed once the
                    // new task has been launched.
                    activity.finish();

                } else if (error instanceof com.android.volley.ParseError) {


                } else if (error instanceof com.android.volley.NetworkError) {

                } else if (error instanceof com.android.volley.NoConnectionError) {

                } else if (error instanceof TimeoutError) {

                } else {

                }
            }
        };
    }

    public String getTermsUrl() {
        // TextUtils.isEmpty also treats null as empty, so a null url taken from the response is
        // returned as "".
        if (TextUtils.isEmpty(url)) {
            return "";
        } else {
            return url;
        }
    }
}
