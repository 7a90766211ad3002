/*
 * Refreshes the locally stored list of recently added brands from the server and then announces
 * the change. requestRecentlyAdded issues a GET. On a 200 result the success listener replaces
 * every row under RECENTLY_ADDED_URI with the returned brands; on any other answer it deletes them
 * all. Both listeners end by broadcasting a "refresh_home_screen_api" intent tagged
 * "update_recently_added" through onReceive. An authorization failure also wipes saved preferences
 * and restarts the home screen.
 */
package com.app.chkfake.utils;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.activity.HomeActivity;
import com.app.chkfake.beans.recentlyaddedbean.RecentlyAddedResponse;
import com.app.chkfake.database.DataContract;
import com.app.chkfake.network.ApiService;
import com.traceology.delarue.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

public class RecentlyAddedReceiver extends BroadcastReceiver {
    private static final String tag = RecentlyAddedReceiver.class.getSimpleName();

    /**
     * Holds a scratch copy of the last successful result; it is cleared and refilled on each
     * successful response.
     */
    private ArrayList<RecentlyAddedResponse.ResultEntity> recentlyAdded = new ArrayList<>();

    /**
     * Used after the request returns, for the content resolver, preferences, toasts and
     * broadcasts, so it has to outlive the request.
     */
    Context context;

    public RecentlyAddedReceiver(Context _context) {
        context = _context;
    }

    private com.android.volley.Response.Listener<RecentlyAddedResponse> createResultCallback() {
        return new com.android.volley.Response.Listener<RecentlyAddedResponse>() {
            @Override
            public void onResponse(RecentlyAddedResponse response) {
                // A null response, a null result list or any success code other than 200 falls to
                // the else branch, which empties the table. An empty list with code 200 also ends
                // with an empty table: one delete, then zero inserts.
                if (response != null && response.getResult() != null && response.getSuccess() == HttpURLConnection.HTTP_OK) {
                    recentlyAdded.clear();
                    int totalRecentList = response.getResult().size();
                    // Values for every brand are built before the table is touched, so the old
                    // rows are deleted only once the new set is ready.
                    ContentValues[] recentlyAddedBrands = new ContentValues[totalRecentList];
                    recentlyAdded.addAll(response.getResult());

                    for (int i = 0; i < recentlyAdded.size(); i++) {
                        ContentValues cv = new ContentValues();
                        RecentlyAddedResponse.ResultEntity brand = recentlyAdded.get(i);

                        cv.put("brand_id", brand.getBrandId());
                        cv.put("brand_name", brand.getBrandName());
                        cv.put("brand_image_path", brand.getBrandImagePath());
                        cv.put("sequence", brand.getSequence());
                        recentlyAddedBrands[i] = cv;
                    }
                    // The delete and the inserts are not one transaction, and each insert failure
                    // is caught on its own. For 3 brands with the second failing, the table ends
                    // with 2 rows.
                    context.getContentResolver().delete(DataContract.RECENTLY_ADDED_URI, null, null);
                    for (int j = 0; j < totalRecentList; j++) {
                        try {
                            context.getContentResolver().insert(DataContract.RECENTLY_ADDED_URI, recentlyAddedBrands[j]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Cursor cursor = context.getContentResolver().query(DataContract.RECENTLY_ADDED_URI, null, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            // Prints every row to standard output; the cursor is closed below
                            // whether or not it had rows.
                            DatabaseUtils.dumpCursor(cursor);

                        }
                    }
                    if (cursor != null) cursor.close();

                } else {
                    context.getContentResolver().delete(DataContract.RECENTLY_ADDED_URI, null, null);
                }
                // Reached on both branches, so listeners for this action are told to reload after
                // every successful network response.
                Intent intent = new Intent("refresh_home_screen_api");
                intent.putExtra("EXTRA_INFO", "update_recently_added");
                onReceive(context, intent);
            }
        };
    }

    private com.android.volley.Response.ErrorListener createSessionCallback() {
        return new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The home screen is refreshed whatever the error is
                Intent intent = new Intent("refresh_home_screen_api");
                intent.putExtra("EXTRA_INFO", "update_recently_added");
                // The refresh goes out before the error type is examined, so it is sent even when
                // the session-expiry branch then restarts the app.
                onReceive(context, intent);
                if (error instanceof ServerError) {

                } else if (error instanceof com.android.volley.AuthFailureError) {
                    // On session expiry the chosen app language is set aside, both preference
                    // stores are cleared, the language is written back, and launchType is set to
                    // 1. HomeActivity is then started in a fresh task with isSessionExpire set.
                    Toast.makeText(context, R.string.session_expire, Toast.LENGTH_LONG).show();
                    String language = "";
                    if (AppUtils.getPreferenceString(context, "prefs_selected_app_language") != null && AppUtils.getPreferenceString(context, "prefs_selected_app_language").length() > 0) {
                        language = AppUtils.getPreferenceString(context, "prefs_selected_app_language");
                    }
                    ApplicationController.getInstance().preferences.edit().clear().commit();
                    PreferenceManager.getDefaultSharedPreferences(com.facebook.FacebookSdk.getApplicationContext()).edit().clear().commit();
                    AppUtils.savePreferenceString(context, "prefs_selected_app_language", language);
                    AppUtils.savePreferenceInt(context, "launchType", 1);
                    Intent startAgain = new Intent(com.facebook.FacebookSdk.getApplicationContext(), HomeActivity.class);
                    // NEW_TASK is required because this context need not be an Activity; combined
                    // with CLEAR_TASK it discards the existing back stack.
                    startAgain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startAgain.putExtra("isSessionExpire", true);
                    context.startActivity(startAgain);
                } else if (error instanceof com.android.volley.ParseError) {

                } else if (error instanceof com.android.volley.NetworkError) {

                } else if (error instanceof com.android.volley.NoConnectionError) {

                } else if (error instanceof TimeoutError) {

                } else {

                }
            }
        };
    }

    public void requestRecentlyAdded() {
        if (AppUtils.isNetworkConnected(context)) {
            try {
                JSONObject data = new JSONObject();
                // This is a GET with no body. user_id, token and country_id travel only
                // in the query string, and a missing preference is concatenated as the text
                // "null".
                String countryId = AppUtils.getPreferenceString(context, "prefs_region_country_id");
                data.put("countryId", countryId);
                ApiService<RecentlyAddedResponse> recentlyAddedApi = new ApiService<RecentlyAddedResponse>();
                recentlyAddedApi.sendRequest(RecentlyAddedResponse.class, Request.Method.GET, null, null, createResultCallback(), createSessionCallback(), tag
                        , "/wsapi/brands/recent?" + "user_id"
                        + "=" + AppUtils.getPreferenceString(context, "user_id") + "&token=" + AppUtils.getPreferenceString(context, "token") + "&country_id=" + countryId);
                // The logged URL is the request URL without the token.
                Log.v("Recently added Request", "/wsapi/brands/recent?" + "user_id"
                        + "=" + AppUtils.getPreferenceString(context, "user_id") + "&country_id=" + countryId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The context parameter is ignored, and the intent is rebroadcast through the stored
        // context; the listeners above call this directly to publish their refresh intents.
        this.context.sendBroadcast(intent);
    }
}
