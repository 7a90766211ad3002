/*
 * Runs app start-up: it logs the screen, looks up a pending Firebase dynamic link and fetches the
 * country list. For a device with no stored user_id, it logs in as a guest before moving on. Two
 * paths reach launchRunnable, which picks the next screen: scheduleLaunch, called from the
 * dynamic-link callbacks once a user_id exists, and the guest-login listener after it saves a new
 * user_id. navigationDone stops later callers from posting the launch again, and the shared
 * handler field lets onDestroy cancel it.
 */
package com.app.chkfake.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.beans.countrybean.CountryResponse;
import com.app.chkfake.beans.loginbean.GuestLoginResponse;
import com.app.chkfake.database.CountryDao;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.utils.AppKillService;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.BannerSyncReceiver;
import com.app.chkfake.utils.CategorySyncReceiver;
import com.app.chkfake.utils.GuestLoginRequester;
import com.app.chkfake.utils.LocationTracker;
import com.app.chkfake.utils.RecentlyAddedReceiver;
import com.app.chkfake.utils.SnackbarHelper;
import com.app.chkfake.utils.TermsConditionsManager;
import com.app.chkfake.utils.TopVerifiedReceiver;
import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.traceology.delarue.R;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    private static final String logTag = SplashActivity.class.getSimpleName();

    /**
     * Passed to GuestLoginRequester in startGuestLogin; stays null until the delayed task in
     * setupViews assigns it.
     */
    private TermsConditionsManager termsConditionsManager;

    /**
     * Replaced on every onResume and stopped on onPause; startGuestLogin passes whichever instance
     * is current.
     */
    private LocationTracker locationTracker;

    /*
    * Handler for delayed runnable
    * */
    Handler handler = new Handler();

    FirebaseAnalytics firebaseAnalytics;
    Tracker gaTracker;
    AppEventsLogger facebookLogger;
    CleverTapAPI clevertapApi;
    /**
     * countryId starts at "99" and keeps that value unless the lookup in createCountryListener
     * finds a match. It is sent with the guest login and saved as both region and phone country.
     * productId stays null unless the dynamic link path begins with "products".
     */
    String countryId = "99", countryPhoneCode, productId = null;
    /**
     * Set to TRUE by whichever path posts launchRunnable first; every caller checks it beforehand,
     * so launchRunnable is posted at most once.
     */
    Boolean navigationDone = Boolean.FALSE;

    // Deep link received through a dynamic link.
    Uri deepLinkUri = null;

    /**
     * Used both as the wait before a new user's country fetch and as the delay scheduleLaunch puts
     * before launchRunnable.
     */
    private static int splashDelayMs = 2000;

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void setupViews() {

        // Lay the content out behind the status bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // Setup failures here are swallowed; clevertapApi is null-checked at each use below.
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.setCurrentScreen(this, getResources().getString(R.string.analytics_splash_title), getClass().getName());

            clevertapApi = CleverTapAPI.getDefaultInstance(this);

        } catch (Exception e) {
        }

        try {
            // This local Handler shadows the field; the 500 ms task is posted here, while
            // onDestroy removes only launchRunnable from the field's Handler.
            Handler handler = new Handler();

            // The dynamic link lookup starts 500 ms after setup. termsConditionsManager is created inside
            // it, ahead of any guest login, which a new user only reaches after the 2000 ms delay
            // and the country fetch.
            handler.postDelayed(new Runnable() {
                           @Override
                           public void run() {

                try {
                    // Initialize the Facebook Analytics
                    if (facebookLogger == null){
                        facebookLogger = AppEventsLogger.newLogger(SplashActivity.this);
                    }
                    FirebaseInstanceId.getInstance().getToken();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                termsConditionsManager = new TermsConditionsManager(SplashActivity.this, logTag);

                // On success, both the success and the complete listeners fire; on failure, both
                // the failure and the complete listeners fire. scheduleLaunch can therefore be
                // reached twice, and the navigationDone check skips the second call once the first
                // has posted.
                com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                        .addOnSuccessListener(SplashActivity.this, new OnSuccessListener<PendingDynamicLinkData>() {
                            @Override
                            public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                                // Get deep link from result (may be null if no link is found)
                                if (pendingDynamicLinkData != null) {
                                    deepLinkUri = pendingDynamicLinkData.getLink();
                                }

                                // Only a path of at least two segments whose first is "products"
                                // in any letter case sets productId. Example: /Products/123/info
                                // gives segments [Products, 123, info], so productId becomes
                                // "123", while /products alone leaves it null.
                                if (deepLinkUri != null) {
                                    List<String> appLinkPath = deepLinkUri.getPathSegments();
                                    if (appLinkPath != null && appLinkPath.size() > 1 &&  appLinkPath.get(0).toString().equalsIgnoreCase("products")) {
                                        productId = appLinkPath.get(1).toString();
                                    }
                                }

                                // With no stored user_id, scheduleLaunch does nothing and
                                // navigationDone stays false, which leaves the launch to the
                                // guest-login listener.
                                if (!navigationDone) {
                                    scheduleLaunch();
                                }
                            }
                        })
                        .addOnFailureListener(SplashActivity.this, new com.google.android.gms.tasks.OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.w(logTag, "getDynamicLink:onFailure", e);

                                if (!navigationDone) {
                                    scheduleLaunch();
                                }
                            }
                        })
                        .addOnCompleteListener(SplashActivity.this, new com.google.android.gms.tasks.OnCompleteListener<PendingDynamicLinkData>() {

                            @Override
                            public void onComplete(com.google.android.gms.tasks.Task<PendingDynamicLinkData> task) {

                                if (!navigationDone) {
                                    scheduleLaunch();
                                }

                            }
                        });
                }
            }, 500);

            // Obtain the shared Tracker instance.
            ApplicationController application = (ApplicationController) getApplication();
            // The screen view is sent immediately, before either delayed task runs.
            gaTracker = application.getTracker(ApplicationController.TrackerType.APP_TRACKER);
            gaTracker.setScreenName(getResources().getString(R.string.analytics_splash_title));
            gaTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

            // A new user waits splashDelayMs before the country fetch that leads to guest login. A
            // returning user fetches at once, and the launch is timed separately by
            // scheduleLaunch.
            if (TextUtils.isEmpty(AppUtils.getPreferenceString(this, "user_id"))) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchCountries();
                    }
                }, splashDelayMs);
            } else {
                fetchCountries();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(this, AppKillService.class);
        startService(intent);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // This works because scheduleLaunch and the guest-login listener store the Handler
            // they post launchRunnable on in this field. removeCallbacks on a different Handler
            // instance would not find the post.
            handler.removeCallbacks(launchRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stop the location tracker
        if (locationTracker != null) {
            locationTracker.stopUsingGps();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Start the location tracker
        locationTracker = AppUtils.startLocationTracker(this, ApplicationController.getInstance().isDebug);
    }

    /**
     * Picks the next screen and finishes this activity. It reads deepLinkUri and productId as they
     * stand when it runs, so a link resolved after that point is not used. A "deeplink" query
     * parameter wins first, then the first-launch counter, then Home.
     */
    Runnable launchRunnable = new Runnable() {
        @Override
        public void run() {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
            if (deepLinkUri!=null && deepLinkUri.getQueryParameter("deeplink") != null) {
                String deepLinkUrl = deepLinkUri.getQueryParameter("deeplink");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkUrl));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing component and selector leaves the VIEW intent implicit, so the system
                // resolves the URL like any browsable link rather than a fixed activity.
                intent.setComponent(null);
                intent.setSelector(null);
                startActivity(intent);
            } else if (sharedPreferences.getInt("launchType", 0) == 0) {
                // launchType goes from 0 to 1 with a synchronous commit before the tutorial
                // starts, so the next start skips this branch and opens HomeActivity.
                sharedPreferences.edit().putInt("launchType", (sharedPreferences.getInt("launchType", 0) + 1)).commit();

                Intent intent = new Intent(SplashActivity.this, TutorialActivity.class);
                intent.putExtra("extra_string_name_key", SplashActivity.class.getName());

                startActivity(intent);

            } else {
                Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                // productId is null when no products link was found.
                intent.putExtra("productId", productId);
                startActivity(intent);
            }

            finish();
        }
    };

    /**
     * Posts launchRunnable after splashDelayMs only when a user_id is stored; otherwise it returns
     * without touching navigationDone. The new Handler is kept in the field so onDestroy can
     * remove the post.
     */
    void scheduleLaunch() {
        if(!TextUtils.isEmpty(AppUtils.getPreferenceString(this, "user_id"))) {
            navigationDone = Boolean.TRUE;
            handler = new Handler();
            handler.postDelayed(launchRunnable, splashDelayMs);
        }
    }

    private void fetchCountries() {
        // Sends a GET for the country list; replies go to createCountryListener and errors to
        // createApiCallback.
        if (AppUtils.isNetworkConnected(this)) {

            try {

                JSONObject jsonObject = new JSONObject();

                ApiService<CountryResponse> requester = new ApiService<CountryResponse>();
                Response.Listener<CountryResponse> listener = createCountryListener();
                Response.ErrorListener errorListener = createApiCallback();

                requester.sendRequest(CountryResponse.class, Request.Method.GET,
                        null, null, listener, errorListener, logTag, "/wsapi/home/countries");
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Offline, only a user without a user_id sees the indefinite Retry snackbar, since
            // guest login is started only from the country reply. A returning user still reaches
            // launch through scheduleLaunch.
            if (TextUtils.isEmpty(AppUtils.getPreferenceString(this, "user_id"))) {
                SnackbarHelper.make(findViewById(R.id.parent), getString(R.string.no_internet_connection)).setActionTextColor(getResources().getColor(R.color.app_color_primary)).setActionText(getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fetchCountries();
                    }
                }).setDuration(Snackbar.LENGTH_INDEFINITE).show();
            }
        }
    }

    /**
     * On HTTP_OK, saves the list through CountryDao, then takes one of two branches. For a new
     * user it resolves a country and starts guest login. For a stored user it sets the CleverTap
     * identity and starts the four content syncs. A null response or any other code ends here with
     * no further action.
     */
    private Response.Listener<CountryResponse> createCountryListener() {
        return new Response.Listener<CountryResponse>() {
            @Override
            public void onResponse(CountryResponse response) {

                if (response != null) {
                    if (response.getSuccess() == HttpURLConnection.HTTP_OK) {
                        new CountryDao(SplashActivity.this).saveCountries(response.getResult());
                        if (TextUtils.isEmpty(AppUtils.getPreferenceString(SplashActivity.this, "user_id"))) {
                            String iso = null;
                            try {
                                // The ISO code is taken from the network first, then the SIM
                                // (upper-cased), then "IN". Any exception in this block is printed
                                // and countryId keeps its current value, yet startGuestLogin still
                                // runs.
                                TelephonyManager telephonyMngr = (TelephonyManager) SplashActivity.this.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                                iso = telephonyMngr.getNetworkCountryIso();
                                if (iso.equalsIgnoreCase("")) {
                                    iso = telephonyMngr.getSimCountryIso().toUpperCase();
                                }
                                if (iso == null || iso.equalsIgnoreCase("")) {
                                    iso = "IN";
                                }

                                // Getting country id from shortform
                                List<CountryResponse.ResultEntity> list = new CountryDao(SplashActivity.this).searchByShortForm(iso);
                                // Only the first match is used, and an empty list leaves countryId
                                // and countryPhoneCode unchanged; the id is turned into a string
                                // by concatenation.
                                if(list.size()!=0) {
                                    CountryResponse.ResultEntity item = list.get(0);
                                    if (item != null) {
                                        countryId = item.getCountryId() + "";
                                        countryPhoneCode = item.getPhonecode();
                                    }
                                }
                            } catch (Exception e) {e.printStackTrace();}

                            startGuestLogin();
                        }
                        else {

                            // clevertapApi is null when its setup threw in setupViews.
                            if (clevertapApi != null) {
                                HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
                                profileUpdate.put("Identity", AppUtils.getPreferenceString(SplashActivity.this, "user_id"));
                                clevertapApi.profile.push(profileUpdate);
                            }

                            // The receivers are given the application context rather than this
                            // activity, which finishes soon after.
                            CategorySyncReceiver receiver = new CategorySyncReceiver(SplashActivity.this.getApplicationContext());
                            TopVerifiedReceiver verifiedReceiver = new TopVerifiedReceiver(SplashActivity.this.getApplicationContext());
                            RecentlyAddedReceiver addedReceiver = new RecentlyAddedReceiver(SplashActivity.this.getApplicationContext());
                            BannerSyncReceiver bannerSyncReceiver = new BannerSyncReceiver(SplashActivity.this.getApplicationContext());
                            receiver.fetchCategories();
                            verifiedReceiver.requestTopVerified();
                            addedReceiver.requestRecentlyAdded();
                            bannerSyncReceiver.fetchBanners();

                        }
                    }
                }
            }
        };
    }

    /**
     * Logs the guest-login event, then sets up a GuestLoginRequester with the terms manager, the
     * resolved countryId, the current location tracker, a view and this activity's callbacks, and
     * finally calls loginAsGuest.
     */
    private void startGuestLogin() {

        Bundle params = new Bundle();
        params.putString("item_name", getString(R.string.analytics_event_guest_login));
        firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_guest_login), params);

        if (clevertapApi != null) {
            clevertapApi.event.push(getResources().getString(R.string.analytics_event_guest_login));
        }

        // Created here if the delayed task in setupViews has not already set it.
        if (facebookLogger == null) {
            facebookLogger = AppEventsLogger.newLogger(SplashActivity.this);
        }
        facebookLogger.logEvent(getResources().getString(R.string.analytics_event_guest_login));

        // Initialize guest login requester.
        GuestLoginRequester guestLoginRequester = new GuestLoginRequester(SplashActivity.this);
        guestLoginRequester.setTermsConditionsManager(termsConditionsManager);
        guestLoginRequester.setCountryId(countryId);
        guestLoginRequester.setLocationTracker(locationTracker);
        guestLoginRequester.setView(findViewById(R.id.parent_tutorial));
        guestLoginRequester.setResponseCallback(createGuestLoginListener());
        guestLoginRequester.setErrorCallback(createApiCallback());
        guestLoginRequester.loginAsGuest();

    }

    /**
     * Handles the guest-login reply. On status 200 it saves the new user_id and token, marks the
     * user as a guest with "1", and stores countryId as both region and phone country. It then
     * posts launchRunnable with no delay unless a launch is already pending. Any non-null reply,
     * successful or not, starts the four content syncs.
     */
    private Response.Listener<GuestLoginResponse> createGuestLoginListener() {
        return new Response.Listener<GuestLoginResponse>() {
            @Override
            public void onResponse(GuestLoginResponse response) {
                // Hide progress.
                showProgress(false);

                if (response != null) {
                    if (response.getStatus_code() == HttpURLConnection.HTTP_OK) {
                        // Set user id and token to preferences
                        AppUtils.savePreferenceString(SplashActivity.this, "user_id", response.getUser_id());
                        AppUtils.savePreferenceString(SplashActivity.this, "token", response.getToken());
                        AppUtils.savePreferenceString(SplashActivity.this, "prefs_guest_user", "1");
                        AppUtils.savePreferenceString(SplashActivity.this, "prefs_region_country_id", countryId);
                        AppUtils.savePreferenceString(SplashActivity.this, "prefs_phone_country_id", countryId);

                        if (clevertapApi != null) {
                            HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
                            profileUpdate.put("Identity", AppUtils.getPreferenceString(SplashActivity.this, "user_id"));
                            clevertapApi.profile.push(profileUpdate);
                        }

                        // After this, any later dynamic-link callback sees navigationDone TRUE and
                        // skips scheduleLaunch; the fresh Handler is kept in the field so
                        // onDestroy can cancel the post.
                        if (!navigationDone) {
                            navigationDone = Boolean.TRUE;
                            handler = new Handler();
                            handler.postDelayed(launchRunnable, 0);
                        }
                    }

                    CategorySyncReceiver receiver = new CategorySyncReceiver(SplashActivity.this.getApplicationContext());
                    TopVerifiedReceiver verifiedReceiver = new TopVerifiedReceiver(SplashActivity.this.getApplicationContext());
                    RecentlyAddedReceiver addedReceiver = new RecentlyAddedReceiver(SplashActivity.this.getApplicationContext());
                    BannerSyncReceiver bannerSyncReceiver = new BannerSyncReceiver(SplashActivity.this.getApplicationContext());
                    receiver.fetchCategories();
                    verifiedReceiver.requestTopVerified();
                    addedReceiver.requestRecentlyAdded();
                    bannerSyncReceiver.fetchBanners();
                }
            }
        };
    }

    @Override
    protected Response.ErrorListener createApiCallback() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors of type ServerError show a persistent server error with Retry. Errors of type AuthFailureError
                // and ParseError show nothing. Errors of type NetworkError, NoConnectionError and TimeoutError show no-connection only to a
                // user without a user_id. Every Retry restarts from fetchCountries.
                if (error instanceof ServerError) {
                    SnackbarHelper.make(findViewById(R.id.parent), getString(R.string.server_error)).setActionTextColor(getResources().getColor(R.color.app_color_primary)).setActionText(getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fetchCountries();
                        }
                    }).setDuration(Snackbar.LENGTH_INDEFINITE).show();
                } else if (error instanceof com.android.volley.AuthFailureError || error instanceof com.android.volley.ParseError) {
                    // These errors show no message.
                } else if (error instanceof com.android.volley.NetworkError || error instanceof NoConnectionError || error instanceof TimeoutError) {
                    if (TextUtils.isEmpty(AppUtils.getPreferenceString(SplashActivity.this, "user_id"))) {
                        SnackbarHelper.make(findViewById(R.id.parent), getString(R.string.no_internet_connection)).setActionTextColor(getResources().getColor(R.color.app_color_primary)).setActionText(getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fetchCountries();
                            }
                        }).setDuration(Snackbar.LENGTH_INDEFINITE).show();
                    }
                }
            }
        };
    }
}
