/*
 * Refreshes the locally stored list of top verified products and then tells the home screen to
 * reload. requestTopVerified sends a GET. On a 200 result the success listener replaces all rows
 * under TOP_VERIFIED_URI with the returned products; otherwise it deletes them all. Both listeners
 * then broadcast "refresh_home_screen_api" tagged "update_top_verified" through onReceive, which
 * forwards the intent via the stored context. An authorization failure also clears preferences
 * except the language and restarts HomeActivity as session expired.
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
import com.app.chkfake.beans.topverifiedbean.TopVerifiedResponse;
import com.app.chkfake.database.DataContract;
import com.app.chkfake.network.ApiService;
import com.traceology.delarue.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

public class TopVerifiedReceiver extends BroadcastReceiver {
    private static final String tag = TopVerifiedReceiver.class.getSimpleName();

    /**
     * Holds a scratch copy of the last successful result; it is cleared and refilled before each
     * table rewrite.
     */
    private ArrayList<TopVerifiedResponse.ResultEntity> topVerified = new ArrayList<>();

    /**
     * Used after the request returns, for the content resolver, preferences, toasts and
     * broadcasts, so it must stay usable until the callbacks run.
     */
    Context context;

    public TopVerifiedReceiver(Context context) {
        this.context = context;
    }

    private com.android.volley.Response.Listener<TopVerifiedResponse> createResultCallback() {
        return new com.android.volley.Response.Listener<TopVerifiedResponse>() {
            @Override
            public void onResponse(TopVerifiedResponse response) {
                // A null response, a null result or any code other than 200 takes the else branch
                // and empties the table. A 200 response with an empty list also ends with no rows.
                if (response != null && response.getResult() != null && response.getSuccess() == HttpURLConnection.HTTP_OK) {
                    topVerified.clear();
                    int topVerifiedSize = response.getResult().size();
                    // One ContentValues per product, indexed like the result list, so cv[j] below
                    // matches the j-th product.
                    ContentValues[] cv = new ContentValues[topVerifiedSize];
                    topVerified.addAll(response.getResult());

                    for (int i = 0; i < response.getResult().size(); i++) {
                        ContentValues cv1 = new ContentValues();
                        TopVerifiedResponse.ResultEntity product = topVerified.get(i);

                        cv1.put("product_id", product.getProductId());
                        cv1.put("product_name", product.getProductName());
                        cv1.put("brand_id", product.getBrandId());
                        cv1.put("brand_name", product.getBrandName());
                        cv1.put("image_path", product.getImagePath());
                        cv1.put("model_number", product.getModelNo());
                        cv1.put("thumbnail", product.getThumbnailPath());
                        cv1.put("sequence", product.getSequence());
                        cv[i] = cv1;
                    }
                    // The old rows are deleted only after every new row has been prepared. Each
                    // insert failure is caught on its own: for 4 products with one bad row, 3 are
                    // stored.
                    context.getContentResolver().delete(DataContract.TOP_VERIFIED_URI, null, null);
                    for (int j = 0; j < topVerifiedSize; j++) {
                        try {
                            context.getContentResolver().insert(DataContract.TOP_VERIFIED_URI, cv[j]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Cursor cursor = context.getContentResolver().query(DataContract.TOP_VERIFIED_URI, null, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            // Prints every row and the row count to standard output; the cursor is
                            // closed below even when it is empty.
                            DatabaseUtils.dumpCursor(cursor);
                            Log.v("SIZE", "jgjkbk :: " + cursor.getCount());
                        }
                    }
                    if (cursor != null) cursor.close();
                } else {
                    context.getContentResolver().delete(DataContract.TOP_VERIFIED_URI, null, null);
                }
                // Runs after both branches, so the home screen reloads after every successful
                // network response, including an empty result.
                Intent intent = new Intent("refresh_home_screen_api");
                intent.putExtra("EXTRA_INFO", "update_top_verified");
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
                intent.putExtra("EXTRA_INFO", "update_top_verified");
                // The refresh is broadcast before the error type is checked, so it goes out even
                // when the session branch restarts the app.
                onReceive(context, intent);
                if (error instanceof ServerError) {

                } else if (error instanceof com.android.volley.AuthFailureError) {
                    // On session expiry the app language is kept, both preference stores are
                    // cleared with commit, the language is restored, and launchType is set to 1.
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
                    // NEW_TASK is required because this context need not be an Activity;
                    // CLEAR_TASK then drops the existing back stack.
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

    public void requestTopVerified() {
        if (AppUtils.isNetworkConnected(context)) {
            try {
                JSONObject data = new JSONObject();
                // The user id, token and country id go only into the query string below; a missing
                // preference is concatenated as the text "null".
                String countryId = AppUtils.getPreferenceString(context, "prefs_region_country_id");
                data.put("countryId", countryId);

                ApiService<TopVerifiedResponse> topVerifiedApi = new ApiService<TopVerifiedResponse>();
                topVerifiedApi.sendRequest(TopVerifiedResponse.class, Request.Method.GET, null, null, createResultCallback(), createSessionCallback(), tag,
                        "/wsapi/products/topverified?" + "user_id"
                                + "=" + AppUtils.getPreferenceString(context, "user_id") + "&token=" + AppUtils.getPreferenceString(context, "token") + "&country_id=" + countryId);
                // The logged URL leaves out the token.
                Log.v("TopVerfied Request", "/wsapi/products/topverified?" + "user_id"
                        + "=" + AppUtils.getPreferenceString(context, "user_id") + "&country_id=" + countryId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The context parameter is ignored; the intent is rebroadcast through the stored context,
        // and the listeners above call this directly.
        this.context.sendBroadcast(intent);
    }
}
