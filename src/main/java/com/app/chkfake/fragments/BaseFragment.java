/*
 * Shared base for the app's fragments. onAttach keeps the host Activity, onCreateView inflates the
 * subclass's getLayoutId(), and onViewCreated stores the root view, looks up an optional circular
 * progress bar, builds a loading dialog and only then calls the subclass's setupViews. Subclasses
 * find views through findViewById on that root view, toggle the two progress indicators, and get a
 * Volley error listener from createErrorListener. The order matters: findViewById and both
 * progress helpers depend on the root view and the indicators being set before setupViews runs.
 */
package com.app.chkfake.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.databinding.ViewDataBinding;

import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.activity.HomeActivity;
import com.app.chkfake.customUi.LoadingDialog;
import com.app.chkfake.listeners.FragmentContract;
import com.app.chkfake.utils.AppUtils;
import com.google.android.material.snackbar.Snackbar;
import com.traceology.delarue.R;

public abstract class BaseFragment extends androidx.fragment.app.Fragment implements FragmentContract {
    /**
     * Host activity, set in onAttach and used as the context for toasts, dialogs and preferences;
     * it is null before the fragment is attached.
     */
    protected Activity activity;
    /**
     * Subclasses store the snackbar they last showed here.
     */
    protected Snackbar snackbar;
    private View rootView;
    private LoadingDialog progressDialog;
    private ProgressBar progressBar;

    // One-time AppCompat delegate setup
    static {
        androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Both progress indicators are always hidden first. Only the AuthFailureError branch does anything:
     * it is handled as an expired session.
     */
    protected com.android.volley.Response.ErrorListener createErrorListener() {
        return new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgressDialog(false);
                showProgressBar(false);
                if (error instanceof ServerError) {

                } else if (error instanceof com.android.volley.AuthFailureError) {
                    Toast.makeText(activity, R.string.session_expire, Toast.LENGTH_LONG).show();
                    // The chosen app language is read before the wipe and written back after it,
                    // so it survives the clear along with launchType, which is set to 1.
                    String language = "";
                    if (AppUtils.getPreferenceString(com.facebook.FacebookSdk.getApplicationContext(),
                            "prefs_selected_app_language") != null &&
                            AppUtils.getPreferenceString(com.facebook.FacebookSdk.getApplicationContext(),
                                    "prefs_selected_app_language").length() > 0) {
                        language = AppUtils.getPreferenceString(com.facebook.FacebookSdk.getApplicationContext(),
                                "prefs_selected_app_language");
                    }
                    // Both the controller's preferences and the default shared preferences are
                    // cleared, and commit() writes each change synchronously.
                    ApplicationController.getInstance().preferences.edit().clear().commit();
                    PreferenceManager.getDefaultSharedPreferences(com.facebook.FacebookSdk.getApplicationContext()).edit().clear().commit();
                    AppUtils.savePreferenceString(com.facebook.FacebookSdk.getApplicationContext(), "prefs_selected_app_language", language);
                    AppUtils.savePreferenceInt(com.facebook.FacebookSdk.getApplicationContext(), "launchType", 1);
                    Intent it = new Intent(com.facebook.FacebookSdk.getApplicationContext(), HomeActivity.class);
                    // CLEAR_TASK together with NEW_TASK starts HomeActivity in a fresh task and
                    // drops the back stack; the isSessionExpire extra marks this launch as a
                    // session expiry.
                    it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.putExtra("isSessionExpire", true);
                    startActivity(it);
                } else if (error instanceof com.android.volley.ParseError) {

                } else if (error instanceof com.android.volley.NetworkError) {

                } else if (error instanceof com.android.volley.NoConnectionError) {

                } else if (error instanceof TimeoutError) {

                }
            }
        };
    }

    /**
     * Searches within the fragment's own root view, not the activity, so it needs rootView to have
     * been set by onCreateView or onViewCreated.
     */
    protected View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public <T extends ViewDataBinding> ViewDataBinding getDataBinding() {
        // Binds the already inflated root view again on each call.
        return androidx.databinding.DataBindingUtil.bind(rootView);
    }

    /**
     * Layouts without circular_progress_bar leave progressBar null, and then this method does
     * nothing; showProgressDialog also does nothing when the dialog is null.
     */
    public void showProgressBar(boolean show) {
        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void showProgressDialog(boolean show) {
        if (progressDialog != null) {
            if (show) {
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        progressBar = (ProgressBar) findViewById(R.id.circular_progress_bar);
        if (progressBar != null)
            progressBar.setIndeterminateDrawable(new me.zhanghai.android.materialprogressbar.IndeterminateCircularProgressDrawable(activity));
        progressDialog = AppUtils.createLoadingDialog(activity);
        // setupViews runs last, once rootView, the progress bar and the loading dialog exist.
        setupViews();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If inflation throws, the exception is printed and rootView keeps its previous value,
        // which is null on first creation.
        try {
            rootView = inflater.inflate(getLayoutId(), container, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }
}
