/*
 * A verification-history screen with tabs. setupViews reports a screen view to Firebase Analytics
 * and Google Analytics, finds the ViewPager and TabLayout, and then loadHistory GETs the history
 * for the stored user, token and region country. The response is kept in historyResponse, which
 * the pager adapter and removeVerification share; setupTabs then builds or refreshes the adapter
 * and links the tabs to the pager. Tapping a tab moves the pager, and each page change asks every
 * ChkHistoryPageFragment to refresh. removeVerification deletes an entry by id from the response's
 * lists in place.
 */
package com.app.chkfake.fragments;

import android.util.Log;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.app.chkfake.ApplicationController;
import com.app.chkfake.adapters.ChkHistoryPagerAdapter;
import com.app.chkfake.beans.historybean.ChkHistoryResponse;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.SnackbarHelper;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.traceology.delarue.R;

import java.util.ArrayList;


public class ChkHistoryFragment extends BaseFragment implements
        TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {


    public ViewPager viewPager;
    private static final String TAG = ChkHistoryFragment.class.getSimpleName();
    private TabLayout tabLayout;


    private ChkHistoryPagerAdapter pagerAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_chk_history;
    }

    /**
     * The latest server response. It stays null until the first load succeeds, and
     * removeVerification reads it without a null check, so it must not be called before then.
     */
    ChkHistoryResponse historyResponse;

    FirebaseAnalytics firebaseAnalytics;
    com.google.android.gms.analytics.Tracker tracker;

    /**
     * Without a connection, this shows a snackbar whose Retry action calls this method again.
     */
    private void loadHistory() {
        if (AppUtils.isNetworkConnected(activity)) {
            try {
                showProgressDialog(true);
                String userID = AppUtils.getPreferenceString(activity, "user_id");
                String countryId = AppUtils.getPreferenceString(activity, "prefs_region_country_id");
                // type=all is fixed, so a single response feeds every tab through the adapter.
                String url = String.format("/wsapi/users/verification/history?user_id=%s&token=%s&country_id=%s&type=all",
                        userID,
                        AppUtils.getPreferenceString(getActivity(), "token"),
                        countryId);
                ApiService<ChkHistoryResponse> service = new ApiService<>();
                com.android.volley.Response.Listener<ChkHistoryResponse> productListener = createHistoryListener();
                com.android.volley.Response.ErrorListener productErrorListener = createErrorListener();
                service.sendRequest(ChkHistoryResponse.class, Request.Method.GET, null, null,
                        productListener, productErrorListener , TAG, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            snackbar = SnackbarHelper.make(findViewById(R.id.tab_layout),
                    getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry))
                    .setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadHistory();
                        }
                    }).show();
        }
    }

    private com.android.volley.Response.Listener<ChkHistoryResponse> createHistoryListener() {
        return new com.android.volley.Response.Listener<ChkHistoryResponse>() {
            @Override
            public void onResponse(ChkHistoryResponse response) {
                showProgressDialog(false);
                if (response != null) {
                    Log.v("response::", response.toString());
                    // The response is stored before setupTabs runs, so the adapter is built from
                    // it.
                    historyResponse = response;
                    setupTabs();
                }

            }
        };
    }

    private void initAnalytics() {
        // Any failure in the analytics calls is printed and ignored, and setupViews goes on to
        // load the history.
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            firebaseAnalytics.setCurrentScreen(getActivity(),
                    getResources().getString(R.string.analytics_product_history_title),
                    getClass().getName());
            ApplicationController application  = (ApplicationController) getActivity().getApplication();
            tracker = application.getTracker(ApplicationController.TrackerType.APP_TRACKER);
            tracker.setScreenName(getResources().getString(R.string.analytics_product_history_title));
            tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setupViews() {
        initAnalytics();
        // This screen shows loading through the dialog, so the inline progress bar is hidden.
        showProgressBar(false);
        findViews();
        // findViews must run before loadHistory, because the response listener's setupTabs uses
        // viewPager and tabLayout.
        loadHistory();
    }



    private void findViews() {
        viewPager = (ViewPager) findViewById(
                R.id.viewpager);
        tabLayout = (TabLayout) findViewById(
                R.id.tab_layout);

    }

    private void setupTabs() {
        // Three tabs are added on each call, and the adapter receives the current tab count when
        // it is first created.
        int totalTabs = 3;
        for (int i = 0; i < totalTabs; i++) {
            tabLayout.addTab(tabLayout.newTab());
        }

        /**
         * Set the gravity of the tabs
         */
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The adapter is created only once, with the first response and the current tab count.
        // Later loads call notifyDataSetChanged() on the existing adapter.
        if (pagerAdapter == null) {
            pagerAdapter = new ChkHistoryPagerAdapter
                    (getFragmentManager(),
                            tabLayout.getTabCount(), getActivity(), historyResponse);

            //Set the viewpager Adapter
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }

        /**
         * Adding onTabSelectedListener to swipe views
         */
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);

        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {


    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Keeps the pager in step with taps on the tab strip.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // Every ChkHistoryPageFragment held by getFragmentManager() is told to refresh whenever this callback fires,
        // so all tabs reflect removals.
        for (androidx.fragment.app.Fragment fragment : getFragmentManager().getFragments()) {
            if (fragment instanceof ChkHistoryPageFragment) {
                ((ChkHistoryPageFragment) fragment).notifyHistoryChanged();
            }
        }
    }

    /**
     * Removes at most one entry with the given id from each of the all, report-later and reported
     * lists, skipping any list that is null or empty. The lists are edited in place on the shared
     * historyResponse, and the method returns true whether or not a match was found.
     */
    public boolean removeVerification(int verificationId) {
        ArrayList<ChkHistoryResponse.ResultEntity> allArray = historyResponse.getAllArray();
        ArrayList<ChkHistoryResponse.ResultEntity> reportedLaterArray = historyResponse.getReportLaterArray();
        ArrayList<ChkHistoryResponse.ResultEntity> reportedArray = historyResponse.getReportedArray();
        if (allArray != null && allArray.size() > 0) {
            for (int i = 0; i < allArray.size(); i++) {
                // The loop stops at the first match: if id 7 sits at index 2 of allArray, that
                // element is removed and any later id-7 entry stays.
                if (allArray.get(i).getVerificationId() == verificationId) {
                    allArray.remove(i);
                    break;
                }
            }
        }

        if (reportedLaterArray != null && reportedLaterArray.size() > 0) {
            for (int i = 0; i < reportedLaterArray.size(); i++) {
                if (reportedLaterArray.get(i).getVerificationId() == verificationId) {
                    reportedLaterArray.remove(i);
                    break;
                }
            }
        }

        if (reportedArray != null && reportedArray.size() > 0) {
            for (int i = 0; i < reportedArray.size(); i++) {
                if (reportedArray.get(i).getVerificationId() == verificationId) {
                    reportedArray.remove(i);
                    break;
                }
            }
        }

        historyResponse.setAllArray(allArray);
        historyResponse.setReportedArray(reportedLaterArray);
        historyResponse.setReportedArray(reportedArray);
        return true;
    }

}
