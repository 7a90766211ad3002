/*
 * Adds or removes one product from the user's favorites on the server and reports the new state to
 * a subclass through onFavoriteUpdated. toggle picks the path from favoriteFlag: "1" asks for
 * confirmation and then sends a DELETE, while any other value sends a POST at once. Both requests
 * share one success callback and one error callback. These rely on favoriteFlag having been set to
 * the target state before sending, and both dismiss the loading dialog built in the constructor.
 */
package com.app.chkfake.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.activity.HomeActivity;
import com.app.chkfake.beans.CommonResponseBean;
import com.app.chkfake.customUi.LoadingDialog;
import com.app.chkfake.network.ApiService;
import com.traceology.delarue.R;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public abstract class FavoriteToggle {
    /**
     * Passed to ApiService as the request tag for both the add and the remove request.
     */
    private static final String TAG = "f";
    Activity activity;
    LoadingDialog progressDialog;
    /**
     * Current state, "1" meaning favorited. addFavorite and removeFavorite overwrite it with the
     * target state, and the success callback passes it on unchanged.
     */
    String favoriteFlag;
    String productId;

    public FavoriteToggle(Activity activity, String productId, String favoriteFlag) {
        this.activity = activity;
        this.productId = productId;
        this.favoriteFlag = favoriteFlag;
        // Built once per instance. Both callbacks dismiss it whatever the outcome.
        progressDialog = AppUtils.createLoadingDialog(activity);
    }

    private void addFavorite() {
        try {
            JSONObject params = new JSONObject();
            // The product id travels in the POST body, while the user id and token go in the query
            // string.
            params.put("product_id", productId);
            // Set before sending, so a successful response reports "1" as the new state.
            favoriteFlag = "1";
            ApiService<CommonResponseBean> addFavoritesService = new ApiService<>();
            com.android.volley.Response.Listener<CommonResponseBean> responseListener = createSuccessCallback();
            com.android.volley.Response.ErrorListener errorListener = createErrorCallback();
            String url = "/wsapi/users/favorites?user_id=" + AppUtils.getPreferenceString(activity, "user_id") + "&token=" + AppUtils.getPreferenceString(activity, "token");
            addFavoritesService.sendRequest(CommonResponseBean.class, Request.Method.POST, null, params,
                    responseListener, errorListener, TAG, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeFavorite() {
        String userId = AppUtils.getPreferenceString(activity, "user_id");
        try {
            // Set before sending, so a successful response reports "0".
            favoriteFlag = "0";
            ApiService<CommonResponseBean> removeFavoritesService = new ApiService<>();
            com.android.volley.Response.Listener<CommonResponseBean> responseListener = createSuccessCallback();
            com.android.volley.Response.ErrorListener errorListener = createErrorCallback();
            // Here the product id is part of the path instead of a body, and the DELETE carries no
            // body.
            String url = "/wsapi/users/favorites/" + productId + "?user_id=" + AppUtils.getPreferenceString(activity, "user_id") + "&token=" + AppUtils.getPreferenceString(activity, "token");
            removeFavoritesService.sendRequest(CommonResponseBean.class, Request.Method.DELETE, null, null,
                    responseListener, errorListener, TAG, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private com.android.volley.Response.ErrorListener createErrorCallback() {
        return new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismissed first, so the dialog closes for every error type.
                progressDialog.dismiss();
                // The generic request error is shown for every error type. AuthFailureError additionally
                // resets the session.
                AppUtils.showRequestError(activity, error);
                if (error instanceof ServerError) {

                } else if (error instanceof com.android.volley.AuthFailureError) {
                    Toast.makeText(activity, R.string.session_expire, Toast.LENGTH_LONG).show();
                    // The language is saved before the preferences are cleared and restored after.
                    // A missing value is kept as an empty string.
                    String active_language = "";
                    if (AppUtils.getPreferenceString(activity, "prefs_selected_app_language") != null && AppUtils.getPreferenceString(activity, "prefs_selected_app_language").length() > 0) {
                        active_language = AppUtils.getPreferenceString(activity, "prefs_selected_app_language");
                    }
                    // Both preference stores are committed empty before the language and
                    // launchType 1 are written back.
                    ApplicationController.getInstance().preferences.edit().clear().commit();
                    PreferenceManager.getDefaultSharedPreferences(com.facebook.FacebookSdk.getApplicationContext()).edit().clear().commit();
                    AppUtils.savePreferenceString(activity, "prefs_selected_app_language", active_language);
                    AppUtils.savePreferenceInt(activity, "launchType", 1);
                    Intent i = new Intent(com.facebook.FacebookSdk.getApplicationContext(), HomeActivity.class);
                    // Starts HomeActivity in a new, cleared task with the session-expired extra.
                    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.putExtra("isSessionExpire", true);
                    activity.startActivity(i);
                    // The calling activity is finished after HomeActivity is started.
                    activity.finish();

                } else if (error instanceof com.android.volley.ParseError) {

                } else if (error instanceof com.android.volley.NetworkError) {

                } else if (error instanceof com.android.volley.NoConnectionError) {

                } else if (error instanceof TimeoutError) {

                }
            }
        };
    }

    private com.android.volley.Response.Listener<CommonResponseBean> createSuccessCallback() {
        return new com.android.volley.Response.Listener<CommonResponseBean>() {
            @Override
            public void onResponse(CommonResponseBean addToFavoriteBean) {

                progressDialog.dismiss();
                // A null body shows an invalid-request dialog. A non-null body with a code other
                // than 200 only dismisses the dialog, and the subclass is not told.
                if (addToFavoriteBean != null) {
                    if (addToFavoriteBean.getSuccess() == HttpURLConnection.HTTP_OK) {
                        onFavoriteUpdated(favoriteFlag);
                    }
                } else {
                    AppUtils.showOkDialog(activity, "", activity.getString(R.string.invalid_request));
                }

            }
        };
    }

    /**
     * Confirmation dialog built from the exit_chkfake_dialog layout with the unfavourite message
     * and a confirm label. Only the confirm button sends the DELETE.
     */
    private void showUnfavouriteDialog() {
        String msg = activity.getString(R.string.are_you_sure_unfavourite);
        try {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.exit_chkfake_dialog);

            TextView textView = (TextView) dialog.findViewById(R.id.text);
            textView.setText(msg);

            ImageView image = (ImageView) dialog.findViewById(R.id.image);
            TextView dialogTextViewOk = (TextView) dialog.findViewById(R.id.dialogTextViewOK);
            TextView dialogTextViewCancel = (TextView) dialog.findViewById(R.id.dialogTextViewCancel);

            dialogTextViewOk.setText(activity.getString(R.string.confirm));
            dialogTextViewOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request is sent before the dialog closes. Cancelling sends nothing and
                    // leaves favoriteFlag unchanged.
                    removeFavorite();
                    dialog.dismiss();
                }
            });
            dialogTextViewCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            // A missing view or a failed show is printed, and no request is sent.
            e.printStackTrace();
        }
    }

    public void toggle() {
        // favoriteFlag must not be null. For example, "1" opens the confirmation, while "0" or any
        // other string adds the favorite immediately.
        if (favoriteFlag.equals("1")) {
            showUnfavouriteDialog();
        } else {
            addFavorite();
        }
    }

    /**
     * Called after a 200 success with the new state: "1" after an add and "0" after a remove.
     */
    public abstract void onFavoriteUpdated(String favoriteFlag);
}
