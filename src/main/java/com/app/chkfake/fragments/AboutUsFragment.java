/*
 * Loads the about-us text from the server and shows it in a text view. setupViews first records a
 * screen view with Firebase Analytics and the Google Analytics tracker. It then binds contentView
 * and calls loadAboutUs. When online, loadAboutUs sends a GET through ApiService, and the response
 * listener hides the progress bar and fills contentView. When offline, it shows a snackbar whose
 * retry action calls loadAboutUs again. contentView has to be bound before the request goes out,
 * because the listener writes to it.
 */
package com.app.chkfake.fragments;

import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.app.chkfake.ApplicationController;
import com.app.chkfake.beans.forgotpasswordbean.ForgotPasswordResponse;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.SnackbarHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.traceology.delarue.R;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class AboutUsFragment extends BaseFragment {

    /**
     * Bound in setupViews. Only the response listener makes it visible, and only when a response
     * carries success equal to 200 and non-null content.
     */
    private TextView contentView;
    /**
     * Passed to ApiService.sendRequest as the request tag.
     */
    private static final String TAG=AboutUsFragment.class.getSimpleName();

    /**
     * Firebase Analytics
     */
    FirebaseAnalytics firebaseAnalytics;

    /**
     * Google Analytics Tracker
     */
    com.google.android.gms.analytics.Tracker analyticsTracker;


    private void loadAboutUs() {
        // The network check comes first, so no request is built and no progress bar is shown while
        // offline.
        if (AppUtils.isNetworkConnected(activity)) {
            try {
                showProgressBar(true);
                JSONObject object = new JSONObject();
                ApiService<ForgotPasswordResponse> apiService = new ApiService<>();
                // Body and headers are both null. The reply is parsed into ForgotPasswordResponse
                // and handed to the listener from createResponseListener or to
                // createErrorListener.
                apiService.sendRequest(ForgotPasswordResponse.class, Request.Method.GET, null,
                        null, createResponseListener(), createErrorListener(), TAG, "/wsapi/home/about");

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            snackbar = SnackbarHelper.make(findViewById(R.id.about_us_parent), getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry))
                    .setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry calls loadAboutUs again. If the device is still offline, the
                            // user gets a fresh snackbar on each tap.
                            loadAboutUs();
                        }
                    }).show();
        }
    }

    private com.android.volley.Response.Listener<ForgotPasswordResponse> createResponseListener() {
        return new com.android.volley.Response.Listener<ForgotPasswordResponse>() {
            @Override
            public void onResponse(ForgotPasswordResponse response) {
                // The progress bar is hidden before any checks, so it clears for every response
                // that reaches this listener, including a null one.
                showProgressBar(false);
                if(response!=null) {
                    // Only a success value equal to HttpURLConnection.HTTP_OK (200) with non-null
                    // content updates contentView. Any other value leaves contentView unchanged.
                    if(response.getSuccess()==HttpURLConnection.HTTP_OK){
                        if(response.getContent()!=null){
                            contentView.setText(response.getContent());
                            contentView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                else {
                    // Only a null response reaches this branch and shows the invalid-request
                    // snackbar.
                    snackbar = SnackbarHelper.make(findViewById(R.id.about_us_parent), getString(R.string.invalid_request)).show();
                }

            }

        };
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_about_us;
    }

    @Override
    public void setupViews() {

        // Analytics errors are caught and printed, so view binding and loading below still run.
        try{
            /** Initialize Firebase screen name for about screen  **/
            firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            firebaseAnalytics.setCurrentScreen(getActivity(), getResources().getString(R.string
                    .analytics_about_title), getClass().getName());

            // The tracker comes from the application object, so the activity's application must be
            // an ApplicationController.
            analyticsTracker = ((ApplicationController) getActivity().getApplication()).
                    getTracker(ApplicationController.TrackerType.APP_TRACKER);
            analyticsTracker.setScreenName(getResources().getString(R.string
                    .analytics_about_title));
            analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        }catch (Exception e){
            e.printStackTrace();
        }

        contentView = (TextView)findViewById(R.id.about_us_textview);
        loadAboutUs();

    }
}
