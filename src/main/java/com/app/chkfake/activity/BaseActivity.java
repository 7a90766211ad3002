/*
 * Base screen that gives subclasses a shared header and a loading dialog. In onCreate it locks
 * portrait, inflates the layout from getLayoutId(), looks up the optional header views, creates
 * the loading dialog, and then defers setupViews() to a posted runnable. Subclasses show or hide
 * the loader through showProgress and get a Volley error listener from createApiCallback. That
 * listener's auth-failure branch clears both preference stores, keeping only the language choice
 * and a launch type, and restarts the home screen as a new task. The left header icon sends clicks
 * to handleNavigationClick, which subclasses can override.
 */
package com.app.chkfake.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.chkfake.ApplicationController;
import com.app.chkfake.customUi.LoadingDialog;
import com.app.chkfake.listeners.FragmentContract;
import com.app.chkfake.utils.AppUtils;
import com.google.android.material.snackbar.Snackbar;
import com.traceology.delarue.R;

/**
 * this class act as base class for all activities and it is responsible to show
 * progress loader
 */
public abstract class BaseActivity extends AppCompatActivity implements FragmentContract {

    /**
     * Shown by subclasses; onPause dismisses it so it does not outlive the visible screen.
     */
    protected Snackbar snackbar;

    /**
     * Created in onCreate; showProgress ignores calls while it is still null.
     */
    private LoadingDialog progressDialog;
    private ImageView logoImage;

    /**
     * Null when the subclass layout has no drawer_toggle view, which is why each use checks for
     * null first.
     */
    private ImageView leftIcon;
    private LinearLayout contentLayout;

    private TextView headerTitle;

    static {
        // Lets vector drawables be loaded from resources on older platform versions. The static
        // block runs once when the class loads, before any subclass inflates a layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * creates the error listener for API requests; an auth failure logs the user
     * out and restarts the home screen
     */
    protected Response.ErrorListener createApiCallback() {

        // The progress loader is always hidden first. Only the AuthFailureError case acts; all other error
        // types are ignored.
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
                if (error instanceof ServerError) {

                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(BaseActivity.this, R.string.session_expire,
                            Toast.LENGTH_LONG).show();
                    // The language choice is read before both preference stores are cleared so it
                    // can be written back afterwards. It is only taken when the stored value is
                    // present and non-empty.
                    String regionKey = "";
                    if (AppUtils.getPreferenceString(getApplicationContext(),
                            "prefs_selected_app_language") != null
                            && AppUtils.getPreferenceString(getApplicationContext(),
                            "prefs_selected_app_language").length() > 0) {
                        regionKey = AppUtils.getPreferenceString(getApplicationContext(),
                                "prefs_selected_app_language");
                    }
                    // commit() writes synchronously, so both stores are empty before the language
                    // and launch type are saved again below.
                    ApplicationController.getInstance().preferences.edit().clear()
                            .commit();
                    PreferenceManager
                            .getDefaultSharedPreferences(
                                    getApplicationContext())
                            .edit().clear().commit();
                    AppUtils.savePreferenceString(getApplicationContext(),
                            "prefs_selected_app_language",
                            regionKey);
                    // Stored after the wipe so this value survives it.
                    AppUtils.savePreferenceInt(getApplicationContext(),
                            "launchType",
                            1);
                    Intent intent = new Intent(getApplicationContext(),
                            HomeActivity.class);
                    // CLEAR_TASK together with NEW_TASK removes every activity of the current
                    // task, so the user cannot navigate back into a screen from the expired
                    // session.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Tells the started home screen that it was opened because the session
                    // expired.
                    intent.putExtra("isSessionExpire",
                            true);
                    startActivity(intent);

                } else if (error instanceof ParseError) {

                } else if (error instanceof NetworkError) {

                } else if (error instanceof NoConnectionError) {

                } else if (error instanceof TimeoutError) {

                }
            }
        };
    }

    /**
     * method to handle navigation click
     */
    protected void handleNavigationClick() {
        // Default action for the left header icon; a subclass overrides this for other navigation.
        AppUtils.goToHome(BaseActivity.this);
    }

    public void setLeftIconResource(int resourceId) {
        if (leftIcon != null)
            leftIcon.setImageResource(resourceId);
    }

    protected void setContentVisibility(int visibilityType) {
        if (contentLayout != null)
            contentLayout.setVisibility(visibilityType);
    }

    /**
     * method to set content enabled
     *
     * @param isEnabled whether the content is clickable and enabled
     */
    protected void setContentEnabled(boolean isEnabled) {
        if (contentLayout != null) {
            contentLayout.setClickable(isEnabled);
            contentLayout.setEnabled(isEnabled);
        }
    }

    /**
     * hook for showing a loader; does nothing here
     *
     * @param loadingState whether loading is in progress
     */
    public void setLoadingState(boolean loadingState) {

    }

    /**
     * this method take boolean variable to show progress loader or hide it
     *
     * @param isShow true to show the loader, false to hide it
     */
    public void showProgress(boolean isShow) {
        try {
            // A finishing activity's window may already be going away, so show and dismiss are
            // skipped then. Any exception from the dialog is printed instead of being passed on.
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
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // locking orientation portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Each subclass supplies its own layout here, while the header ids looked up below are
        // shared by all of them.
        setContentView(getLayoutId());
        logoImage = (ImageView) findViewById(R.id.image);
        progressDialog = AppUtils.createLoadingDialog(this);
        headerTitle = (TextView) findViewById(R.id.header_center_image);

        leftIcon = (ImageView) findViewById(R.id.drawer_toggle);
        // lay the content out behind the status bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // The icon is optional; a layout without drawer_toggle simply gets no navigation click.
        if (leftIcon != null) {
            leftIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    handleNavigationClick();
                }
            });
        }
        // setupViews() is posted to the main thread's queue instead of being called directly. It
        // therefore runs after onCreate has returned and after all the setup above.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                setupViews();

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

}
