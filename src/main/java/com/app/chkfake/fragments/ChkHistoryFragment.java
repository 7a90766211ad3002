package com.app.chkfake.fragments;

import android.util.Log;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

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

import org.json.JSONObject;

/**
 * Verification history shown in three tabs, all built from one ChkHistoryResponse that is loaded
 * when the views are set up.
 */
public class ChkHistoryFragment extends BaseFragment implements
        TabLayout.c_2, ViewPager.j_2 {


    public ViewPager viewPager;
    private static final String TAG = ChkHistoryFragment.class.getSimpleName();
    private TabLayout tabLayout;


    private ChkHistoryPagerAdapter pagerAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_chk_history;
    }

    ChkHistoryResponse historyResponse;

    FirebaseAnalytics firebaseAnalytics;
    com.google.android.gms.analytics.k_2 tracker;

    private void loadHistory() {
        if (AppUtils.isNetworkConnected(activity)) {
            try {
                showProgressDialog(true);
                JSONObject params = new JSONObject();
                String userID = AppUtils.getPreferenceString(activity, "user_id");
                String countryId = AppUtils.getPreferenceString(activity, "prefs_region_country_id");
                // Every parameter travels in the query string, with type=all, so no body is sent.
                String url = String.format("/wsapi/users/verification/history?user_id=%s&token=%s&country_id=%s&type=all",
                        userID,
                        AppUtils.getPreferenceString(t(), "token"),
                        countryId);
                ApiService<ChkHistoryResponse> service = new ApiService<>();
                c.a.a.n.b_2<ChkHistoryResponse> productListener = createHistoryListener();
                c.a.a.n.a_2 productErrorListener = createErrorListener();
                service.sendRequest(ChkHistoryResponse.class, 0, null, null,
                        productListener, productErrorListener , TAG, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The retry action simply runs the whole load again.
            snackbar = SnackbarHelper.make(findViewById(R.id.tab_layout),
                    W(R.string.no_internet_connection))
                    .setColor(Q().getColor(R.color.app_color_primary))
                    .setActionText(W(R.string.retry))
                    .setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadHistory();
                        }
                    }).show();
        }
    }

    /**
     * A null response only hides the progress dialog and leaves the tabs untouched. Otherwise the
     * response is stored before the tabs are built from it.
     */
    private c.a.a.n.b_2<ChkHistoryResponse> createHistoryListener() {
        return new c.a.a.n.b_2<ChkHistoryResponse>() {
            @Override
            public void a(ChkHistoryResponse response) {
                showProgressDialog(false);
                if (response != null) {
                    Log.v("response::", response.toString());
                    historyResponse = response;
                    setupTabs();
                }

            }
        };
    }

    /**
     * Analytics errors are caught so that they never stop the screen from loading.
     */
    private void initAnalytics() {
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(t());
            firebaseAnalytics.setCurrentScreen(t(),
                    Q().getString(R.string.analytics_product_history_title),
                    getClass().getName());
            ApplicationController application  = (ApplicationController) t().getApplication();
            tracker = application.getTracker(ApplicationController.TrackerType.APP_TRACKER);
            tracker.N0(Q().getString(R.string.analytics_product_history_title));
            tracker.J0(new com.google.android.gms.analytics.e_2().a());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setupViews() {
        // The views must be looked up before loadHistory(), because its listener builds tabs on
        // tabLayout and viewPager.
        initAnalytics();
        showProgressBar(false);
        findViews();
        loadHistory();
    }



    private void findViews() {
        viewPager = (ViewPager) findViewById(
                R.id.viewpager);
        tabLayout = (TabLayout) findViewById(
                R.id.tab_layout);

    }

    private void setupTabs() {
        int totalTabs = 3;
        for (int i = 0; i < totalTabs; i++) {
            tabLayout.c(tabLayout.w());
        }

        /**
         * Set the gravity of the tabs
         */
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The adapter is created only once, with the first response and the current tab count.
        // Later loads call j() on the existing adapter.
        if (pagerAdapter == null) {
            pagerAdapter = new ChkHistoryPagerAdapter
                    (J(),
                            tabLayout.getTabCount(), t(), historyResponse);

            //Set the viewpager Adapter
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.j();
        }

        /**
         * Adding onTabSelectedListener to swipe views
         */
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.b(this);

        viewPager.c(this);
    }

    @Override
    public void A(TabLayout.f_2 tab) {


    }

    @Override
    public void F(TabLayout.f_2 tab) {
        // Selecting a tab moves the pager to the same position.
        viewPager.setCurrentItem(tab.e());
    }

    @Override
    public void q(TabLayout.f_2 tab) {
    }

    @Override
    public void d(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void k(int state) {

    }

    @Override
    public void o(int position) {
        // Every ChkHistoryFragment2 held by J() is told to refresh whenever this callback fires,
        // so all tabs reflect removals.
        for (b.l.a.d_2 fragment3 : J().g()) {
            if (fragment3 instanceof ChkHistoryFragment2) {
                ((ChkHistoryFragment2) fragment3).notifyHistoryChanged();
            }
        }
    }

    /**
     * Removes the first entry with the given id from the all, report-later and reported lists,
     * editing them in place. Null or empty lists are skipped. Requires a loaded historyResponse
     * and always returns true.
     */
    public boolean removeVerification(int verificationId) {
        ArrayList<ChkHistoryResponse.ResultEntity> allArray = new ArrayList<>();
        ArrayList<ChkHistoryResponse.ResultEntity> reportedLaterArray = new ArrayList<>();
        ArrayList<ChkHistoryResponse.ResultEntity> reportedArray = new ArrayList<>();
        allArray = historyResponse.getAllArray();
        reportedLaterArray = historyResponse.getReportLaterArray();
        reportedArray = historyResponse.getReportedArray();
        if (allArray != null && allArray.size() > 0) {
            for (int i = 0; i < allArray.size(); i++) {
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
