/*
 * Fetches the home-screen banner list from the server, replaces the stored banner rows with it
 * through the content resolver, and announces completion with a "refresh_home_screen_api"
 * broadcast carrying "update_banners". fetchBanners starts a Volley GET through ApiService. The
 * success and error callbacks built here are the only code that writes the banner table or
 * broadcasts. onReceive does not process incoming intents: it re-sends the given intent from the
 * stored context, and the callbacks call it directly to publish their refresh.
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
import com.app.chkfake.beans.bannerimagesbean.BannerResponse;
import com.app.chkfake.database.DataContract;
import com.app.chkfake.network.ApiService;
import com.traceology.delarue.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

public class BannerSyncReceiver extends BroadcastReceiver {

    private static final String TAG = BannerSyncReceiver.class.getSimpleName();
    /**
     * Stored at construction. Every preference read, content-resolver call, broadcast and activity
     * start in this class goes through it, not through the context passed to onReceive.
     */
    Context context;
    /**
     * Holds the result list of the latest successful response. It is cleared and refilled on each
     * success, then read back by index while the rows are built.
     */
    private ArrayList<BannerResponse.ResultEntity> banners = new ArrayList<>();

    public BannerSyncReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The context argument is ignored. The intent goes out as a new broadcast from the stored
        // context, so calling this method is how the callbacks send their refresh signal.
        this.context.sendBroadcast(intent);
    }

    public void fetchBanners() {

        // With no network, nothing is requested and no refresh broadcast is sent.
        if (AppUtils.isNetworkConnected(context)) {
            try {
                JSONObject params = new JSONObject();
                String countryId = AppUtils.getPreferenceString(context, "prefs_region_country_id");
                params.put("countryId", countryId);
                ApiService<BannerResponse> fetchBannerService = new ApiService<>();
                com.android.volley.Response.Listener<BannerResponse> responseListener = createSuccessCallback();
                com.android.volley.Response.ErrorListener errorListener = createErrorCallback();
                // Relative path with the user id, session token and country id from preferences
                // appended as query parameters.
                String url = "/wsapi/home/banners?user_id=" + AppUtils.getPreferenceString(context, "user_id") + "&token=" + AppUtils.getPreferenceString(context, "token") + "&country_id=" + countryId;
                fetchBannerService.sendRequest(BannerResponse.class, Request.Method.GET, null, null,
                        responseListener, errorListener, TAG, url);
                // the token is left out of the log
                Log.v("Banner images Request", "/wsapi/home/banners?user_id=" + AppUtils.getPreferenceString(context, "user_id") + "&country_id=" + countryId);
            } catch (Exception e) {
                // Any exception while the request is built or sent is printed and swallowed, so no
                // callback and no broadcast follow.
                e.printStackTrace();
            }
        }
    }

    private com.android.volley.Response.Listener<BannerResponse> createSuccessCallback() {
        return new com.android.volley.Response.Listener<BannerResponse>() {
            @Override
            public void onResponse(BannerResponse response) {
                // Only a non-null response with a non-null result list and a success code of 200
                // replaces the table. Any other response takes the else branch and empties the
                // table.
                if (response != null && response.getResult() != null && response.getSuccess() == HttpURLConnection.HTTP_OK) {
                    // One ContentValues per banner, sized from the result list. For example, 3
                    // banners give a 3-slot array, while an empty list gives a 0-slot array, which
                    // leaves the table empty after the delete below.
                    ContentValues bannerValues[] = new ContentValues[response.getResult().size()];
                    banners.clear();
                    banners.addAll(response.getResult());
                    for (int i = 0; i < response.getResult().size(); i++) {
                        ContentValues bannerValue = new ContentValues();
                        BannerResponse.ResultEntity bannerResult = banners.get(i);
                        bannerValue.put("banner_id", bannerResult.getBannerId());
                        bannerValue.put("banner_text", bannerResult.getBannerText());
                        bannerValue.put("banner_image_path", bannerResult.getBannerImagePath());
                        bannerValue.put("sequence", bannerResult.getSequence());
                        bannerValue.put("forward_to_link", bannerResult.getForwardLink());
                        bannerValues[i] = bannerValue;
                    }
                    // Existing rows are deleted only after every new row has been built, and the
                    // new rows are then inserted one at a time.
                    context.getContentResolver().delete(DataContract.BANNER_IMAGES_URI, null, null);
                    for (int j = 0; j < bannerValues.length; j++) {
                        try {
                            try {
                                // A failed insert is printed and skipped, and the loop moves on to
                                // the next banner. The table can therefore end with fewer rows
                                // than the response had.
                                context.getContentResolver().insert(DataContract.BANNER_IMAGES_URI, bannerValues[j]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The whole table is read back only to dump it to the log. The cursor is
                    // closed whether or not it had rows.
                    Cursor cArticles = context.getContentResolver().query(
                            DataContract.BANNER_IMAGES_URI,
                            null,
                            null,
                            null,
                            null);

                    if (cArticles != null && cArticles.moveToFirst()) {
                        DatabaseUtils.dumpCursor(cArticles);
                        Log.v("SIZE", "jgjkbk :: " + cArticles.getCount());
                    }
                    if (cArticles != null) cArticles.close();

                } else {
                    // A failed or unsuccessful response clears the stored banners instead of
                    // keeping the old ones.
                    context.getContentResolver().delete(DataContract.BANNER_IMAGES_URI, null, null);
                }

                // Sent from both branches, so listeners refresh whether the table was replaced or
                // cleared.
                Intent intent = new Intent("refresh_home_screen_api");
                intent.putExtra("EXTRA_INFO", "update_banners");
                onReceive(context, intent);
            }
        };
    }

    private com.android.volley.Response.ErrorListener createErrorCallback() {
        return new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every error first sends the same refresh broadcast as a success, and the table
                // is left untouched.
                Intent intent = new Intent("refresh_home_screen_api");
                intent.putExtra("EXTRA_INFO", "update_banners");
                onReceive(context, intent);
                // Only AuthFailureError is acted on. Every other error type falls through with no effect
                // beyond the refresh above.
                if (error instanceof ServerError) {

                } else if (error instanceof com.android.volley.AuthFailureError) {

                    Toast.makeText(context, R.string.session_expire, Toast.LENGTH_LONG).show();
                    // The selected language is read before the clears below, which would erase it,
                    // and is saved again afterwards. A missing language is restored as an empty
                    // string.
                    String active_language = "";
                    if (AppUtils.getPreferenceString(context, "prefs_selected_app_language") != null && AppUtils.getPreferenceString(context, "prefs_selected_app_language").length() > 0) {
                        active_language = AppUtils.getPreferenceString(context, "prefs_selected_app_language");
                    }
                    // Both preference stores are wiped synchronously with commit before the
                    // language and launchType are saved again.
                    ApplicationController.getInstance().preferences.edit().clear().commit();
                    PreferenceManager.getDefaultSharedPreferences(com.facebook.FacebookSdk.getApplicationContext()).edit().clear().commit();
                    AppUtils.savePreferenceString(context, "prefs_selected_app_language", active_language);
                    AppUtils.savePreferenceInt(context, "launchType", 1);
                    Intent i = new Intent(com.facebook.FacebookSdk.getApplicationContext(), HomeActivity.class);
                    // NEW_TASK lets a non-activity context start the activity. CLEAR_TASK with
                    // CLEAR_TOP drops the existing back stack, so HomeActivity starts fresh with
                    // the session-expired extra.
                    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("isSessionExpire", true);
                    context.startActivity(i);

                } else if (error instanceof com.android.volley.ParseError) {

                } else if (error instanceof com.android.volley.NetworkError) {

                } else if (error instanceof com.android.volley.NoConnectionError) {

                } else if (error instanceof TimeoutError) {

                }
            }
        };
    }
}
