/*
 * Runs the onboarding tutorial: it logs analytics events, guesses the user's country, and loads
 * tutorial images from the server into a ViewPager with a circle indicator. setupViews binds the
 * views and a skip/finish button, resolves countryId from the telephony country code (falling back
 * to a location-derived country name), creates the terms manager and then requests the tutorial
 * list. onResume starts a LocationTracker and posts locationTask, which fills locationName in the
 * background of the UI thread; onPause stops GPS. Pressing the button logs a skip or finish event,
 * then either logs in as a guest when no user_id is stored or leaves for HomeActivity.
 */
package com.app.chkfake.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.beans.countrybean.CountryResponse;
import com.app.chkfake.beans.loginbean.GuestLoginResponse;
import com.app.chkfake.beans.tutorialbean.TutorialResponse;
import com.app.chkfake.customUi.CirclePageIndicator;
import com.app.chkfake.customUi.LoadingDialog;
import com.app.chkfake.database.CountryDao;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.GuestLoginRequester;
import com.app.chkfake.utils.LocationTracker;
import com.app.chkfake.utils.SnackbarHelper;
import com.app.chkfake.utils.TermsConditionsManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.traceology.delarue.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;


public class TutorialActivity extends BaseActivity {

    private static final String TAG = TutorialActivity.class.getSimpleName();
    ViewPager viewPager;
    Tracker tracker;
    String phoneCode;
    private LocationTracker locationTracker;
    private LoadingDialog progressDialog;
    private String extraString = "";
    private CirclePageIndicator indicator;
    private TextView skipButton;
    private TermsConditionsManager termsConditionsManager;
    /**
     * Default country id; it is kept when neither the country-code lookup nor the location-name
     * lookup finds a match.
     */
    String countryId = "99";
    FirebaseAnalytics firebaseAnalytics;
    com.clevertap.android.sdk.CleverTapAPI clevertap;
    com.facebook.appevents.AppEventsLogger facebookLogger;

    /**
     * Main-thread handler used only to post locationTask, so locationName is written on the UI
     * thread that later reads it in setupViews.
     */
    Handler handler = new Handler();
    private String locationName = "";
    // Resolves the country name from the current location
    Runnable locationTask = new Runnable() {
        // Any failure while resolving the name is only printed, leaving locationName at its
        // previous value (initially the empty string).
        @Override
        public void run() {
            try {
                locationName = AppUtils.getCountryName(TutorialActivity.this, locationTracker.getLatitude(), locationTracker.getLongitude());
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    };

    /**
     * Shows the loading dialog and issues a GET for the Android tutorial list; tutorialsListener
     * hides the dialog and fills the pager, and createApiCallback handles errors. When offline, a
     * snackbar with a retry action calls this method again instead.
     */
    private void fetchTutorials() {
        if (AppUtils.isNetworkConnected(this)) {
            try {
                showProgress(true);
                new ApiService<TutorialResponse>().
                        sendRequest(TutorialResponse.class, Request.Method.GET,
                                null, null, tutorialsListener(), createApiCallback(),
                                TAG, "/wsapi/home/tutorials?device_type=A");

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The retry action re-runs the whole check, so repeated taps while still offline just
            // show the snackbar again.
            snackbar = SnackbarHelper.make(findViewById(R.id.parent_tutorial), getString(R.string.no_internet_connection)).setActionTextColor(getResources().getColor(R.color.app_color_primary)).setActionText(getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    fetchTutorials();
                }
            }).show();
        }
    }

    /**
     * Handles the guest login reply: it always hides the dialog, and only a status code of 200
     * stores the session and moves on. A null response or any other status leaves the user on the
     * tutorial screen.
     */
    private Response.Listener<GuestLoginResponse> guestLoginListener() {
        return new Response.Listener<GuestLoginResponse>() {
            @Override
            public void onResponse(GuestLoginResponse response) {
                showProgress(false);
                if (response == null) {
                } else {
                    if (response.getStatus_code() == HttpURLConnection.HTTP_OK) {

                        // Stores the guest session (user id, token and a guest flag of "1") so
                        // later screens treat the user as logged in.
                        AppUtils.savePreferenceString(TutorialActivity.this, "user_id", response.getUser_id());
                        AppUtils.savePreferenceString(TutorialActivity.this, "token", response.getToken());
                        AppUtils.savePreferenceString(TutorialActivity.this, "prefs_guest_user", "1");
                        Intent i = new Intent(TutorialActivity.this, HomeActivity.class);
                        // The same resolved countryId is saved under three preference keys:
                        // general, region and phone country.
                        AppUtils.savePreferenceString(TutorialActivity.this, "countryId", countryId);
                        AppUtils.savePreferenceString(TutorialActivity.this, "prefs_region_country_id", countryId);
                        AppUtils.savePreferenceString(TutorialActivity.this, "prefs_phone_country_id", countryId);
                        startActivity(i);
                        // Finishing removes the tutorial from the back stack so Back from
                        // HomeActivity does not return here.
                        finish();
                    }

                }
            }
        };
    }

    /**
     * Builds a listener that hides the dialog and, when the response's success field equals 200,
     * installs a new pager adapter over the returned items and attaches the indicator. Any other
     * success value leaves the pager unchanged with no message; only a null response shows the
     * invalid-request snackbar.
     */
    private Response.Listener<TutorialResponse> tutorialsListener() {
        return new Response.Listener<TutorialResponse>() {
            @Override
            public void onResponse(TutorialResponse response) {
                showProgress(false);
                if (response != null) {
                    if (response.getSuccess() == HttpURLConnection.HTTP_OK) {
                        viewPager.setAdapter(new TutorialPagerAdapter(response.getResult()));
                        // The indicator is attached after the adapter is set so it can read the
                        // page count.
                        indicator.setViewPager(viewPager);
                    }
                } else {
                    snackbar = SnackbarHelper.make(findViewById(R.id.parent_tutorial), getString(R.string.invalid_request)).show();
                }
            }
        };
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tutorial;
    }

    @Override
    public void setupViews() {

        try {
            facebookLogger = com.facebook.appevents.AppEventsLogger.newLogger(this);
            clevertap = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(this);
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.setCurrentScreen(this, getResources().getString(R.string.analytics_tutorial_activity_title), this.getClass().getName());
            Bundle bundle = new Bundle();
            bundle.putString("item_name", getString(R.string.analytics_event_tutorial_start));
            firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_tutorial_start), bundle);
            clevertap.event.push(getResources().getString(R.string.analytics_event_tutorial_start));
            facebookLogger.logEvent(getResources().getString(R.string.analytics_event_tutorial_start));
            ApplicationController application = (ApplicationController) getApplication();
            tracker = application.getTracker(ApplicationController.TrackerType.APP_TRACKER);
            tracker.setScreenName(getResources().getString(R.string.analytics_tutorial_activity_title));  //Screen Name
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Failures creating the dialog or reading the extra are ignored; showProgress tolerates a
        // null dialog.
        try {
            progressDialog = AppUtils.createLoadingDialog(this);
            extraString = getIntent().getStringExtra("extra_string_name_key");
        } catch (Exception e) {

        }
        viewPager = (ViewPager) findViewById(R.id.viewpager_for_tutorial);
        indicator = (CirclePageIndicator) findViewById(R.id.circular_pager_indicator);
        skipButton = (TextView) findViewById(R.id.skip_button);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button label tells which analytics event to send: it reads skip on every
                // page but the last and finish on the last, as set by the page listener below.
                if (skipButton.getText().equals(getString(R.string.skip))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("item_name", getString(R.string.analytics_event_tutorial_skip));
                    firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_tutorial_skip), bundle);
                    HashMap<String, Object> skipProps = new HashMap<String, Object>();
                    clevertap.event.push(getResources().getString(R.string.analytics_event_tutorial_skip), skipProps);
                    facebookLogger.logEvent(getResources().getString(R.string.analytics_event_tutorial_skip));
                } else if (skipButton.getText().equals(getString(R.string.finish))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("item_name", getString(R.string.analytics_event_tutorial_finish));
                    firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_tutorial_finish), bundle);
                    clevertap.event.push(getResources().getString(R.string.analytics_event_tutorial_finish));
                    facebookLogger.logEvent(getResources().getString(R.string.analytics_event_tutorial_finish));
                }
                // No stored user id means no session yet, so a guest login is performed with the
                // country id, location tracker and terms manager; guestLoginListener then saves
                // the session and opens HomeActivity.
                if (AppUtils.getPreferenceString(TutorialActivity.this, "user_id").equals("")) {
                    showProgress(true);
                    GuestLoginRequester requester = new GuestLoginRequester(TutorialActivity.this);
                    // termsConditionsManager is assigned near the end of setupViews, but this runs
                    // only on a click, after setupViews has returned, so the field is set by then.
                    requester.setTermsConditionsManager(termsConditionsManager);
                    requester.setCountryId(countryId);
                    requester.setLocationTracker(locationTracker);
                    requester.setView(findViewById(R.id.parent_tutorial));
                    requester.setResponseCallback(guestLoginListener());
                    requester.setErrorCallback(createApiCallback());
                    requester.loginAsGuest();
                } else {
                    // With a session, HomeActivity is started only when the launching intent named
                    // some other screen; without that extra, or when it names HomeActivity, the
                    // tutorial simply finishes and returns to the caller.
                    if (getIntent().getStringExtra("extra_string_name_key") != null && !getIntent().getStringExtra("extra_string_name_key").equals(HomeActivity.class.getName())) {
                        Intent intent = new Intent(TutorialActivity.this, HomeActivity.class);
                        startActivity(intent);
                    }
                    finish();
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // On the last page, e.g. index 2 of 3 items, the label becomes finish; on any
                // other page it reverts to skip.
                if (i == viewPager.getAdapter().getCount() - 1) {
                    skipButton.setText(getString(R.string.finish));
                } else {
                    skipButton.setText(getString(R.string.skip));
                }
            }


            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }
        });
        // The country code comes from the mobile network first, then from the SIM, and finally
        // defaults to "IN" when both are empty.
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        String countryShortForm = tm.getNetworkCountryIso();

        if (countryShortForm.equalsIgnoreCase("")) {
            countryShortForm = tm.getSimCountryIso().toUpperCase();
        }
        if (countryShortForm == null || countryShortForm.equalsIgnoreCase("")) {
            countryShortForm = "IN";
        }
        CountryDao dao = new CountryDao(this);
        List<CountryResponse.ResultEntity> countryResponse = dao.searchByShortForm(countryShortForm);
        // With no matching country for the code, the location-derived name is lowercased and
        // capitalized, e.g. "INDIA" becomes "India", and used for a name lookup; an empty name
        // keeps the default id.
        if (countryResponse.size() == 0) {
            String cityName = AppUtils.capitalize(locationName.toLowerCase());
            if (!TextUtils.isEmpty(cityName))
                countryId = dao.getCountryIdByName(cityName);
        } else {
            // Only the first match is used; it supplies both the country id, converted to a
            // String, and the phone code.
            CountryResponse.ResultEntity response = countryResponse.get(0);
            if (response != null) {
                countryId = response.getCountryId() + "";
                phoneCode = response.getPhonecode();
            }
        }
        termsConditionsManager = new TermsConditionsManager(this, TAG);
        // The tutorial list is requested last, after the views and country id are ready.
        fetchTutorials();
    }

    @Override
    public void showProgress(boolean showProgress) {
        try {
            if (!isFinishing()) {
                if (progressDialog != null) {
                    if (showProgress) {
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
    protected void onPause() {
        super.onPause();
        // Stops GPS while paused; onResume creates a fresh tracker each time.
        if (this.locationTracker != null) {
            locationTracker.stopUsingGps();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new tracker is started on every resume and the country-name lookup is rescheduled
        // against it.
        locationTracker = AppUtils.startLocationTracker(this, ApplicationController.getInstance().isDebug);
        scheduleLocationUpdate();
    }

    private void scheduleLocationUpdate() {
        try {
            // Removing a pending run first keeps at most one locationTask queued, even after quick
            // pause/resume cycles.
            handler.removeCallbacks(locationTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The 100 ms delay gives the new tracker a short moment before its coordinates are read.
        handler.postDelayed(locationTask, 100);
    }

    /**
     * Pager adapter with one page per tutorial item; each page is a row layout whose image is
     * loaded by Glide from the item's URL.
     */
    public class TutorialPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        private final LayoutInflater inflater;
        ArrayList<TutorialResponse.ResultEntity> results;

        public TutorialPagerAdapter(ArrayList<TutorialResponse.ResultEntity> results) {
            this.results = results;
            inflater = LayoutInflater.from(TutorialActivity.this);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are added directly to the container in instantiateItem, so they must be removed here too.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // The count comes straight from the server list, so an empty list gives an empty
            // pager.
            return results.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflated with no parent; instantiateItem attaches it to the container itself.
            View imageLayout = inflater.inflate(R.layout.row_tutorial, null);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.tutorial_viewpager_img);
            // Placeholder shown while loading and on error
            final com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                    .placeholder(R.drawable.ic_imageplaceholder)
                    .error(R.drawable.ic_imageplaceholder);

            com.bumptech.glide.Glide.with(TutorialActivity.this).load(results.get(position).getTutorialImage()).apply(options).into(imageView);

            // The page must be added to the container here; destroyItem removes this same view.
            view.addView(imageLayout);

            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is enough.
            return view == object;
        }
    }
}
