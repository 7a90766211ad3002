/*
 * Shows a searchable list of online retailers and returns the one the user taps to the calling
 * screen. setupViews binds the views, starts loadRetailers, and wires the list click, search text
 * watcher, enter key, back button and clear button. loadRetailers issues a GET whose query carries
 * the stored user id, token and region country id. createRetailersListener refills the retailers
 * list and calls updateAdapter, which builds the adapter on the first data and otherwise notifies
 * it. Typing lowercases the query and hands it to the adapter's filter, and a tap sends
 * retailer_id and retailer_name back with RESULT_OK.
 */
package com.app.chkfake.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;

import com.app.chkfake.adapters.RetailerAdapter;
import com.app.chkfake.beans.onlineretailersbean.OnlineRetailersResponse;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.SnackbarHelper;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.traceology.delarue.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Locale;

public class RetailerListActivity extends BaseActivity {

    private static final String TAG = RetailerListActivity.class.getSimpleName();
    private View parentView;
    private ListView retailerListView;
    private AutoCompleteTextView searchView;
    private RetailerAdapter adapter;
    private Snackbar snackbar2;
    /**
     * Refilled in place by the response listener (cleared, then filled), so the list object given
     * to the adapter on the first load is the same one updated later.
     */
    private ArrayList<OnlineRetailersResponse.ResultEntity> retailers = new ArrayList<>();
    private Button backButton;
    private ImageView clearButton;

    /**
     * Used only to log an empty list or a 204 reply from the retailers request.
     */
    FirebaseCrashlytics crashlytics;

    @Override
    public int getLayoutId() {
        return R.layout.activity_retailer_list;
    }

    @Override
    public void setupViews() {
        crashlytics = FirebaseCrashlytics.getInstance();

        bindViews();

        // Loading starts before the listeners below are attached; its reply arrives later through
        // createRetailersListener.
        loadRetailers();

        retailerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes the adapter's own item list, not the retailers field, so
                // the id and name come from what the adapter currently holds.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("retailer_id",
                        adapter.getItems().get(position).getRetailerId());
                returnIntent.putExtra("retailer_name",
                        adapter.getItems().get(position).getRetailerName());
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is visible only while the search box holds text.
                if (searchView.getText().toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lowercased with the default locale before filtering; every edit, including
                // clearing, filters again.
                String text = searchView.getText().toString().toLowerCase(Locale.getDefault());
                filterRetailers(text);
            }
        });

        searchView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On the "enter" key, hide the keyboard
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    AppUtils.hideKeyboardForView(RetailerListActivity.this,
                            searchView);
                    // The enter key's events are consumed here, while other keys return false and
                    // reach the text box as usual.
                    return true;
                }
                return false;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchView != null) {
                    // Setting empty text fires the text watcher, which hides this icon and filters
                    // again with an empty query.
                    searchView.setText("");
                }
            }
        });

    }

    /**
     * Perform the filtering logic by transferring the call to the adapter
     *
     * @param charText the text that user inserts into {@link #searchView}.
     */
    public void filterRetailers(String charText) {
        // Before the first non-empty load the adapter is null, so the query is ignored.
        if (adapter != null) {
            adapter.filter(charText);
        }
    }

    private void loadRetailers() {
        // The country id comes from prefs_region_country_id and is appended to the query string as
        // stored, as are user_id and token below.
        String qc_country_id = AppUtils.getPreferenceString(this, "prefs_region_country_id");
        if (AppUtils.isNetworkConnected(this)) {
            try {
                // The progress indicator is shown before sending and hidden either in the listener
                // or in the catch block if sendRequest throws.
                showProgress(true);

                new ApiService<OnlineRetailersResponse>()
                        .sendRequest(OnlineRetailersResponse.class,
                                Request.Method.GET,
                                null, null,
                                createRetailersListener(),
                                createApiCallback(),
                                TAG,
                                "/wsapi/reports/onlineretailers"
                                        + "?user_id="
                                        + AppUtils.getPreferenceString(RetailerListActivity.this,
                                        "user_id")
                                        + "&token="
                                        + AppUtils.getPreferenceString(RetailerListActivity.this,
                                        "token")
                                        + "&country_id=" + qc_country_id);
            } catch (Exception e) {
                showProgress(false);
                e.printStackTrace();
            }
        } else {
            snackbar2 = SnackbarHelper.make(parentView, getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retrying calls loadRetailers again, which rechecks the connection
                            // first.
                            loadRetailers();
                        }
                    }).show();

        }
    }

    private Response.Listener<OnlineRetailersResponse> createRetailersListener() {
        return new Response.Listener<OnlineRetailersResponse>() {
            @Override
            public void onResponse(OnlineRetailersResponse response) {
                showProgress(false);
                if (response != null) {
                    // Only a success value of 200 refreshes the list; 204 is only logged, and any
                    // other value leaves the current list as it is with no message.
                    if (response.getSuccess() == HttpURLConnection.HTTP_OK) {
                        retailers.clear();
                        retailers.addAll(response.getResult());
                        // An empty 200 reply is logged to Crashlytics rather than shown to the
                        // user.
                        if (retailers != null && retailers.size() > 0) {
                            updateAdapter();
                        } else {
                            crashlytics.log("retailer list's size is zero");
                        }
                    } else if (response.getSuccess() == 204) {
                        crashlytics.log("response code: 204 in getting online retailer api");
                    }
                } else {
                    // A null response shows the invalid-request snackbar.
                    snackbar2 = SnackbarHelper.make(parentView, getString(R.string.invalid_request)).show();
                }
            }
        };
    }

    private void updateAdapter() {
        // The adapter is created on the first non-empty result and bound to the list view; later
        // results only notify it that the data changed.
        if (adapter == null) {
            adapter = new RetailerAdapter(this, retailers);
            retailerListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * bind views to their UI references
     */
    private void bindViews() {
        parentView = findViewById(R.id.retailer_list_parent);
        retailerListView = (ListView) findViewById(R.id.select_retailer_listview);
        searchView = (AutoCompleteTextView) findViewById(R.id.search_retailer_actv);
        backButton = (Button) findViewById(R.id.back_btn);
        clearButton = (ImageView) findViewById(R.id.clear_text_iv);
    }
}
