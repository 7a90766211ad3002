/*
 * Downloads the product category list for the user's country, rewrites the local category table
 * from it, and signals the home screen with a "refresh_home_screen_api" broadcast tagged
 * "update_categories". fetchCategories sends a Volley GET through ApiService. Its success callback
 * rebuilds or clears the table, and its error callback may reset the session. Both callbacks end
 * up in onReceive, which forwards the intent as a broadcast from the stored context rather than
 * handling it.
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
import com.app.chkfake.beans.categorybean.CategoryResponse;
import com.app.chkfake.database.DataContract;
import com.app.chkfake.network.ApiService;
import com.traceology.delarue.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

public class CategorySyncReceiver extends BroadcastReceiver {

    private static final String TAG = CategorySyncReceiver.class.getSimpleName();
    /**
     * Context given at construction. All preference access, resolver calls, broadcasts and the
     * session-expired activity start use it.
     */
    Context context;
    /**
     * Mirror of the last successful result list. It is refilled on every success before the rows
     * are built from it.
     */
    private ArrayList<CategoryResponse.ResultEntity> categories = new ArrayList<>();

    public CategorySyncReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Forwards the intent as a broadcast from the stored context, ignoring the context
        // argument. The callbacks invoke it to announce completion.
        this.context.sendBroadcast(intent);
    }

    public void fetchCategories() {

        // When offline the method returns without a request, so no "update_categories" broadcast
        // is sent.
        if (AppUtils.isNetworkConnected(context)) {
            try {
                JSONObject params = new JSONObject();
                String countryId = AppUtils.getPreferenceString(context, "prefs_region_country_id");
                params.put("countryId", countryId);
                ApiService<CategoryResponse> fetchCategoryService = new ApiService<>();
                com.android.volley.Response.Listener<CategoryResponse> responseListener = createSuccessCallback();
                com.android.volley.Response.ErrorListener errorListener = createErrorCallback();
                // Relative path. User id, token and country id are read from preferences and
                // appended as query parameters.
                String url = "/wsapi/products/categories?user_id=" + AppUtils.getPreferenceString(context, "user_id") + "&token=" + AppUtils.getPreferenceString(context, "token") + "&country_id=" + countryId;
                fetchCategoryService.sendRequest(CategoryResponse.class, Request.Method.GET, null, null,
                        responseListener, errorListener, TAG, url);
                Log.v("Request", "url");
            } catch (Exception e) {
                // Failures while the request is set up are printed only, and no callback runs
                // afterwards.
                e.printStackTrace();
            }
        }
    }

    private com.android.volley.Response.Listener<CategoryResponse> createSuccessCallback() {
        return new com.android.volley.Response.Listener<CategoryResponse>() {
            @Override
            public void onResponse(CategoryResponse response) {
                // The table is replaced only for a non-null response with a non-null result and a
                // success code of 200. Every other outcome clears it in the else branch.
                if (response != null && response.getResult() != null && response.getSuccess() == HttpURLConnection.HTTP_OK) {
                    // Sized to the result count. For example, 5 categories give 5 rows, and an
                    // empty list gives none, so the table ends up empty.
                    ContentValues catValues[] = new ContentValues[response.getResult().size()];

                    categories.clear();
                    categories.addAll(response.getResult());
                    for (int i = 0; i < response.getResult().size(); i++) {
                        ContentValues catValue = new ContentValues();
                        CategoryResponse.ResultEntity catResult = categories.get(i);
                        catValue.put("cat_id", catResult.getCategoryId());
                        catValue.put("cat_name", catResult.getCategoryName());
                        catValue.put("cat_icon_path", catResult.getCategoryIconPath());
                        catValue.put("sequence", catResult.getSequence());
                        catValue.put("isAvailable", catResult.getIsAvailable());
                        catValues[i] = catValue;
                    }
                    // The delete runs after all rows are prepared, and the inserts follow one per
                    // category.
                    context.getContentResolver().delete(DataContract.CATEGORIES_URI, null, null);
                    for (int j = 0; j < catValues.length; j++) {
                        try {
                            try {
                                // Each insert is isolated. A failure is printed and the remaining
                                // categories are still inserted.
                                context.getContentResolver().insert(DataContract.CATEGORIES_URI, catValues[j]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Queries the full table only to log its contents and row count. The cursor is
                    // closed in every case.
                    Cursor cArticles = context.getContentResolver().query(
                            DataContract.CATEGORIES_URI,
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
                    // The old categories are removed even though nothing replaces them.
                    context.getContentResolver().delete(DataContract.CATEGORIES_URI, null, null);
                }

                // Broadcast on both paths, so the home screen reloads categories after a replace
                // or a clear.
                Intent intent = new Intent("refresh_home_screen_api");
                intent.putExtra("EXTRA_INFO", "update_categories");
                onReceive(context, intent);
            }
        };
    }

    private com.android.volley.Response.ErrorListener createErrorCallback() {
        return new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The refresh is broadcast before the error type is examined, so it happens for
                // every failure.
                Intent intent = new Intent("refresh_home_screen_api");
                intent.putExtra("EXTRA_INFO", "update_categories");
                onReceive(context, intent);
                // Only AuthFailureError is handled. The other branches are empty.
                if (error instanceof ServerError) {

                } else if (error instanceof com.android.volley.AuthFailureError) {
                    Toast.makeText(context, R.string.session_expire, Toast.LENGTH_LONG).show();
                    // The language choice is captured before preferences are wiped and written
                    // back after. A null or empty value becomes an empty string.
                    String active_language = "";
                    if (AppUtils.getPreferenceString(context, "prefs_selected_app_language") != null && AppUtils.getPreferenceString(context, "prefs_selected_app_language").length() > 0) {
                        active_language = AppUtils.getPreferenceString(context, "prefs_selected_app_language");
                    }
                    // Clears the application preference object and the default shared preferences
                    // with synchronous commits, then restores only the language and sets
                    // launchType to 1.
                    ApplicationController.getInstance().preferences.edit().clear().commit();
                    PreferenceManager.getDefaultSharedPreferences(com.facebook.FacebookSdk.getApplicationContext()).edit().clear().commit();
                    AppUtils.savePreferenceString(context, "prefs_selected_app_language", active_language);
                    AppUtils.savePreferenceInt(context, "launchType", 1);
                    Intent i = new Intent(com.facebook.FacebookSdk.getApplicationContext(), HomeActivity.class);
                    // These flags start HomeActivity in a new, cleared task, which a non-activity
                    // context needs, and the extra marks the session as expired.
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
