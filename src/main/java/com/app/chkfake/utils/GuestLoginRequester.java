/*
 * Sends the guest sign-in request. Callers first set the country, view and Volley callbacks
 * through setters, then call loginAsGuest, which posts the country, the stored device id and the
 * app's Firebase token as JSON. Success and failure are reported only through the listeners
 * supplied beforehand. With no network it instead shows a snackbar on the set view whose retry
 * action calls loginAsGuest again, so the network check is repeated on each tap.
 */
package com.app.chkfake.utils;

import android.content.Context;
import android.view.View;

import com.android.volley.Request;
import com.app.chkfake.ApplicationController;
import com.app.chkfake.beans.loginbean.GuestLoginResponse;
import com.app.chkfake.network.ApiService;
import com.traceology.delarue.R;

import org.json.JSONObject;

public class GuestLoginRequester {
    View view;
    private TermsConditionsManager termsConditionsManager;
    String countryId;
    String tag = GuestLoginRequester.class.getName();
    private com.android.volley.Response.Listener<GuestLoginResponse> responseCallback;
    com.android.volley.Response.ErrorListener errorCallback;
    private LocationTracker locationTracker;
    Context context;


    public GuestLoginRequester(Context context) {
        this.context = context;
    }

    public void loginAsGuest() {
        // The network check comes first; offline, no body is built and nothing is sent.
        if (AppUtils.isNetworkConnected(context)) {
            try {
                JSONObject object = new JSONObject();
                // getCountryId returns whatever setCountryId stored, and null if it was never
                // called; org.json's put with a null value removes the key, so country_id is then
                // left out of the body.
                object.put("country_id", getCountryId());
                object.put("device_id", AppUtils.getPreferenceString(context, "device_id"));
                object.put("app_instance_id", ApplicationController.getInstance().getFirebaseToken());
                // A POST with a JSON body. The callbacks are whatever was set at this moment;
                // later setter calls do not affect a request already sent.
                new ApiService<GuestLoginResponse>().sendRequest(GuestLoginResponse.class, Request.Method.POST, null, object, responseCallback, errorCallback, tag, "/wsapi/auth/guest");
            } catch (Exception e) {
                // Failures while building or sending are only printed here; neither callback is
                // invoked from this path.
                e.printStackTrace();

            }

        } else {
            // Needs setView to have been called first, because the snackbar is anchored to that
            // view.
            SnackbarHelper.make(view, context.getString(R.string.no_internet_connection)).setActionTextColor(context.getResources().getColor(R.color.app_color_primary)).setActionText(context.getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginAsGuest();
                }
            }).show();
        }


    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setResponseCallback(com.android.volley.Response.Listener<GuestLoginResponse> responseCallback) {
        this.responseCallback = responseCallback;
    }

    public void setErrorCallback(com.android.volley.Response.ErrorListener errorCallback) {
        this.errorCallback = errorCallback;
    }

    public void setLocationTracker(LocationTracker locationTracker) {
        this.locationTracker = locationTracker;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setTermsConditionsManager(TermsConditionsManager termsConditionsManager) {

        this.termsConditionsManager = termsConditionsManager;
    }
}
