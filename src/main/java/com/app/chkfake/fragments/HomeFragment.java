/*
 * Drives the home screen. Each resume checks for a forced app update over the network, rebuilds
 * the video player, fetches its video id, and reloads the category, recently added, banner and
 * top-verified sections from local content-provider tables. Volley listeners built by the
 * create…Callback methods receive the network replies and fill fields such as videoUrl and
 * appUpdateDetail, which the click handlers read later. The two grid sections with a show-more
 * toggle share one pattern: count the rows, pick a row limit from a toggle counter, refill the
 * backing list in place and refresh its adapter. Banner auto-scroll runs from a Timer that posts
 * to a Handler and is stopped on pause and on destroy. The two scan buttons set scanMode and lead
 * into startScan, which checks camera permission, location permission and GPS before opening a
 * scan screen.
 */
package com.app.chkfake.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.app.chkfake.ApplicationController;
import com.app.chkfake.activity.AddProductActivity;
import com.app.chkfake.activity.BaseActivity;
import com.app.chkfake.activity.DirectScanActivity;
import com.app.chkfake.activity.HomeActivity;
import com.app.chkfake.activity.MyGridView;
import com.app.chkfake.activity.ProductDetailActivity;
import com.app.chkfake.activity.SearchActivity;
import com.app.chkfake.activity.ValidateFromHomeActivity;
import com.app.chkfake.adapters.BannerPagerAdapter;
import com.app.chkfake.adapters.CategoryAdapter;
import com.app.chkfake.adapters.RecentlyAddedAdapter;
import com.app.chkfake.adapters.TopVerifiedGridAdapter;
import com.app.chkfake.beans.appupdatedetailbean.AppUpdateDetailResponse;
import com.app.chkfake.beans.bannerimagesbean.BannerResponse;
import com.app.chkfake.beans.categorybean.CategoryResponse;
import com.app.chkfake.beans.recentlyaddedbean.RecentlyAddedResponse;
import com.app.chkfake.beans.searchproductbean.SearchProductResponse;
import com.app.chkfake.beans.topverifiedbean.TopVerifiedResponse;
import com.app.chkfake.beans.videourlbean.VideoUrlResponse;
import com.app.chkfake.customUi.CirclePageIndicator;
import com.app.chkfake.database.DataContract;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.SnackbarHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.traceology.delarue.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Home screen. It loads categories, recently added brands, banners and top verified products from
 * the content provider and wires their grids to the list, detail and search screens. The onInitializationFailure and onInitializationSuccess
 * methods it implements are empty; the player is set up through the listener created in
 * createVideoCallback.
 */
public class HomeFragment extends BaseFragment implements com.google.android.youtube.player.YouTubePlayer.OnInitializedListener {

    /**
     * Passed as the request tag to ApiService for both network calls made here.
     */
    private static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Static reference to the last instance that ran setupViews. Nothing in this class sets it
     * back to null.
     */
    public static HomeFragment instance;

    /**
     * Analytics and crash-reporting handles. All are assigned in the try block at the start of
     * setupViews and used later by the click handlers and startScan.
     */
    com.google.android.gms.analytics.Tracker analyticsTracker;
    com.clevertap.android.sdk.CleverTapAPI cleverTap;
    FirebaseAnalytics firebaseAnalytics;
    com.facebook.appevents.AppEventsLogger facebookLogger;
    /**
     * A new player fragment is created by setupVideoPlayer on every resume and set to null in
     * onStop. createVideoCallback checks this field before it initializes the player.
     */
    com.google.android.youtube.player.YouTubePlayerSupportFragment youTubeFragment;
    com.google.firebase.crashlytics.FirebaseCrashlytics crashlytics;
    private LayoutInflater layoutInflater;
    private LinearLayout hologramValidationButton;
    private LinearLayout searchLayout;
    private RelativeLayout homeRelativeLayout;
    private ImageView shareVideoView;
    private ImageView barcodeScanView;
    private ProgressBar searchProgressBar;
    /**
     * Result of the last successful update check. Only its forced flag and its message are read,
     * both inside createAppUpdateCallback.
     */
    private AppUpdateDetailResponse.ResultEntity appUpdateDetail;
    private LinearLayout showMoreCategoryLayout;
    private TextView showMoreCategoryText;
    private ImageView showMoreCategoryArrow;
    private LinearLayout showMoreTopLayout;
    private TextView showMoreTopText;
    private LinearLayout showMoreRecentLayout;
    private TextView showMoreRecentText;
    private ImageView showMoreRecentArrow;
    private MyGridView categoryGrid;
    private MyGridView recentlyAddedGrid;
    private GridView topVerifiedGrid;
    private TextView verifyByCategoryText;
    private TextView topVerifiedText;
    private TextView recentlyAddedText;
    private TextView spotFakeText;
    private TextView websiteText;
    private TextView verifyQuestionText;
    private ArrayList<SearchProductResponse.ResultEntity> searchProducts = new ArrayList<>();
    /**
     * Backing lists for the grids and the banner pager. The load methods clear and refill these
     * same list objects instead of assigning new ones, then either build the adapter on first use
     * or call notifyDataSetChanged. Grid click handlers index into these lists by the clicked
     * position.
     */
    private ArrayList<CategoryResponse.ResultEntity> categories = new ArrayList<>();
    private ArrayList<TopVerifiedResponse.ResultEntity> topVerifiedProducts = new ArrayList<>();
    private ArrayList<RecentlyAddedResponse.ResultEntity> recentlyAddedBrands = new ArrayList<>();
    private ArrayList<BannerResponse.ResultEntity> banners = new ArrayList<>();
    /**
     * Each adapter is created once, on the first load that finds rows, and reused after that.
     */
    private CategoryAdapter categoryAdapter;
    private TopVerifiedGridAdapter topVerifiedAdapter;
    private RecentlyAddedAdapter recentlyAddedAdapter;
    /**
     * The parity of each counter picks the row limit for the next load. Even means the short form
     * (8 categories, 4 recent brands) and odd means the long form (12 of each). Each load
     * increments its counter after choosing, and onResume sets both back to 0.
     */
    private int categoryToggleCount = 0;
    private int recentlyAddedToggleCount = 0;
    private LocationManager locationManager;
    /**
     * Video id from the last 200 reply to the video request. It is cued in the player and appended
     * to the share text.
     */
    private String videoUrl;
    /**
     * Stops a second tap on the share button from starting another share. It is reset to false
     * when sharing throws, and again in onResume.
     */
    private Boolean sharing = false;
    private String shareText;
    /**
     * These three are created together in showBanners and torn down together by stopBannerTimer.
     * All three are null while auto-scroll is off.
     */
    private Timer bannerTimer;
    private Handler bannerHandler;
    private Runnable bannerRunnable;
    public int counter = 0;
    private RelativeLayout paginationLayout;
    /**
     * Static, so every instance of this class shares the pager reference and the page counters.
     * onDestroyView clears only the pager reference.
     */
    private static CustomViewPager bannerViewPager;
    private static int currentBannerPage;
    private static int bannerCount;
    private double latitude = 0;
    private double longitude = 0;
    /**
     * 1 is set by the hologram button and 2 by the barcode icon. startScan opens the validation
     * screen for 1 and the direct scan screen for any other value. Keeping the mode in a field
     * lets a second startScan call, made from onActivityResult, reuse the last chosen mode.
     */
    private int scanMode = 1;


    /**
     * When online, sends the update-check GET with the country id read from preferences, and
     * createAppUpdateCallback handles the reply. When offline, a snackbar appears whose Retry
     * action calls this method again, so each retry repeats the connectivity check.
     */
    private void checkAppUpdate() {

        if (AppUtils.isNetworkConnected(getActivity())) {
            JSONObject parameters = null;
            try {
                parameters = new JSONObject();
                String countryId = AppUtils.getPreferenceString(getActivity(), "prefs_region_country_id");
                parameters.put("countryId", countryId);
                String url = "/wsapi/home/app/check?country_id=" + countryId + "&app_version=2.1.20220428&device_type=A";
                Log.v("API", url);
                ApiService<AppUpdateDetailResponse> apiService = new ApiService<>();
                // Body and headers are passed as null, so every input travels in the query string.
                // Failures go to the shared error listener from createErrorListener.
                apiService.sendRequest(AppUpdateDetailResponse.class, Request.Method.GET, null, null, createAppUpdateCallback(), createErrorListener(), TAG, url);
            } catch (Exception ex) {
                // An exception while building or sending the request is only printed. No snackbar
                // or retry is shown in that case.
                ex.printStackTrace();
            }
        } else {

            // The snackbar is stored in the inherited snackbar field, which the retry flows in
            // this class overwrite each time they run.
            snackbar = SnackbarHelper.make(findViewById(R.id.home_frag_parent),
                    getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkAppUpdate();
                        }
                    }).show();
        }
    }

    /**
     * Same shape as checkAppUpdate, for the video request. The query carries the stored user id
     * and country id, and createVideoCallback handles the reply.
     */
    private void loadVideoUrl() {
        if (AppUtils.isNetworkConnected(getActivity())) {
            JSONObject parameters = null;
            try {
                parameters = new JSONObject();
                String countryId = AppUtils.getPreferenceString(getActivity(), "prefs_region_country_id");
                parameters.put("countryId", countryId);
                // The progress bar turned on here is turned off as the first step of the success
                // listener.
                showProgressBar(true);
                String userId = AppUtils.getPreferenceString(activity, "user_id");
                String reqString = "/wsapi/home/video/learnhowto?user_id=" + userId + "&country_id=" + countryId;
                ApiService<VideoUrlResponse> apiService = new ApiService<>();
                apiService.sendRequest(VideoUrlResponse.class, Request.Method.GET, null, null, createVideoCallback(), createErrorListener(), TAG, reqString);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {

            snackbar = SnackbarHelper.make(findViewById(R.id.home_frag_parent),
                    getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Retry calls this method again, so it shows the progress bar again
                            // and re-checks connectivity.
                            loadVideoUrl();
                        }
                    }).show();
        }
    }


    /**
     * The LocationManager is fetched on first use and cached. Any exception from the provider
     * query leaves the result false, which startScan treats as GPS being off.
     */
    private boolean isGpsEnabled() {
        if (locationManager == null)
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = false;
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        } catch (Exception ex) {

        }
        return gps_enabled;
    }

    /**
     * Builds a fresh listener for each update-check request.
     */
    private com.android.volley.Response.Listener<AppUpdateDetailResponse> createAppUpdateCallback() {
        return new com.android.volley.Response.Listener<AppUpdateDetailResponse>() {
            @Override
            public void onResponse(AppUpdateDetailResponse response) {
                if (response != null) {
                    // Compares the status field in the response body with 200. Any other value is
                    // ignored without any UI.
                    if (response.getSuccess() == HttpURLConnection.HTTP_OK) {
                        if (appUpdateDetail != null)
                            appUpdateDetail = null;

                        appUpdateDetail = response.getResult();
                        // Only an isForced value of 1 shows the dialog. Any other value leaves the
                        // screen unchanged.
                        if (appUpdateDetail.getIsForced() == 1) {

                            // The dialog cannot be cancelled and has only the Update button, so it
                            // can only be left by opening the store. On return, onResume runs
                            // checkAppUpdate again and shows the dialog again while the server
                            // still reports a forced update.
                            final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                            AlertDialog alertDialog;
                            builder.setPositiveButton(getResources().getString(R.string.update), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    final String appPackageName = ((HomeActivity) getActivity()).getPackageName(); // getPackageName() from Context or Activity object
                                    try {

                                        // The analytics send is inside the try block, so an
                                        // exception from it also leads to the web-page fallback in
                                        // the catch.
                                        analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                                                .setCategory(getString(R.string.analytics_rate_app_category))
                                                .setAction(getString(R.string.analytics_rate_app_event))
                                                .build());
                                        // Tries the store app's URI scheme first. If starting that
                                        // activity throws, for example because nothing on the
                                        // device handles the scheme, the catch opens the store's
                                        // web page instead.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }
                                }
                            });

                            builder.setMessage(appUpdateDetail.getMsgString());
                            builder.setCancelable(false);
                            alertDialog = builder.create();
                            alertDialog.show();
                        }
                    }

                } else {


                    // A null response body is shown as a connectivity problem, and Retry runs the
                    // whole update check again.
                    snackbar = SnackbarHelper.make(findViewById(R.id.home_frag_parent),
                            getString(R.string.no_internet_connection))
                            .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                            .setActionText(getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    checkAppUpdate();
                                }
                            }).show();
                }
            }
        };
    }

    /**
     * Builds a fresh listener for each video request. It decides whether the share area is shown
     * and sets up the player.
     */
    private com.android.volley.Response.Listener<VideoUrlResponse> createVideoCallback() {
        return new com.android.volley.Response.Listener<VideoUrlResponse>() {
            @Override
            public void onResponse(VideoUrlResponse response) {
                // Hides the progress bar that loadVideoUrl showed, before any other branch runs.
                showProgressBar(false);

                if (response != null)
                {
                    if (response.getSuccess() == HttpURLConnection.HTTP_OK)
                    {
                        // On status 200 the share area is shown even if the video id is null. On
                        // 204 (No Content) the share area is hidden. Any other status leaves it as
                        // it was.
                        findViewById(R.id.share_layout).setVisibility(View.VISIBLE);
                        videoUrl = response.getVideoUrl();
                        // youTubeFragment is cleared in onStop, so a response that arrives after that
                        // skips player setup instead of using a stale fragment.
                        if (videoUrl != null && youTubeFragment != null && (HomeActivity) getContext() != null)
                        {
                            // Initialization is asynchronous, and the success callback reads the
                            // videoUrl field when it runs. If a later reply has replaced the field
                            // by then, the newer id is the one cued.
                            youTubeFragment.initialize(getString(R.string.api_key), new com.google.android.youtube.player.YouTubePlayer.OnInitializedListener() {
                                @Override
                                public void onInitializationFailure(com.google.android.youtube.player.YouTubePlayer.Provider provider, com.google.android.youtube.player.YouTubeInitializationResult initResult)
                                {
                                    Toast.makeText(activity, getString(R.string.youtube_init_failed), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onInitializationSuccess(com.google.android.youtube.player.YouTubePlayer.Provider provider, com.google.android.youtube.player.YouTubePlayer player, boolean wasRestored)
                                {
                                    // Hides the fullscreen control, then cueVideo loads the video
                                    // without starting playback.
                                    player.setShowFullscreenButton(false);
                                    player.cueVideo(videoUrl);

                                }
                            });
                        }
                    } else if (response.getSuccess() == 204)
                        findViewById(R.id.share_layout).setVisibility(View.GONE);

                } else {
                    // A null body gives the same retry snackbar as being offline. Its action goes
                    // back through loadVideoUrl.
                    snackbar = SnackbarHelper.make(findViewById(R.id.home_frag_parent),
                            getString(R.string.no_internet_connection))
                            .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                            .setActionText(getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    loadVideoUrl();
                                }
                            }).show();
                }

            }
        };
    }

    /**
     * Looks up every view this class uses. The load methods write to the show-more labels and
     * arrows found here, so this must run before any of them.
     */
    private void bindViews() {

        searchLayout = (LinearLayout) findViewById(R.id.fragment_home_auto_complete_tv);
        homeRelativeLayout = (RelativeLayout) findViewById(R.id.home_rel_layout);
        shareVideoView = (ImageView) findViewById(R.id.share_vid);
        barcodeScanView = (ImageView) findViewById(R.id.barcode_scan_iv);
        searchProgressBar = (ProgressBar) findViewById(R.id.edittext_circular_progressbar);
        showMoreCategoryLayout = (LinearLayout) findViewById(R.id.showmore_cat_ll);
        showMoreCategoryText = (TextView) findViewById(R.id.showmore_cat_tv);
        showMoreCategoryArrow = (ImageView) findViewById(R.id.img_showmore_cat_dd);
        showMoreTopLayout = (LinearLayout) findViewById(R.id.showmore_top_ll);
        showMoreTopText = (TextView) findViewById(R.id.showmore_top_tv);
        showMoreRecentLayout = (LinearLayout) findViewById(R.id.showmore_recent_ll);
        showMoreRecentText = (TextView) findViewById(R.id.showmore_recent_tv);
        showMoreRecentArrow = (ImageView) findViewById(R.id.img_showmore_recent_dd);
        hologramValidationButton = (LinearLayout) findViewById(R.id.btn_hologram_validation);
        categoryGrid = (MyGridView) findViewById(R.id.category_grid);
        topVerifiedGrid = (GridView) findViewById(R.id.top_verified_grid);
        recentlyAddedGrid = (MyGridView) findViewById(R.id.recently_added_grid);
        verifyByCategoryText = (TextView) findViewById(R.id.verify_by_category_tv);
        topVerifiedText = (TextView) findViewById(R.id.top_verified_tv);
        recentlyAddedText = (TextView) findViewById(R.id.recently_added_tv);
        spotFakeText = (TextView) findViewById(R.id.spot_fake_tv);
        verifyQuestionText = (TextView) findViewById(R.id.verifyQuestionTv);
        paginationLayout = (RelativeLayout) findViewById(R.id.pagination_layout);


        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The default display's metrics give the full screen width in pixels, which is the banner
        // width.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float deviceDensity = getResources().getDisplayMetrics().density;

        // banner height keeps the 652:261 image ratio
        int bannerWidth = displayMetrics.widthPixels;

        // Multiplying before dividing keeps integer precision. For a 1080-pixel-wide screen, 1080
        // * 261 = 281880, and 281880 / 652 = 432 after truncation.
        int bannerHeight = ((bannerWidth * 261) / 652) ;

        // Only the height of pagination_layout is set here. Its width comes from the layout.
        paginationLayout.getLayoutParams().height = bannerHeight;

        websiteText = (TextView) findViewById(R.id.website_tv);
        // The bold font is created from the bundled asset on each bindViews call and applied to
        // the section headings, the question text, the show-more labels and the hologram button
        // label.
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/josefin-sans/JosefinSans-Bold.ttf");
        verifyByCategoryText.setTypeface(typeface);
        topVerifiedText.setTypeface(typeface);
        recentlyAddedText.setTypeface(typeface);
        spotFakeText.setTypeface(typeface);
        verifyQuestionText.setTypeface(typeface);
        showMoreCategoryText.setTypeface(typeface);
        showMoreTopText.setTypeface(typeface);
        showMoreRecentText.setTypeface(typeface);
        TextView hologramValidationTv = (TextView) findViewById(R.id.hologram_validation_tv);
        hologramValidationTv.setTypeface(typeface);
    }

    private void setVerifyQuestionText() {
        // Sets the text from resources again on every resume.
        verifyQuestionText.setText(getResources().getString(R.string.what_to_verify_text));
    }

    /**
     * Shows the banners in the pager and restarts auto-scroll.
     */
    private void showBanners(ArrayList<BannerResponse.ResultEntity> banners) {
        Log.v("TEST::", "show banner called and calling destroy");
        // Stops any running timer first. onResume reaches this method through loadBanners every
        // time, and without this step two timers could advance the same pager.
        stopBannerTimer();

        // Resets the counter so auto-scroll starts again from the first banner after each reload.
        currentBannerPage = 0;
        Log.v("TEST::", "destroy timer closed ");
        bannerViewPager = (CustomViewPager) findViewById(R.id.viewpager_for_home);
        int swipeViewHeight = bannerViewPager.getHeight();
        // A new adapter is built on each call, over the list passed in, which loadBanners supplies
        // as the banners field.
        BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(activity, banners);
        bannerViewPager.setAdapter(bannerPagerAdapter);
        final CirclePageIndicator pagerIndicator = (CirclePageIndicator) findViewById(R.id.circular_pager_indicator_home);
        pagerIndicator.setViewPager(bannerViewPager);
        final float density = activity.getResources().getDisplayMetrics().density;
        Log.v("TEST::", "density is " + density);
        // The dot radius scales with screen density, so a density of 2.0 gives a radius of 10
        // pixels.
        pagerIndicator.setRadius(5 * density);
        // The number of banners is the point where the runnable wraps back to the first page.
        bannerCount = banners.size();
        Log.v("TEST::", "banner size is " + bannerCount);
        bannerTimer = new Timer();
        // Timer runs its tasks on its own background thread. The task therefore only posts the
        // runnable to this Handler, created on the thread that calls showBanners, and the page
        // change runs there.
        final Handler handler = new Handler();
        bannerHandler = handler;
        // Captured as a local, so the runnable keeps using this pager even after onDestroyView
        // sets the static field to null.
        final CustomViewPager pager = bannerViewPager;
        bannerRunnable = new Runnable() {
            @Override
            public void run() {
                Log.v("TEST::", "current page is" + currentBannerPage);
                Log.v("TEST::", "num page is " + bannerCount);
                // With 3 banners, successive ticks select pages 0, 1 and 2. On the next tick the
                // counter equals 3 and wraps to 0. loadBanners calls this method only after
                // reading at least one row, so bannerCount is at least 1.
                if (currentBannerPage == bannerCount)
                    currentBannerPage = 0;

                // The post-increment passes the current page and leaves the counter pointing at
                // the next one. true asks for an animated scroll.
                pager.setCurrentItem(currentBannerPage++, true);
            }
        };
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread, so it only hands the work to the handler.
                handler.post(bannerRunnable);
            }
        };
        // The first tick comes after 2 seconds, then one every 2 seconds until stopBannerTimer or
        // onDestroy cancels the timer.
        bannerTimer.schedule(task, 2000, 2000);
        pagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Whenever onPageSelected reports a position, auto-advance continues from that page instead of
                // its own count.
                currentBannerPage = position;
                Log.v("TEST::", position + "");

            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public int getLayoutId() {
        // Layout resource for this screen.
        return R.layout.fragment_home_new;
    }

    @Override
    public void onPause() {
        // Auto-scroll starts again only because onResume calls loadBanners, which reaches
        // showBanners when the banner table has rows.
        super.onPause();
        // pause banner view pager timer
        stopBannerTimer();
    }

    @Override
    public void onResume() {
        // Each resume repeats the update check, rebuilds the video player and reloads every
        // section.
        super.onResume();
        checkAppUpdate();
        // Clears the double-tap guard once the user comes back from the share chooser, so the next
        // tap can share again.
        sharing = false;
        // Resetting the counters before the loads makes both grids return to their short form. For
        // example, the counter is 0, the load uses limit 8 and sets it to 1, then the first
        // show-more tap sees an odd value, uses limit 12 and sets it to 2.
        categoryToggleCount = 0;
        recentlyAddedToggleCount = 0;
        // Creates a new player fragment and starts the video request on every resume.
        setupVideoPlayer();
        loadCategories();
        loadRecentlyAdded();
        loadBanners();
        loadTopVerified();
        setVerifyQuestionText();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only this reference is dropped. The player fragment stays in video_layout until
        // setupVideoPlayer replaces it on the next resume.
        youTubeFragment = null;
        Log.v("onstop", "onstop");
    }

    @Override
    public void onInitializationFailure(com.google.android.youtube.player.YouTubePlayer.Provider provider, com.google.android.youtube.player.YouTubeInitializationResult initResult) {
        Log.v("", "");
    }

    @Override
    public void setupViews() {
        // Records this instance in the static field before any other setup.
        instance = HomeFragment.this;

        // All the SDK setup shares one try block. If one call throws, the exception is printed,
        // the handles assigned after it stay unset, and the rest of setupViews still runs.
        try {
            crashlytics = com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance();
            facebookLogger = com.facebook.appevents.AppEventsLogger.newLogger(getActivity());
            cleverTap = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(getActivity());
            firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            // Reports the home screen name to Firebase. The next lines report it to the tracker
            // and send a screen-view hit.
            firebaseAnalytics.setCurrentScreen(getActivity(), getResources().getString(R.string.analytics_home_title), getClass().getName());

            analyticsTracker = ((ApplicationController) getActivity().getApplication()).getTracker(ApplicationController.TrackerType.APP_TRACKER);
            analyticsTracker.setScreenName(getResources().getString(R.string.analytics_home_title));
            analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        getLayoutId();

        // A "query" string in the arguments opens SearchActivity at once, with that query passed
        // on under the same key.
        Bundle bundle = HomeFragment.this.getArguments();
        showProgressBar(false);
        // The inflater comes from the host activity, which is cast to BaseActivity.
        layoutInflater = ((BaseActivity) activity).getLayoutInflater();

        bindViews();

        if (searchProgressBar != null)
            searchProgressBar.setIndeterminateDrawable(new me.zhanghai.android.materialprogressbar.IndeterminateCircularProgressDrawable(activity));

        if (bundle != null && bundle.getString("query") != null)
        {
            Intent intent = new Intent(activity, SearchActivity.class);
            intent.putExtra("query", bundle.getString("query"));
            startActivity(intent);
        }

        // The hologram button sets mode 1, so a successful startScan opens the validation screen.
        hologramValidationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanMode = 1;
                startScan();
            }
        });

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens search with no query, unlike the "query" argument path above.
                Intent intent = new Intent(activity, SearchActivity.class);
                startActivity(intent);
            }
        });


        showMoreCategoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap reloads the grid. Because loadCategories flips its counter, taps
                // alternate between 12 and 8 rows.
                loadCategories();

            }
        });

        showMoreRecentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alternates between 12 and 4 recent brands in the same way.
                loadRecentlyAdded();
            }
        });

        showMoreTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the product list with an empty string under "showMoreTopVerified". add
                // plus addToBackStack keeps home underneath, so Back returns to it.
                androidx.fragment.app.Fragment productListFragment = new ProductListFragment();
                androidx.fragment.app.FragmentTransaction transaction = ((HomeActivity) getContext()).getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                Bundle args = new Bundle();
                args.putString("showMoreTopVerified", "");
                productListFragment.setArguments(args);
                transaction.add(R.id.container, productListFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        barcodeScanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The barcode icon sets mode 2, which leads startScan to the direct scan screen
                // and its analytics event.
                scanMode = 2;
                crashlytics.log("barcode scan from home clicked");
                startScan();
            }
        });

        shareVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignores taps while a share is already in progress.
                if (!sharing) {
                    try {
                        // The share link is the link prefix followed by the video id. The message
                        // is part1, a space, the link, two spaces, then part2.
                        shareText = getString(R.string.share_video_link) + videoUrl;
                        Log.v("video url ", shareText);
                        // The flag is set before the chooser starts, so a quick second tap does
                        // nothing. The catch clears it again if anything here throws.
                        sharing = true;
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_video));
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share_video_msg_part1) + " " + shareText + "  " + getString(R.string.share_video_msg_part2));
                        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.invite_title)));
                        Bundle params = new Bundle();
                        params.putString("item_name", getString(R.string.analytics_event_video_share));
                        params.putString("video_url", shareText);
                        // The same event name goes to Firebase, CleverTap and the Facebook logger.
                        // Firebase and Facebook receive the Bundle, CleverTap receives a map.
                        firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_video_share), params);
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("video_url", shareText);
                        cleverTap.event.push(getResources().getString(R.string.analytics_event_video_share), map);
                        facebookLogger.logEvent(getResources().getString(R.string.analytics_event_video_share), params);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        sharing = false;
                    }
                }
            }
        });


        // position indexes the categories list that the adapter was built over.
        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Categories with isAvailable equal to 1 open their product list. Any other value
                // offers the add-product dialog for that category instead.
                if (categories.get(position).getIsAvailable() == 1) {
                    int categoryId = categories.get(position).getCategoryId();

                    // sending cat click event
                    Bundle bundle = new Bundle();
                    bundle.putString("item_name", getString(R.string.analytics_event_click_category_home));
                    bundle.putString("category_id", Integer.toString(categoryId));
                    // Positions are logged 1-based, so the first cell is reported as "1".
                    bundle.putString("position", Integer.toString(position + 1));

                    firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_click_category_home), bundle);
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("category_id", Integer.toString(categoryId));
                    map.put("position", Integer.toString(position + 1));
                    cleverTap.event.push(getResources().getString(R.string.analytics_event_click_category_home), map);
                    facebookLogger.logEvent(getResources().getString(R.string.analytics_event_click_category_home), bundle);
                    // sending cat click ends

                    androidx.fragment.app.Fragment productListFragment = new ProductListFragment();
                    // Added rather than replaced and put on the back stack, so Back returns to
                    // home with its state.
                    androidx.fragment.app.FragmentTransaction ft = ((HomeActivity) getContext()).getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                    Bundle args = new Bundle();
                    // The category id is passed as a string, along with the name shown by the list
                    // screen.
                    args.putString("showCategoryItems", Integer.toString(categoryId));
                    args.putString("categoryName", categories.get(position).getCategoryName());
                    productListFragment.setArguments(args);
                    ft.add(R.id.container, productListFragment);
                    ft.addToBackStack(null);
                    ft.commit();
                } else {
                    String categoryName = categories.get(position).getCategoryName();
                    showAddProductDialog(categoryName);
                }
            }
        });

        recentlyAddedGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes recentlyAddedBrands, the list backing this grid's adapter.
                int brandId = recentlyAddedBrands.get(position).getBrandId();
                Bundle bundle = new Bundle();

                bundle.putString("item_name", getString(R.string.analytics_event_recent_brand));
                bundle.putString("brand_id", Integer.toString(brandId));
                firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_recent_brand), bundle);
                HashMap<String, Object> map = new HashMap<>();
                map.put("brand_id", Integer.toString(brandId));
                cleverTap.event.push(getResources().getString(R.string.analytics_event_recent_brand), map);
                facebookLogger.logEvent(getResources().getString(R.string.analytics_event_click_category_home), bundle);

                // Opens the product list filtered to the brand, passing the brand id as a string
                // and the brand name. Like the category flow, it uses add plus addToBackStack.
                androidx.fragment.app.Fragment productListFragment = new ProductListFragment();
                androidx.fragment.app.FragmentTransaction ft = ((HomeActivity) getContext()).getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                Bundle args = new Bundle();
                args.putString("showBrandItems", Integer.toString(brandId));
                args.putString("brandName", recentlyAddedBrands.get(position).getBrandName());
                productListFragment.setArguments(args);
                ft.add(R.id.container, productListFragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });


        topVerifiedGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes topVerifiedProducts, the list backing this grid's adapter.
                int productId = topVerifiedProducts.get(position).getProductId();

                Bundle bundle = new Bundle();
                bundle.putString("item_name", getString(R.string.analytics_event_popular_products));
                bundle.putString("product_id", Integer.toString(productId));
                firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_popular_products), bundle);
                HashMap<String, Object> map = new HashMap<>();
                map.put("product_id", Integer.toString(productId));
                cleverTap.event.push(getResources().getString(R.string.analytics_event_popular_products), map);
                facebookLogger.logEvent(getResources().getString(R.string.analytics_event_popular_products), bundle);


                // The product id is passed as a string under extra_string_name_key, and the brand
                // name under its own key.
                Intent intent = new Intent(activity, ProductDetailActivity.class);
                intent.putExtra("extra_string_name_key", Integer.toString(productId));
                intent.putExtra("extra_string_brand_name_key", topVerifiedProducts.get(position).getBrandName());
                // Records the brand name as the last screen in the application controller before
                // leaving.
                ApplicationController.getInstance().setLastScreen(topVerifiedProducts.get(position).getBrandName());

                startActivity(intent);
                // Called right after startActivity so the slide animation applies to this
                // transition.
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });


        websiteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the website address from the string resources in whatever app handles
                // ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.website_url)));
                startActivity(intent);
            }
        });

        // Initial load from the provider. onResume also loads these lists, after resetting the toggles.
        loadCategories();
        loadBanners();
        loadTopVerified();
        loadRecentlyAdded();

        // The offline snackbar here only informs the user. Its OK action has no listener attached.
        if (!AppUtils.isNetworkConnected(activity))
            snackbar = SnackbarHelper.make(findViewById(R.id.home_frag_parent),
                    getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.ok_caps)).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the static reference to the pager so the class no longer holds a view from the
        // destroyed layout.
        bannerViewPager = null;

    }

    @Override
    public void onInitializationSuccess(com.google.android.youtube.player.YouTubePlayer.Provider provider, com.google.android.youtube.player.YouTubePlayer player, boolean wasRestored) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 triggers another startScan whatever the result code, so GPS is checked
        // again. If it is still off, the dialog appears again.
        if (requestCode == 4)
            startScan();
    }

    /**
     * The order matters. removeCallbacks needs the same runnable object, so pending posts are
     * removed before that reference is dropped, and then the timer is cancelled so no new posts
     * arrive. Each step is null-checked, so a repeat call does nothing.
     */
    public void stopBannerTimer() {
        if (bannerHandler != null) {
            Log.v("TEST::", "myHandler not null");
            bannerHandler.removeCallbacks(bannerRunnable);
            bannerHandler = null;
        }
        if (bannerRunnable != null) {
            bannerRunnable = null;
        }
        if (bannerTimer != null) {
            Log.v("TEST::", "swipe timer not null");

            bannerTimer.cancel();
            bannerTimer = null;
        }

    }

    /**
     * Checks the requirements in order: camera permission, then fine location permission, then
     * GPS. Each call acts on only the first unmet requirement and returns without starting a scan.
     * A scan screen opens only when all three are met.
     */
    public void startScan() {

        // GPS state is read up front, even when a permission branch runs instead.
        boolean isGpsEnabled = isGpsEnabled();
        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {

            // Request code 101 is for the camera permission. The request goes through the host
            // activity.
            androidx.core.app.ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CAMERA},
                    101);

        } else if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Request code 102 is for the fine location permission.
            androidx.core.app.ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    102);
        } else if (!isGpsEnabled) {
            // With GPS off, connectivity decides what the user sees: the settings dialog when
            // online, a snackbar when offline.
            if (AppUtils.isNetworkConnected(getActivity())) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getResources().getString(R.string.allow_location_access));
                builder.setPositiveButton(getResources().getString(R.string.ok_caps), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Request code 4 brings control back through onActivityResult, which calls startScan
                        // again.
                        startActivityForResult(intent, 4);
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getActivity(), getString(R.string.gps_permission_required), Toast.LENGTH_SHORT).show();

                    }
                });
                // The dialog cannot be dismissed without choosing OK or Cancel. Cancel only shows
                // a toast.
                builder.setCancelable(false);
                builder.show();
            } else {
                // With GPS off and no network, only this snackbar appears and no scan starts.
                snackbar = SnackbarHelper.make(findViewById(R.id.home_frag_parent),
                        getString(R.string.no_internet_connection))
                        .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                        .setActionText(getString(R.string.retry)).show();
            }

        } else {
            Intent intent = null;
            // Mode 1 opens the validation screen with no analytics. Any other mode logs the
            // scan-icon event to all three services, then opens the direct scan screen.
            if (scanMode == 1)
                intent = new Intent(activity, ValidateFromHomeActivity.class);
            else
            {
                Bundle params = new Bundle();
                params.putString("item_name", getString(R.string.analytics_event_scan_icon_clicked));
                firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_scan_icon_clicked), params);
                cleverTap.event.push(getResources().getString(R.string.analytics_event_scan_icon_clicked));
                facebookLogger.logEvent(getResources().getString(R.string.analytics_event_scan_icon_clicked));
                intent = new Intent(activity, DirectScanActivity.class);
            }
            startActivity(intent);
        }
    }

    public void loadBanners() {

        // Reads every column of the banner table, ordered by sequence.
        Cursor cursor = activity.getContentResolver().query(DataContract.BANNER_IMAGES_URI, null, null, null, "sequence");
        // When rows exist, the section is shown, the list is refilled and showBanners restarts
        // auto-scroll. When the table is empty or the cursor is null, the section is hidden and
        // auto-scroll stays stopped.
        if (cursor != null && cursor.moveToFirst()) {

            findViewById(R.id.banner_layout).setVisibility(View.VISIBLE);
            banners.clear();
            do {

                BannerResponse.ResultEntity banner = new BannerResponse.ResultEntity();
                banner.setBannerId(cursor.getInt(cursor.getColumnIndex("banner_id")));
                banner.setBannerText(cursor.getString(cursor.getColumnIndex("banner_text")));
                banner.setBannerImagePath(cursor.getString(cursor.getColumnIndex("banner_image_path")));
                banner.setSequence(cursor.getInt(cursor.getColumnIndex("sequence")));
                banner.setForwardLink(cursor.getString(cursor.getColumnIndex("forward_to_link")));
                banners.add(banner);
            } while (cursor.moveToNext());
            cursor.close();
            Log.v("TEST::", "call showbanner");
            showBanners(banners);
        } else {
            if (cursor != null)
                cursor.close();
            findViewById(R.id.banner_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Runs two queries. The first counts every category row. The second fetches 8 or 12 rows,
     * depending on the parity of the toggle counter.
     */
    public void loadCategories() {

        int count = 0;
        Cursor cursor = activity.getContentResolver().query(DataContract.CATEGORIES_URI, null, null, null, "sequence asc");
        // ends at row count + 1, as the first pass runs before the first row
        do {
            ++count;
        } while (cursor.moveToNext());
        cursor.close();
        // count is the row count plus 1, so a value above 1 means at least one category. With no
        // rows, count is 1 and the whole section is hidden.
        if (count > 1) {
            findViewById(R.id.category_layout).setVisibility(View.VISIBLE);


            // The row limit travels inside the sort-order argument as a limit clause after the
            // ordering.
            if (categoryToggleCount % 2 == 0) {
                cursor = activity.getContentResolver().query(DataContract.CATEGORIES_URI, null, null, null, "sequence asc limit 8");
                showMoreCategoryText.setText(activity.getString(R.string.show_more));
                showMoreCategoryArrow.setImageResource(R.drawable.ic_dropdown_bpri);
            } else {
                cursor = activity.getContentResolver().query(DataContract.CATEGORIES_URI, null, null, null, "sequence asc limit 12");
                showMoreCategoryText.setText(activity.getString(R.string.show_less));
                showMoreCategoryArrow.setImageResource(R.drawable.ic_dropup_bpri);
            }

            // count - 1 is the real row count. With 10 rows, 10 > 8 and the toggle is shown. With
            // 8 rows it is set INVISIBLE, which keeps its space in the layout.
            if (count - 1 > 8)
                showMoreCategoryLayout.setVisibility(View.VISIBLE);
            else
                showMoreCategoryLayout.setVisibility(View.INVISIBLE);

            // Incremented after the choice, so the next call takes the other branch.
            ++categoryToggleCount;

            // If the limited query returns nothing, categories keeps its previous contents and the
            // adapter is still refreshed below.
            if (cursor != null && cursor.moveToFirst()) {

                categories.clear();

                do {
                    CategoryResponse.ResultEntity category = new CategoryResponse.ResultEntity();
                    category.setCategoryId(cursor.getInt(cursor.getColumnIndex("cat_id")));
                    category.setCategoryName(cursor.getString(cursor.getColumnIndex("cat_name")));
                    category.setCategoryIconPath(cursor.getString(cursor.getColumnIndex("cat_icon_path")));
                    category.setSequence(cursor.getInt(cursor.getColumnIndex("sequence")));
                    category.setIsAvailable(cursor.getInt(cursor.getColumnIndex("isAvailable")));
                    categories.add(category);
                } while (cursor.moveToNext());
                cursor.close();
            } else if (cursor != null)
                cursor.close();

            // Prints every field of each loaded category to standard output.
            for (int i = 0; i < categories.size(); i++) {

                CategoryResponse.ResultEntity category = categories.get(i);
                System.out.println("" + category.getCategoryId());
                System.out.println(category.getCategoryName());
                System.out.println("" + category.getCategoryIconPath());
                System.out.println("" + category.getSequence());
                System.out.println("" + category.getIsAvailable());
            }
            // The adapter is built over the categories list on the first load and only told to
            // refresh after that.
            if (categoryAdapter == null) {
                categoryAdapter = new CategoryAdapter(activity, categories);
                categoryGrid.setAdapter(categoryAdapter);
            } else
                categoryAdapter.notifyDataSetChanged();
        } else
            findViewById(R.id.category_layout).setVisibility(View.GONE);

    }

    /**
     * Same two-query pattern as loadCategories, with limits of 4 and 12, over the recently added
     * table.
     */
    public void loadRecentlyAdded() {

        int count = 0;
        Cursor cursor = activity.getContentResolver().query(DataContract.RECENTLY_ADDED_URI, null, null, null, "sequence asc");
        // ends at row count + 1, as the first pass runs before the first row
        do {
            ++count;
        } while (cursor.moveToNext());
        cursor.close();

        View recentLayout = findViewById(R.id.recently_added_layout);
        if (count > 1) {
            recentLayout.setVisibility(View.VISIBLE);

            if (recentlyAddedToggleCount % 2 == 0) {
                cursor = activity.getContentResolver().query(DataContract.RECENTLY_ADDED_URI, null, null, null, "sequence asc limit 4");
                showMoreRecentText.setText(activity.getString(R.string.show_more));
                showMoreRecentArrow.setImageResource(R.drawable.ic_dropdown_bpri);

            } else {
                cursor = activity.getContentResolver().query(DataContract.RECENTLY_ADDED_URI, null, null, null, "sequence asc limit 12");
                showMoreRecentText.setText(activity.getString(R.string.show_less));
                showMoreRecentArrow.setImageResource(R.drawable.ic_dropup_bpri);
            }

            // With 5 brands, count is 6, and 5 > 4 shows the toggle. With 4 or fewer brands it is
            // set INVISIBLE.
            if (count - 1 > 4)
                showMoreRecentLayout.setVisibility(View.VISIBLE);
            else
                showMoreRecentLayout.setVisibility(View.INVISIBLE);

            // Incremented after the choice, so the next call takes the other branch.
            ++recentlyAddedToggleCount;

            if (cursor != null && cursor.moveToFirst()) {
                recentlyAddedBrands.clear();

                do {
                    RecentlyAddedResponse.ResultEntity recent = new RecentlyAddedResponse.ResultEntity();
                    recent.setBrandId(cursor.getInt(cursor.getColumnIndex("brand_id")));
                    recent.setBrandName(cursor.getString(cursor.getColumnIndex("brand_name")));
                    recent.setBrandImagePath(cursor.getString(cursor.getColumnIndex("brand_image_path")));
                    Log.v("brand name", recent.getBrandName());
                    Log.v("brand image path", recent.getBrandImagePath());
                    recentlyAddedBrands.add(recent);
                } while (cursor.moveToNext());
                cursor.close();
            } else if (cursor != null)
                cursor.close();

            if (recentlyAddedAdapter == null) {
                recentlyAddedAdapter = new RecentlyAddedAdapter(activity, recentlyAddedBrands);
                recentlyAddedGrid.setAdapter(recentlyAddedAdapter);
            } else
                recentlyAddedAdapter.notifyDataSetChanged();
        } else
            recentLayout.setVisibility(View.GONE);

    }

    /**
     * Loads every top-verified row with no limit and no toggle. The grid receives all of them, and
     * the show-more link opens the full list screen instead.
     */
    public void loadTopVerified() {

        Cursor cursor = activity.getContentResolver().query(DataContract.TOP_VERIFIED_URI, null, null, null, "sequence asc");
        View topVerified = findViewById(R.id.top_verified_layout);
        // An empty table or a null cursor hides the section and leaves the list and adapter as
        // they were.
        if (cursor != null && cursor.moveToFirst()) {

            topVerified.setVisibility(View.VISIBLE);
            topVerifiedProducts.clear();

            do {
                TopVerifiedResponse.ResultEntity topVerified_ = new TopVerifiedResponse.ResultEntity();
                topVerified_.setProductId(cursor.getInt(cursor.getColumnIndex("product_id")));
                topVerified_.setProductName(cursor.getString(cursor.getColumnIndex("product_name")));
                topVerified_.setBrandId(cursor.getInt(cursor.getColumnIndex("brand_id")));
                topVerified_.setBrandName(cursor.getString(cursor.getColumnIndex("brand_name")));
                topVerified_.setImagePath(cursor.getString(cursor.getColumnIndex("image_path")));
                topVerified_.setModelNo(cursor.getString(cursor.getColumnIndex("model_number")));
                topVerified_.setThumbnailPath(cursor.getString(cursor.getColumnIndex("thumbnail")));
                Log.v("id ", "" + topVerified_.getProductId());
                Log.v("name", topVerified_.getProductName());
                topVerifiedProducts.add(topVerified_);
            } while (cursor.moveToNext());
            cursor.close();
            // The link appears only for more than 4 products. With exactly 4 it is set INVISIBLE.
            if (topVerifiedProducts.size() > 4)
                showMoreTopLayout.setVisibility(View.VISIBLE);
            else
                showMoreTopLayout.setVisibility(View.INVISIBLE);

            // The adapter is built over topVerifiedProducts on the first load and refreshed after
            // that.
            if (topVerifiedAdapter == null) {
                topVerifiedAdapter = new TopVerifiedGridAdapter(activity, topVerifiedProducts);
                topVerifiedGrid.setAdapter(topVerifiedAdapter);

            } else
                topVerifiedAdapter.notifyDataSetChanged();
        } else {
            if (cursor != null)
                cursor.close();
            topVerified.setVisibility(View.GONE);
        }
    }


    /**
     * Creates a new player fragment, puts it in video_layout and then requests the video id.
     * replace swaps out the fragment from the previous resume instead of stacking another one.
     */
    public void setupVideoPlayer() {

        youTubeFragment = new com.google.android.youtube.player.YouTubePlayerSupportFragment();
        androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();

        transaction.replace(R.id.video_layout, youTubeFragment);
        // commit is asynchronous, but the fragment reference is already set, so the video reply
        // can initialize it whenever it arrives.
        transaction.commit();
        loadVideoUrl();
    }


    @Override
    public void onDestroy() {

        // Cancels pending banner posts and the timer before super.onDestroy, so no later tick reaches the
        // pager.
        if (bannerHandler != null)
            bannerHandler.removeCallbacks(bannerRunnable);
        if (bannerRunnable != null)
            bannerRunnable = null;

        if (bannerTimer != null) {

            bannerTimer.cancel();
            bannerTimer = null;
        }

        // The same teardown as stopBannerTimer runs first, except that bannerHandler itself is not
        // set to null.
        super.onDestroy();
    }

    /**
     * Shows a dialog with no title that offers to suggest a product. The message comes from a
     * fixed resource, and categoryName is only passed to AddProductActivity under "cat_name".
     */
    public void showAddProductDialog(final String categoryName) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_product_dialog);
        TextView dialogTV = dialog.findViewById(R.id.text);
        dialogTV.setText(getString(R.string.suggest_prod_in_cat));
        TextView dialogTextViewOK = dialog.findViewById(R.id.dialogTextViewOK);
        TextView dialogTextViewNO = dialog.findViewById(R.id.dialogTextViewCancel);
        dialogTextViewOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AddProductActivity.class);
                intent.putExtra("cat_name", categoryName);
                startActivity(intent);
                // Dismissed after the add-product screen is started. The cancel button below only
                // dismisses.
                dialog.dismiss();
            }
        });
        dialogTextViewNO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
