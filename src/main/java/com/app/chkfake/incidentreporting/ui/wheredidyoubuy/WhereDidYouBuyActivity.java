/*
 * Lets the user describe where a product was bought through three pager tabs labelled store,
 * online and others, and posts the result as the purchase information of the current report.
 * onCreate builds the header, reads the starting tab from the intent extra "data" for the pager
 * adapter, creates the tabs, then moves to the page given by the saved CheckInData status.
 * submitPurchaseReport reads that shared CheckInData and builds a JSON body whose fields depend on
 * its status. It closes the screen with RESULT_OK once the reply's success is 200. It runs when a
 * result with request code 123 and RESULT_OK comes back, and again from the offline retry.
 */
package com.app.chkfake.incidentreporting.ui.wheredidyoubuy;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.activity.BaseActivity;
import com.app.chkfake.adapters.PurchaseFlowPagerAdapter;
import com.app.chkfake.beans.productpurchasebean.ProductPurchaseInfoResponse;
import com.app.chkfake.incidentreporting.common.Validatable;
import com.app.chkfake.incidentreporting.ui.sharepurchagedetails.model.IncidentDetails;
import com.app.chkfake.model.CheckInData;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.SnackbarHelper;
import com.google.android.material.tabs.TabLayout;
import com.traceology.delarue.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WhereDidYouBuyActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {
    private static final String TAG = WhereDidYouBuyActivity.class.getSimpleName();
    public ViewPager viewPager;

    private TabLayout tabLayout;
    private ImageView drawerToggle;
    private TextView headerTitle;
    private PurchaseFlowPagerAdapter pagerAdapter;
    /**
     * Icons are listed by tab index, and setupTabs reads the first three.
     */
    private int[] tabIcons = {
            R.drawable.ic_ir_storelocation_white,
            R.drawable.ic_ir_online,
            R.drawable.ic_ir_other,
            R.drawable.ic_ir_abouttobuy
    };
    /**
     * Starting tab taken from the intent extra; it stays 0 when the extra is absent and is only
     * handed to the pager adapter.
     */
    private int initialTab;

    /**
     * The CheckInData status doubles as the page index, with 0 for store, 1 for online and 2 for
     * others, matching the tab labels and the branches of submitPurchaseReport; it needs the
     * adapter set, so it runs last in onCreate.
     */
    private void selectInitialTab() {
        CheckInData checkInData = ApplicationController.getInstance().getSelectedCheckIn();
        if (checkInData == null)
            return;

        int position = checkInData.getCheckInStatus();
        viewPager.setCurrentItem(position);
    }

    /**
     * Reply handler for the purchase post: only success 200 closes the screen with RESULT_OK,
     * while 204 and every other value just hide progress and leave the user on the tabs.
     */
    private Response.Listener<ProductPurchaseInfoResponse> createPurchaseListener() {
        return new Response.Listener<ProductPurchaseInfoResponse>() {
            @Override
            public void onResponse(ProductPurchaseInfoResponse response) {
                showProgress(false);
                if (response != null) {
                    if (response.getSuccess() == HttpURLConnection.HTTP_OK) {
                        setResult(RESULT_OK);
                        finish();
                    } else if (response.getSuccess() == 204) {

                    } else {
                    }
                } else {
                    snackbar = SnackbarHelper.make(findViewById(R.id.viewpager), getString(R.string.invalid_request)).show();
                }
            }
        };
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // initialTab changes only when the intent carries extras with the "data" key.
        if (intent.getExtras() != null && intent.getExtras().containsKey("data")) {
            initialTab = intent.getExtras().getInt("data");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_where_did_you_buy;
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
    }

    private void setupToolbar() {
        headerTitle = (TextView) findViewById(R.id.header_center_image);
        drawerToggle = (ImageView) findViewById(R.id.drawer_toggle);

        findViewById(R.id.image).setVisibility(View.GONE);
        headerTitle.setVisibility(View.VISIBLE);
        headerTitle.setText(getString(R.string.where_did_u_buy));

        drawerToggle.setImageResource(R.drawable.ic_back_white);
        // The toolbar back icon finishes directly, without the validation check done in
        // onBackPressed.
        drawerToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupViewPager() {
        // Three empty tabs are added so that getTabCount gives 3 for the adapter;
        // setupWithViewPager then rebuilds the tab list from the adapter's pages.
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        pagerAdapter = new PurchaseFlowPagerAdapter(this.getSupportFragmentManager(), tabLayout.getTabCount(), this, initialTab);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(this);

        // Runs after setupWithViewPager because that call replaces the tabs and would drop any
        // custom views and labels set earlier.
        setupTabs();
        // With 3 tabs the limit is 2, so every page stays alive while the user swipes between
        // them.
        viewPager.setOffscreenPageLimit(tabLayout.getTabCount() - 1);

    }

    private void setupTabs() {
        // Expects the adapter to have produced at least three pages; index 0 is labelled store, 1
        // online, and anything else others.
        for (int i = 0; i < 3; i++) {

            tabLayout.getTabAt(i).setCustomView(R.layout.custom_tab).setIcon(tabIcons[i]);
            if (i == 0) {
                tabLayout.getTabAt(i).setText(getResources().getString(R.string.store));
            } else if (i == 1) {
                tabLayout.getTabAt(i).setText(getResources().getString(R.string.online));
            } else {
                tabLayout.getTabAt(i).setText(getResources().getString(R.string.others));
            }
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Keeps the pager in step when a tab is tapped.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void setupViews() {

    }


    /**
     * Builds the body from the shared CheckInData by status; a status other than 0, 1 or 2 leaves
     * the body empty, yet the POST is still sent.
     */
    public void submitPurchaseReport() {
        if (AppUtils.isNetworkConnected(this)) {
            try {

                // A null checkInData, a null shop or address_by, or a non-numeric screenshot
                // reference throws inside this block. The catch prints it and tells the user, and no
                // request is sent.
                CheckInData checkInData = ApplicationController.getInstance().getSelectedCheckIn();
                JSONObject params = new JSONObject();
                // Online purchase: retailer and store names are read from the date and time
                // fields, the product link from reference, and reported_in_store is 0.
                if (checkInData.getCheckInStatus() == 1) {
                    params.put("verification_id", ApplicationController.getInstance().submitId);
                    params.put("buying_mode", checkInData.getTitle());
                    params.put("retailer_name", checkInData.getDate());
                    params.put("store_name", checkInData.getTime());
                    params.put("product_url", checkInData.getReference());
                    params.put("reported_in_store", 0);
                    params.put("other_modes", null);
                    params.put("other_modes_reason", null);
                    params.put("place", null);

                    ArrayList<Integer> id = new ArrayList<>();

                    ArrayList<IncidentDetails> incidentDetailsArrayList = ApplicationController.getInstance().getShareList();

                    // Only uploaded screenshots are sent, as numeric ids; for example, entries
                    // with references "12" uploaded, "15" pending and "20" uploaded give [12, 20].
                    for (int i = 0; i < incidentDetailsArrayList.size(); i++) {
                        IncidentDetails incidentDetails = incidentDetailsArrayList.get(i);
                        if (incidentDetails.getStatus().equalsIgnoreCase("uploaded")) {
                            id.add(Integer.parseInt(incidentDetails.getReference()));
                        }
                    }
                    JSONArray jsonArray = new JSONArray(id);
                    params.put("online_screenshots", jsonArray);
                } else if (checkInData.getCheckInStatus() == 0) {
                    params.put("verification_id", ApplicationController.getInstance().submitId);
                    params.put("buying_mode", checkInData.getTitle());
                    params.put("retailer_name", null);
                    params.put("store_name", null);
                    params.put("reported_in_store", checkInData.getCheckInStatus());
                    params.put("other_modes", null);
                    params.put("other_modes_reason", null);

                    JSONObject place = new JSONObject();
                    place.put("store_name", checkInData.getShop().getStoreName());
                    place.put("street_address", checkInData.getShop().getStreetAddress());
                    place.put("locality", checkInData.getShop().getLocality());
                    place.put("city_state_pin", checkInData.getShop().getCityStatePin());
                    place.put("full_address", checkInData.getShop().getFullAddress());
                    place.put("address_by", checkInData.getShop().getAddressBy());
                    // Only an address whose address_by is MAP, compared case-insensitively, adds
                    // coordinates and region fields; state is taken from getPostalCode and country
                    // from getDescription.
                    if (checkInData.getShop().getAddressBy().equalsIgnoreCase("MAP")) {
                        place.put("latitude", checkInData.getShop().getLatitude());
                        place.put("longitude", checkInData.getShop().getLongitude());
                        place.put("city", checkInData.getShop().getCity());
                        place.put("district", checkInData.getShop().getDistrict());
                        place.put("state", checkInData.getShop().getPostalCode());
                        place.put("state_code", checkInData.getShop().getStateCode());
                        place.put("pin", checkInData.getShop().getPin());
                        place.put("country", checkInData.getShop().getDescription());
                        place.put("country_code", checkInData.getShop().getCountryCode());
                    }
                    params.put("place", place);
                } else if (checkInData.getCheckInStatus() == 2) {
                    params.put("verification_id", ApplicationController.getInstance().submitId);
                    params.put("buying_mode", checkInData.getTitle());
                    params.put("retailer_name", null);
                    params.put("store_name", null);
                    params.put("reported_in_store", checkInData.getCheckInStatus());
                    params.put("other_modes", checkInData.getVenue());
                    params.put("other_modes_reason", checkInData.getMessage());
                    params.put("place", null);
                }
                // Progress is shown only after the body is built, so a throw while building
                // reaches the catch before it appears; the catch still calls showProgress(false).
                showProgress(true);
                ApiService service;
                service = new ApiService<>();
                // user_id and token come from stored preferences, and ir_id names the report being
                // filled in.
                String url = "/wsapi/reports/purchase/info?user_id=" + AppUtils.getPreferenceString(this, "user_id") +
                        "&token=" + AppUtils.getPreferenceString(this, "token") + "&ir_id=" + ApplicationController.getInstance().reportId;
                service.sendRequest(ProductPurchaseInfoResponse.class, Request.Method.POST, null, params
                        , createPurchaseListener(), createApiCallback(),
                        TAG, url);
                // The logged URL leaves out the token.
                Log.v("API::", "/wsapi/reports/purchase/info?user_id=" + AppUtils.getPreferenceString(this, "user_id") +
                        "&ir_id=" + ApplicationController.getInstance().reportId);
                Log.v("", "");
            } catch (Exception e) {

                e.printStackTrace();
                showProgress(false);
                snackbar = SnackbarHelper.make(findViewById(R.id.viewpager), getString(R.string.invalid_request)).show();
            }
        } else {
            snackbar = SnackbarHelper.make(findViewById(R.id.viewpager), getString(R.string.no_internet_connection)).setActionTextColor(getResources().getColor(R.color.app_color_primary)).setActionText(getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitPurchaseReport();
                }
            }).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 only reports a refused permission with a toast, and request 123 with
        // RESULT_OK submits the report; any other code or result does nothing here.
        if (requestCode == 1001) {
            if (resultCode != RESULT_OK) {
                Toast.makeText(this, getString(R.string.permission_required), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 123 && resultCode == RESULT_OK) {
            submitPurchaseReport();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Looks up the object for the current page: when it is Validatable and reports valid,
            // the back press is consumed and the screen stays; otherwise the default back runs,
            // and any exception also leaves the screen open.
            Object object = pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            if (object instanceof Validatable && ((Validatable) object).isValid()) {
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
        initViews();
        readIntentExtras();
        setupViewPager();
        selectInitialTab();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, but only the home item closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
