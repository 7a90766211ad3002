/*
 * Runs the app's main screen, a drawer-based activity whose content area R.id.container holds one
 * fragment at a time. setupViews reads the launch intent, routes any deep link or product id, sets
 * up the drawer, picks the first page and posts device details to the server. Drawer picks, the
 * header toggle and back presses all go through onNavDrawerItemSelected, showHomeFragment and
 * resetHeader, which keep the header logo or title, the left icon and isBackArrowShown in step.
 * Guest login, LOGOUT and a region change call resetSessionFlags to zero four sync counters on
 * ApplicationController; refreshReceiver sets them back to 1 as broadcasts arrive and rebuilds the
 * home fragment once all four are 1. Login screens use request code 1990, which onActivityResult
 * answers by returning home.
 */
package com.app.chkfake.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.Response;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.beans.CommonResponseBean;
import com.app.chkfake.beans.countrybean.CountryResponse;
import com.app.chkfake.beans.loginbean.GuestLoginResponse;
import com.app.chkfake.database.CountryDao;
import com.app.chkfake.fragments.AboutUsFragment;
import com.app.chkfake.fragments.AddProductFragment;
import com.app.chkfake.fragments.ChkHistoryFragment;
import com.app.chkfake.fragments.ChooseLanguageFragment;
import com.app.chkfake.fragments.EditProfileFragment;
import com.app.chkfake.fragments.FavouritesFragment;
import com.app.chkfake.fragments.HomeFragment;
import com.app.chkfake.fragments.NavigationDrawerSettingsFragment;
import com.app.chkfake.listeners.NavDrawerEnum;
import com.app.chkfake.listeners.NavigationCallbacks;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.GuestLoginRequester;
import com.app.chkfake.utils.LocationTracker;
import com.app.chkfake.utils.SnackbarHelper;
import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.traceology.delarue.R;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the NavigationCallbacks target, so the drawer fragment's picks arrive in
 * onNavDrawerItemSelected and onDrawerStateChanged.
 */
public class HomeActivity extends BaseActivity implements NavigationCallbacks {

    String className = HomeActivity.class.getName();

    private LinearLayout homeContainer;
    private DrawerLayout drawerLayout;
    public TextView headerTitle;
    public ImageView drawerToggle;
    /**
     * True while a drawer page other than home is showing; handleNavigationClick reads it to
     * choose between going back and opening the drawer, and showHomeFragment and resetHeader clear
     * it.
     */
    public boolean isBackArrowShown;
    /**
     * Set by a "search" deep link; showHomeFragment hands it to the next HomeFragment as the
     * "query" argument and then nulls it so the query is applied only once.
     */
    String searchQuery = null;

    String productId;

    private LocationManager locationManager;
    private Location lastLocation;
    /**
     * Both stay 0.0 until requestLocation gets a non-null location from LocationTracker.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    ImageView headerLogo;
    /**
     * Filled with the phone code of the country found in showLoginSnackbar; stays null when the
     * lookup finds no row.
     */
    private String phoneCode = null;
    /**
     * Keeps its last value when the country lookup in showLoginSnackbar finds nothing, so the
     * initial "99" is what guest login sends in that case; a successful guest login saves it as
     * both the phone and the region country.
     */
    String countryId = "99";
    String deviceToken;
    /**
     * False throughout setupViews and set to true by onNewIntent; handleDeepLink reads it to
     * decide whether a search link swaps in a HomeFragment at once or leaves that to
     * showHomeFragment.
     */
    Boolean isNewIntent = false;
    Boolean isSessionExpired = false;
    AppEventsLogger eventLogger;
    Tracker appTracker;
    CleverTapAPI cleverTapApi;
    FirebaseAnalytics firebaseAnalytics;

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public void setupViews() {

        isNewIntent = false;

        // A failure to read the token is swallowed, so deviceToken can be null; org.json's put
        // with a null value removes the key, so registerDevice then sends no "device_token" field.
        try {
            deviceToken = FirebaseInstanceId.getInstance().getToken();
            CleverTapAPI.getDefaultInstance(getApplicationContext()).data.pushFcmRegistrationId(deviceToken, true);
        } catch (Exception e) {
        }

        // A session-expired launch starts a guest login through showLoginSnackbar and offers the
        // full login from the snackbar.
        isSessionExpired = getIntent().getBooleanExtra("isSessionExpire", false);
        if (isSessionExpired) {
            showLoginSnackbar(getString(R.string.session_expire));
        }

        // Only the RATE_APP drawer entry sends hits through this tracker.
        appTracker = ((ApplicationController) getApplication())
                .getTracker(ApplicationController.TrackerType.APP_TRACKER);

        String context = Context.LOCATION_SERVICE;
        locationManager = (LocationManager) getApplicationContext().getSystemService(context);

        headerTitle = (TextView) findViewById(R.id.header_center_image);
        drawerToggle = (ImageView) findViewById(R.id.drawer_toggle);

        headerLogo = (ImageView) findViewById(R.id.image);

        try {
            eventLogger = AppEventsLogger.newLogger(this);
            cleverTapApi = CleverTapAPI.getDefaultInstance(this);
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.setCurrentScreen(this, getResources().getString(R.string.analytics_home_title), this.getClass().getName());
            // Sets the analytics user id and maps prefs_guest_user to the "Registered" property:
            // "1" gives "no", "0" gives "yes", and any other value leaves the property unset.
            if (!AppUtils.getPreferenceString(this, "user_id").equals(null)) {
                firebaseAnalytics.setUserId(AppUtils.getPreferenceString(this, "user_id"));
                if (AppUtils.getPreferenceString(this, "prefs_guest_user").equals("1")) {
                    firebaseAnalytics.setUserProperty("Registered", "no");
                } else if (AppUtils.getPreferenceString(this, "prefs_guest_user").equals("0")) {
                    firebaseAnalytics.setUserProperty("Registered", "yes");
                }
            }
            Intent i = getIntent();

            // Runs before onNavDrawerItemSelected(HOME) below with isNewIntent still false. A "search" link
            // therefore only stores searchQuery here, and showHomeFragment later passes it into
            // the new HomeFragment. Moving this call after the navigation would drop the query.
            handleDeepLink(i);

            // A "productId" extra wins over a product stored on ApplicationController. The stored
            // one is nulled after its detail screen opens, so it is opened once and not again on a
            // later launch.
            if (null != i.getStringExtra("productId")) {
                productId = i.getStringExtra("productId");

                if (null != productId) {
                    Intent productDetailIntent = new Intent(this, ProductDetailActivity.class);
                    productDetailIntent.putExtra("extra_string_name_key", productId);
                    startActivity(productDetailIntent);
                }

            } else if (null != ApplicationController.getInstance().getSelectedProduct()) {
                Intent productDetailIntent = new Intent(this, ProductDetailActivity.class);
                productDetailIntent.putExtra("extra_string_name_key", ApplicationController.getInstance().getSelectedProduct());
                startActivity(productDetailIntent);
                ApplicationController.getInstance().setSelectedProduct(null);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // Before Lollipop the home container is padded down by the status bar height.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            homeContainer = (LinearLayout) findViewById(R.id.home_layout_container);
            AppUtils appUtils = new AppUtils();
            homeContainer.setPadding(0, appUtils.getStatusBarHeight(this), 0, 0);
        }

        setContentEnabled(true);
        drawerLayout = findViewById(R.id.drawer_layout);
        // The cast assumes the layout holds a NavigationDrawerSettingsFragment under
        // navigation_drawer_left; without it the next call throws a NullPointerException.
        NavigationDrawerSettingsFragment drawerFragment = (NavigationDrawerSettingsFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer_left);
        drawerFragment.setupDrawer(R.id.navigation_drawer_left, drawerLayout, null);

        // An extra_navigate of FAVORITES opens favourites; any other value, or no such key, opens
        // HOME. The == check works because each enum constant is a single instance.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("extra_navigate")) {

            Object navigateTo = getIntent().getExtras().get("extra_navigate");

            if (navigateTo == NavDrawerEnum.FAVORITES) {
                onNavDrawerItemSelected(NavDrawerEnum.FAVORITES);

            } else {
                onNavDrawerItemSelected(NavDrawerEnum.HOME);
            }

        } else {
            onNavDrawerItemSelected(NavDrawerEnum.HOME);
        }

        // When the launch intent carries extra_string_data as true, this shows home a second time
        // after the page chosen above.
        handleExtras(getIntent());
        registerDevice();
    }

    @Override
    public void onSectionSelected(int position) {
    }

    /**
     * Swaps the logo for a text title and sets the back icon. isBackArrowShown is left as it was,
     * so handleNavigationClick keeps whatever behaviour the previous page set.
     */
    public void showHeaderText(String title) {
        try {
            headerLogo.setVisibility(View.GONE);
            headerTitle.setVisibility(View.VISIBLE);
            headerTitle.setText(title);
            setLeftIconResource(R.drawable.ic_back_white);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resets the header to logo and hamburger icon and replaces the container with a fresh
     * HomeFragment. The replace is not added to the back stack, so back from here does not return
     * to the page it replaced.
     */
    public void showHomeFragment() {
        headerTitle.setVisibility(View.GONE);
        headerLogo.setVisibility(View.VISIBLE);
        setContentEnabled(true);
        isBackArrowShown = false;
        HomeFragment homeFragment = new HomeFragment();
        Bundle args = new Bundle();
        // searchQuery is null unless a "search" link arrived during setupViews, in which case
        // HomeFragment gets that query.
        args.putString("query", searchQuery);
        homeFragment.setArguments(args);

        setLeftIconResource(R.drawable.ic_hamburger_white);
        setContentVisibility(View.VISIBLE);

        getSupportFragmentManager().
                beginTransaction().
                replace(R.id.container, homeFragment, HomeFragment.class.getSimpleName()).commit();
        searchQuery = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1990
                && resultCode == Activity.RESULT_OK) {
            showHomeFragment();
            SnackbarHelper.make(findViewById(R.id.container), getString(R.string.login_success)).setDuration(Snackbar.LENGTH_LONG).show();
        } else if (requestCode == 4) {
            if (!isGpsEnabled()) {
                Toast.makeText(this, getString(R.string.permission_required), Toast.LENGTH_SHORT).show();
            } else {
                requestLocation();
            }
        }
    }



    @Override
    public void onBackPressed() {
        //Checking for fragment count on back stack
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            Log.d("myapp" ,Log.getStackTraceString(new Exception()));
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                showExitDialog();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    protected void onDestroy() {

        try {
            HomeFragment fragment = (HomeFragment) getSupportFragmentManager().
                    findFragmentByTag(HomeFragment.class.getSimpleName());
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        try {
            handleExtras(intent);

            boolean isSessionExpire = intent.getBooleanExtra("isSessionExpire", false);
            if (isSessionExpire) {
                showLoginSnackbar(getString(R.string.session_expire));
            }
            // The local productId shadows the field, so the field keeps the value it got in
            // setupViews.
            String productId = intent.getStringExtra("productId");

            isNewIntent = true;
            handleDeepLink(intent);

            if (null != productId) {
                Intent scanAgain = new Intent(this, ProductDetailActivity.class);
                scanAgain.putExtra("extra_string_name_key", productId);
                startActivity(scanAgain);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Same header reset as showHomeFragment but without replacing the fragment, for callers that
     * keep the current content.
     */
    public void resetHeader() {
        headerTitle.setVisibility(View.GONE);
        headerLogo.setVisibility(View.VISIBLE);
        isBackArrowShown = false;
        setLeftIconResource(R.drawable.ic_hamburger_white);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2: { // REQUEST CODE FOR LOCATION PERMISSION
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestLocation();
                } else {
                    Toast.makeText(this, getString(R.string.permission_required), Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case 101:
            case 102: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (null == HomeFragment.instance) {
                        HomeFragment.instance = new HomeFragment();
                    }
                    HomeFragment.instance.startScan();
                } else {
                    Toast.makeText(this, getString(R.string.permission_required), Toast.LENGTH_SHORT).show();
                }

                break;
            }
        }
    }

    @Override
    protected void onResume() {
        // The cancel tag matches the one registerDevice gives its request, so a device
        // registration still in flight is dropped here. The receiver for "refresh_home_screen_api"
        // is registered on each resume and unregistered in onStop.
        super.onResume();

        String userId = AppUtils.getPreferenceString(this, "user_id");
        ApplicationController.getInstance().cancelRequests(BaseActivity.class.getSimpleName());
        registerReceiver(refreshReceiver, new IntentFilter("refresh_home_screen_api"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; the catch keeps that from ending the activity.
            unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each known EXTRA_INFO message moves its counter from 0 to 1; a repeat or unknown message
     * changes nothing. The all-four check runs on every broadcast, so once all are 1 each later
     * broadcast rebuilds home again. Example: categories, banners and top-verified arrive, giving
     * 1,1,0,1 and no rebuild; recently-added then makes all four 1, progress hides and a new
     * HomeFragment with no query replaces the container.
     */
    public final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getExtras().getString("EXTRA_INFO");
            Log.v("action ", intent.getAction());
            if (message.equals("update_categories") && ApplicationController.getInstance().categoriesSynced == 0) {
                ApplicationController.getInstance().categoriesSynced = 1;
            } else if (message.equals("update_top_verified") && ApplicationController.getInstance().topVerifiedSynced == 0) {
                ApplicationController.getInstance().topVerifiedSynced = 1;
            } else if (message.equals("update_recently_added") && ApplicationController.getInstance().recentlyAddedSynced == 0) {
                ApplicationController.getInstance().recentlyAddedSynced = 1;
            } else if (message.equals("update_banners") && ApplicationController.getInstance().bannersSynced == 0) {
                ApplicationController.getInstance().bannersSynced = 1;
            }

            // all four home sections have reported in: rebuild the home screen
            if (ApplicationController.getInstance().categoriesSynced == 1
                    && ApplicationController.getInstance().topVerifiedSynced == 1
                    && ApplicationController.getInstance().recentlyAddedSynced == 1
                    && ApplicationController.getInstance().bannersSynced == 1) {
                showProgress(false);
                HomeFragment homeFragment = new HomeFragment();
                getSupportFragmentManager().
                        beginTransaction().
                        replace(R.id.container, homeFragment, HomeFragment.class.getSimpleName()).commit();
            }
        }
    };

    /**
     * Gets the LocationManager if setupViews has not, and reports false when the provider check
     * throws.
     */
    private boolean isGpsEnabled() {
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }

        boolean isGPSEnabled = false;
        try {
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
        }

        return isGPSEnabled;
    }

    /**
     * Routes links by host: "register" opens login, "authenticate" and "products" forward the
     * first path segment, and "search" sets the home query. Unknown hosts, a link with no host and
     * a handled host with no path segment are ignored. Both callers run this inside a try block.
     */
    void handleDeepLink(Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            String host = data.getHost();
            // A null host is mapped to "" because switching on a null String throws
            // NullPointerException; "" then falls to the default branch.
            switch (host == null ? "" : host) {
                case "register": {
                    Intent loginIntent = new Intent(this, LoginFirstStepScreen.class);
                    loginIntent.putExtra("isHome", true);
                    // Started with 1990 so a successful login lands in onActivityResult and
                    // returns to home.
                    startActivityForResult(loginIntent, 1990);
                    break;
                }
                case "authenticate": {
                    if (data.getPathSegments().isEmpty()) break;
                    Intent in = new Intent(HomeActivity.this, LoadingActivity.class);
                    in.putExtra("raw result", data.getPathSegments().get(0));
                    startActivity(in);
                    break;
                }
                case "products": {
                    if (data.getPathSegments().isEmpty()) break;
                    Intent in = new Intent(HomeActivity.this, ProductDetailActivity.class);
                    in.putExtra("extra_string_name_key", data.getPathSegments().get(0));
                    startActivity(in);
                    break;
                }
                case "search": {
                    if (data.getPathSegments().isEmpty()) break;
                    searchQuery = data.getPathSegments().get(0);
                    // During setupViews the query is only stored, and showHomeFragment passes it
                    // on. After onNewIntent this branch builds the fragment itself and clears the
                    // query the same way.
                    if (isNewIntent) {
                        HomeFragment homeFragment = new HomeFragment();
                        Bundle args = new Bundle();
                        args.putString("query", searchQuery);
                        homeFragment.setArguments(args);
                        getSupportFragmentManager().
                                beginTransaction().
                                replace(R.id.container, homeFragment, HomeFragment.class.getSimpleName()).commit();
                        searchQuery = null;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }


    /**
     * Zeroing the four counters makes refreshReceiver wait for all four section broadcasts again
     * before it rebuilds home. The progress indicator is shown here and is hidden only by that
     * rebuild.
     */
    public void resetSessionFlags() {
        ApplicationController.getInstance().categoriesSynced = 0;
        ApplicationController.getInstance().recentlyAddedSynced = 0;
        ApplicationController.getInstance().topVerifiedSynced = 0;
        ApplicationController.getInstance().bannersSynced = 0;
        showProgress(true);
        ApplicationController.getInstance().clearCaches();
    }


    /**
     * With no network it returns without sending and does not retry later. The request is tagged
     * with BaseActivity's simple name, the same tag onResume cancels; user_id and token from
     * preferences go in the query string, and the JSON body describes the device.
     */
    private void registerDevice() {

        if (!AppUtils.isNetworkConnected(this))
            return;

        try {
            JSONObject json = new JSONObject();
            json.put("device_token", deviceToken);
            json.put("type", "A");
            // A fixed string sent as the version; it is not read from the installed package.
            json.put("app_version", "2.1.20220428");
            json.put("device_id", AppUtils.getPreferenceString(this, "device_id"));
            // Build.VERSION.SDK is the API level as a string.
            json.put("os_version", Build.VERSION.SDK);
            json.put("serial_no", Build.SERIAL);
            json.put("device", Build.DEVICE);
            json.put("model", Build.MODEL);
            json.put("product", Build.PRODUCT);
            json.put("brand", Build.BRAND);

            ApiService<CommonResponseBean> apiService = new ApiService<>();
            Response.Listener<CommonResponseBean> responseListener = createCommonResponseListener();
            Response.ErrorListener errorListener = createApiCallback();
            apiService.sendRequest(CommonResponseBean.class, Request.Method.POST, null, json, responseListener, errorListener, BaseActivity.class.getSimpleName(), "/wsapi/users/device?user_id=" + AppUtils.getPreferenceString(this, "user_id") + "&token=" + AppUtils.getPreferenceString(this, "token"));
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The server's reply to device registration is ignored; failures go to createApiCallback.
     */
    private Response.Listener<CommonResponseBean> createCommonResponseListener() {

        return new Response.Listener<CommonResponseBean>() {
            @Override
            public void onResponse(CommonResponseBean responseBean) {
            }
        };
    }

    /**
     * Reloads the home sections for the region country chosen in the profile.
     */
    public void onRegionCountryChanged() {
        resetSessionFlags();
    }

    /**
     * Returns to the home screen once the profile has been saved.
     */
    public void onProfileUpdated() {
        showHomeFragment();
    }

    /**
     * Used both for an expired session and after LOGOUT: it logs in as a guest under a country
     * taken from the device, then shows a snackbar whose action opens the full login with code
     * 1990. The progress shown first is hidden in the guest-login listener.
     */
    private void showLoginSnackbar(String message) {

        showProgress(true);
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String countryIso = telephonyManager.getNetworkCountryIso();

        // The network country code is used as returned, and only the SIM fallback is upper-cased.
        // When both are empty the code becomes "IN".
        if(countryIso.equalsIgnoreCase("")){
            countryIso = telephonyManager.getSimCountryIso().toUpperCase();
        }
        if (countryIso == null || countryIso.equalsIgnoreCase(""))
            countryIso = "IN";

        CountryDao ctryDao = new CountryDao(this);
        List<CountryResponse.ResultEntity> ctryList = ctryDao.searchByShortForm(countryIso);

        // Only the first matching row is used. With no match countryId and phoneCode keep their
        // previous values.
        if (ctryList.size() != 0) {
            CountryResponse.ResultEntity countryBean = ctryList.get(0);
            if (countryBean != null) {
                countryId = "" + countryBean.getCountryId();
                phoneCode = countryBean.getPhonecode();
            }
        }

        GuestLoginRequester requester = new GuestLoginRequester(this);
        requester.setCountryId(countryId);
        requester.setView(findViewById(R.id.container));
        requester.setResponseCallback(createGuestLoginListener());
        requester.setErrorCallback(createApiCallback());
        requester.loginAsGuest();
        SnackbarHelper.make(findViewById(R.id.container), message)
                .setDuration(Snackbar.LENGTH_LONG)
                .setActionText(getString(R.string.login))
                .setActionListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent loginIntent = new Intent(HomeActivity.this, LoginFirstStepScreen.class);
                        loginIntent.putExtra("isHome", true);
                        startActivityForResult(loginIntent, 1990);

                    }
                })
                .show();
    }

    /**
     * Progress is hidden on any reply. Only a non-null reply with status 200 saves the guest user
     * id, token, guest flag "1" and the country id as both phone and region country, then calls
     * resetSessionFlags, which shows progress again until every home section has reported in.
     */
    private Response.Listener<GuestLoginResponse> createGuestLoginListener() {

        return new Response.Listener<GuestLoginResponse>() {
            @Override
            public void onResponse(GuestLoginResponse guestLoginResponse) {
                showProgress(false);

                if (guestLoginResponse != null && guestLoginResponse.getStatus_code() == HttpURLConnection.HTTP_OK) {
                    AppUtils.savePreferenceString(HomeActivity.this, "user_id", guestLoginResponse.getUser_id());
                    AppUtils.savePreferenceString(HomeActivity.this, "token", guestLoginResponse.getToken());
                    AppUtils.savePreferenceString(HomeActivity.this, "prefs_guest_user", "1");
                    AppUtils.savePreferenceString(HomeActivity.this, "prefs_phone_country_id", countryId);
                    AppUtils.savePreferenceString(HomeActivity.this, "prefs_region_country_id", countryId);
                    ApplicationController.getInstance().enabled = true;
                    ApplicationController.getInstance().applyLanguage();
                    resetSessionFlags();
                }
            }
        };
    }

    /**
     * An extra_string_data of true, set when the language was reset, shows home. A null intent or
     * bad extra is swallowed.
     */
    private void handleExtras(Intent data) {
        try {
            boolean isResetLanguage = data.getBooleanExtra("extra_string_data", false);
            if (isResetLanguage)
                showHomeFragment();
        } catch (Exception e) {

        }
    }

    @Override
    public void handleNavigationClick() {


        if (isBackArrowShown) {
            if (drawerToggle.getDrawable().
                    getConstantState().equals(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_back_white).getConstantState())) {
                resetHeader();
                onBackPressed();
            } else {
                isBackArrowShown = false;
                onNavDrawerItemSelected(NavDrawerEnum.HOME);
            }
        } else {
            drawerLayout.openDrawer(Gravity.LEFT);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.analytics_event_nav_drawer_open));
            if (!AppUtils.getPreferenceString(this, "user_id").equals(null)) {
                firebaseAnalytics.setUserId(AppUtils.getPreferenceString(this, "user_id"));
                if (AppUtils.getPreferenceString(this, "prefs_guest_user").equals("1")) {
                    firebaseAnalytics.setUserProperty("Registered", "no");
                } else if (AppUtils.getPreferenceString(this, "prefs_guest_user").equals("0")) {
                    firebaseAnalytics.setUserProperty("Registered", "yes");
                }
            }
            firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_nav_drawer_open), bundle);
            cleverTapApi.event.push(getResources().getString(R.string.analytics_event_nav_drawer_open));
            eventLogger.logEvent(getResources().getString(R.string.analytics_event_nav_drawer_open));
        }
    }

    boolean isLoaded = false;

    //NAVIGATION DRAWER CALLBACK LISTENER
    @Override
    public void onNavDrawerItemSelected(NavDrawerEnum navDrawerItem) {
        AppUtils.hideKeyboard(this);

        if (!AppUtils.getPreferenceString(this, "user_id").equals(null)) {
            firebaseAnalytics.setUserId(AppUtils.getPreferenceString(this, "user_id"));
            if (AppUtils.getPreferenceString(this, "prefs_guest_user").equals("1")) {
                firebaseAnalytics.setUserProperty("Registered", "no");
            } else if (AppUtils.getPreferenceString(this, "prefs_guest_user").equals("0")) {
                firebaseAnalytics.setUserProperty("Registered", "yes");
            }
        }

        switch (navDrawerItem) {
            case HOME:
                // A user not marked "0" who has no is_session_old flag gets home and then the
                // login screen, and the flag is saved first so this happens once. Example: a
                // guest's first HOME opens login; the next HOME finds is_session_old true and only
                // shows home.
                if (AppUtils.getPreferenceBoolean(this, "is_session_old") || AppUtils.getPreferenceString(HomeActivity.this, "prefs_guest_user").equals("0"))
                    showHomeFragment();
                else{
                    AppUtils.savePreferenceBoolean(this, "is_session_old", true);
                    showHomeFragment();
                     Intent loginIntent = new Intent(HomeActivity.this, LoginFirstStepScreen.class);
                    loginIntent.putExtra("isHome", true);
                    startActivityForResult(loginIntent, 1990);

                }
                break;
            case FAVORITES:

                if (AppUtils.getPreferenceString(this, "prefs_guest_user").equals("1")) {
                    showSignInDialog();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.analytics_event_chk_favorites));
                    firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_chk_favorites), bundle);
                    cleverTapApi.event.push(getResources().getString(R.string.analytics_event_chk_favorites));
                    eventLogger.logEvent(getResources().getString(R.string.analytics_event_chk_favorites));
                    headerLogo.setVisibility(View.GONE);
                    headerTitle.setVisibility(View.VISIBLE);
                    headerTitle.setText(getResources().getString(R.string.favourites));
                    setContentEnabled(false);
                    isBackArrowShown = true;

                    setContentVisibility(View.VISIBLE);

                    setLeftIconResource(R.drawable.home_icon);
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, new FavouritesFragment(), FavouritesFragment.class.getSimpleName()).commit();
                }

                break;

            case CHOOSE_LANGUAGE: {
                headerLogo.setVisibility(View.GONE);
                headerTitle.setVisibility(View.VISIBLE);
                headerTitle.setText(getResources().getString(R.string.choose_lang));
                setContentEnabled(false);
                isBackArrowShown = true;

                // Unlike favourites and about us, this page hides the shared content area.
                setContentVisibility(View.GONE);

                setLeftIconResource(R.drawable.home_icon);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new ChooseLanguageFragment(), ChooseLanguageFragment.class.getSimpleName()).commit();
                break;
            }

            case ABOUT_US:
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.analytics_event_about_us));
                firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_about_us), bundle);
                cleverTapApi.event.push(getResources().getString(R.string.analytics_event_about_us));
                eventLogger.logEvent(getResources().getString(R.string.analytics_event_about_us));
                headerLogo.setVisibility(View.GONE);
                headerTitle.setVisibility(View.VISIBLE);
                headerTitle.setText(getResources().getString(R.string.about_us));
                setContentEnabled(false);
                isBackArrowShown = true;
                setContentVisibility(View.VISIBLE);

                setLeftIconResource(R.drawable.home_icon);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new AboutUsFragment(), AboutUsFragment.class.getSimpleName()).commit();
                break;

            case HISTORY:

                if (AppUtils.getPreferenceString(this, "prefs_guest_user").equals("1")) {
                    showSignInDialog();
                } else {
                    Bundle bundle2 = new Bundle();
                    bundle2.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.analytics_event_chk_history));
                    firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_chk_history), bundle2);
                    cleverTapApi.event.push(getResources().getString(R.string.analytics_event_chk_history));
                    eventLogger.logEvent(getResources().getString(R.string.analytics_event_chk_history));
                    headerLogo.setVisibility(View.GONE);
                    headerTitle.setVisibility(View.VISIBLE);
                    headerTitle.setText(getResources().getString(R.string.history));
                    setContentEnabled(false);
                    isBackArrowShown = true;
                    setContentVisibility(View.GONE);

                    setLeftIconResource(R.drawable.home_icon);
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, new ChkHistoryFragment(), ChkHistoryFragment.class.getSimpleName()).commit();
                }
                break;

            case EDIT_PROFILE:

                if (AppUtils.getPreferenceString(this, "prefs_guest_user").equals("1")) {
                    showSignInDialog();
                } else {
                    Bundle bundle3 = new Bundle();
                    bundle3.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.analytics_event_edit_profile));
                    firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_edit_profile), bundle3);
                    cleverTapApi.event.push(getResources().getString(R.string.analytics_event_edit_profile));
                    eventLogger.logEvent(getResources().getString(R.string.analytics_event_edit_profile));
                    headerLogo.setVisibility(View.GONE);
                    headerTitle.setVisibility(View.VISIBLE);
                    headerTitle.setText(getResources().getString(R.string.edit_profile));
                    setContentEnabled(false);
                    isBackArrowShown = true;
                    setLeftIconResource(R.drawable.home_icon);

                    setContentVisibility(View.GONE);

                    getSupportFragmentManager().beginTransaction().replace(R.id.container, new EditProfileFragment(), EditProfileFragment.class.getSimpleName()).commit();
                }

                break;

            // Unlike the other pages, the header logo and title are left as they were.
            case ADD_PRODUCT:

                if (AppUtils.getPreferenceString(this, "prefs_guest_user").equals("1")) {
                    showSignInDialog();
                } else {
                    setContentEnabled(false);
                    setContentVisibility(View.VISIBLE);
                    isBackArrowShown = true;
                    setLeftIconResource(R.drawable.home_icon);

                    getSupportFragmentManager().beginTransaction().replace(R.id.container, new AddProductFragment(), AddProductFragment.class.getSimpleName()).commit();
                }
                break;

            case LOGOUT:
                try {

                    // The chosen app language is read before both preference stores are cleared
                    // and written back afterwards, so it survives logout. prefs_is_first_time is
                    // put on a new edit after the clear has committed.
                    String selectedLanguage = "";
                    if (AppUtils.getPreferenceString(this, "prefs_selected_app_language") != null && AppUtils.getPreferenceString(this, "prefs_selected_app_language").length() > 0) {
                        selectedLanguage = AppUtils.getPreferenceString(this, "prefs_selected_app_language");
                    }

                    ApplicationController.getInstance().preferences.edit().clear().commit();
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    preferences.edit().clear().commit();
                    preferences.edit().putBoolean("prefs_is_first_time", false).commit();
                    AppUtils.savePreferenceString(this, "prefs_selected_app_language", selectedLanguage);
                    AppUtils.savePreferenceInt(this, "launchType", 1);
                    // The guest login started here stores a new user id and token in place of the
                    // cleared ones.
                    showLoginSnackbar(getString(R.string.success_logout));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case LOGIN:
                Intent loginIntent = new Intent(HomeActivity.this, LoginFirstStepScreen.class);
                loginIntent.putExtra("isHome", true);
                startActivityForResult(loginIntent, 1990);

                break;

            case TUTORIAL:
                Intent tutoialIntent = new Intent(HomeActivity.this, TutorialActivity.class);
                tutoialIntent.putExtra("extra_string_name_key", HomeActivity.class.getSimpleName());
                startActivity(tutoialIntent);
                break;

            case RATE_APP:
                String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                // The tracker hit and the store link share one try, so an exception from either,
                // such as ActivityNotFoundException when no app handles market:, opens the web
                // page for the same package instead.
                try {
                    appTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(getString(R.string.analytics_rate_app_category))
                            .setAction(getString(R.string.analytics_rate_app_event))
                            .build());
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (Exception anfe) {
                    anfe.printStackTrace();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }

                break;

        }
    }

    /**
     * Three outcomes: without the fine-location permission it asks with code 2 and retries from
     * onRequestPermissionsResult; with GPS off it offers the settings screen with code 4 when
     * online, or a no-internet snackbar otherwise; with both in place it reads the location from
     * LocationTracker.
     */
    public void requestLocation() {

        boolean isGPSEnabled = isGpsEnabled();

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 2);
        } else if (!isGPSEnabled) {
            if (AppUtils.isNetworkConnected(this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.allow_location_access))
                        .setPositiveButton(getResources().getString(R.string.ok_caps), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                Intent gpsOptionsIntent = new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(gpsOptionsIntent, 4);
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Toast.makeText(HomeActivity.this, getString(R.string.gps_permission_required), Toast.LENGTH_SHORT).show();

                            }
                        });

                builder.setCancelable(false);
                builder.show();
            } else {
                snackbar = SnackbarHelper.make(findViewById(R.id.container), getString(R.string.no_internet_connection))
                        .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                        .setActionText(getString(R.string.retry)).show();
            }
        } else {

            LocationTracker locationTracker = LocationTracker.getInstance(HomeActivity.this);
            lastLocation = locationTracker.getLocation();

            // The coordinates are updated only for a non-null fix; otherwise they keep their
            // earlier values.
            if (null != lastLocation && locationManager != null) {
                latitude = locationTracker.getLatitude();
                longitude = locationTracker.getLongitude();
            }
        }
    }

    /**
     * Confirming resets the application-wide flags and the LocationTracker singleton before
     * finishing, so a later launch starts them fresh. Cancel only closes the dialog, and any error
     * while building it is printed and skipped.
     */
    private void showExitDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.exit_chkfake_dialog);
            TextView text = (TextView)
                    dialog.findViewById(R.id.text);
            ImageView image = (ImageView) dialog.findViewById(R.id.image);
            TextView dialogTextViewOK = (TextView)
                    dialog.findViewById(R.id.dialogTextViewOK);
            TextView dialogTextViewCancel = (TextView)
                    dialog.findViewById(R.id.dialogTextViewCancel);

            dialogTextViewOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("myapp" ,Log.getStackTraceString(new Exception()));
                    ApplicationController.getInstance().enabled = true;
                    ApplicationController.getInstance().isLoggedIn = false;
                    LocationTracker.resetInstance();

                    dialog.dismiss();
                    finish();

                }
            });
            dialogTextViewCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the exit dialog layout with the sign-in text and a login label on the OK button; OK
     * opens the login screen with code 1990 so a successful sign-in returns to home.
     */
    private void showSignInDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_chkfake_dialog);
        TextView text = (TextView)
                dialog.findViewById(R.id.text);
        text.setText(getResources().getString(R.string.to_continue_please_sign_in));
        ImageView image = (ImageView) dialog.findViewById(R.id.image);
        TextView dialogTextViewOK = (TextView)
                dialog.findViewById(R.id.dialogTextViewOK);
        dialogTextViewOK.setText(getResources().getString(R.string.login));
        TextView dialogTextViewCancel = (TextView)
                dialog.findViewById(R.id.dialogTextViewCancel);

        dialogTextViewOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent loginIntent = new Intent(HomeActivity.this, LoginFirstStepScreen.class);
                loginIntent.putExtra("isHome", true);
                startActivityForResult(loginIntent, 1990);
                dialog.dismiss();
            }
        });
        dialogTextViewCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

}
