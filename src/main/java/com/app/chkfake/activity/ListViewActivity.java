/*
 * Shows a product list handed in by the starting Intent and lets the user search for other
 * products from the same screen. Each text change posts searchRunnable through searchHandler: from
 * three characters on it asks the server for suggestions shown in a ListPopupWindow, below that it
 * rebinds the list handed in. Choosing a suggestion, or pressing send, done, go or enter, runs a
 * product search whose results are shown through productAdapter. The lists searchResults,
 * suggestions, fmcProducts and companyProducts are shared with their adapters and changed in
 * place. Row taps open ProductDetailActivity with extras chosen by the adapter the list shows and
 * by fmcMode and companyMode, which setupViews sets from the Intent.
 */
package com.app.chkfake.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;

import com.android.volley.Request;
import com.android.volley.Response;
import com.app.chkfake.ApplicationController;
import com.app.chkfake.adapters.SearchByScanAdapter;
import com.app.chkfake.adapters.SearchProductAdapter;
import com.app.chkfake.adapters.TopVerifiedAdapter;
import com.app.chkfake.beans.searchbyscanbean.SearchByScanResponse;
import com.app.chkfake.beans.searchproductbean.SearchProductResponse;
import com.app.chkfake.beans.searchsuggestionbean.SearchSuggestionResponse;
import com.app.chkfake.beans.topverifiedbean.TopVerifiedResponse;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.DebugLog;
import com.app.chkfake.utils.SnackbarHelper;
import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.traceology.delarue.R;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * getLayoutId supplies the layout and setupViews does all the wiring, reading Intent extras after
 * the listeners are attached; handleNavigationClick closes the screen with a reverse slide.
 */
public class ListViewActivity extends BaseActivity {
    private static final String TAG = ListViewActivity.class.getSimpleName();
    /**
     * Created on the first successful suggestion response and kept for the life of the activity;
     * it reads the suggestions list by reference.
     */
    SuggestionAdapter suggestionAdapter;
    /**
     * The same list object is handed to SuggestionAdapter, so it is cleared and refilled in place
     * and never reassigned; otherwise the popup would keep showing the old list.
     */
    List<String> suggestions = new ArrayList<>();
    private CleverTapAPI cleverTapApi;
    private FirebaseAnalytics firebaseAnalytics;
    private ListView resultsList;
    private ListPopupWindow suggestionPopup;
    private AutoCompleteTextView searchInput;
    private TextView headerTitle;
    private ImageView logoImage2;
    private ImageView clearButton;
    /**
     * Filled by a successful product search and emptied when suggestions arrive; productAdapter
     * holds this list and row positions in the click handler index into it.
     */
    private ArrayList<SearchProductResponse.ResultEntity> searchResults = new ArrayList<>();

    /**
     * Created on the first successful product search; the row click handler compares the list's
     * current adapter with this one to pick the search-result route.
     */
    private SearchProductAdapter productAdapter;
    private AppEventsLogger facebookLogger;
    private LayoutInflater inflater;
    /**
     * Reacts to every edit of the search box, including the one made by the clear button.
     */
    private TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // searchRunnable is posted without delay, so removing it drops only a run still
                // queued from an earlier edit that has not executed yet.
                searchHandler.removeCallbacks(searchRunnable);
                DebugLog.info("HomeSearch", "Runnable removed");
            } catch (Exception e) {
                DebugLog.info("HomeSearch", "Exception");
            }
            DebugLog.info("HomeSearch", "Runnable posted");
            searchHandler.post(searchRunnable);

        }


        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // The clear button is visible exactly while the box holds text.
            if (searchInput.getText().toString().length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Built while the activity object is constructed, so it posts to the thread that creates the
     * activity, the main thread, where touching views is allowed.
     */
    Handler searchHandler = new Handler();//for removing char and putting char
    /**
     * Reads the box at run time, not at the moment it was posted. With "ab" (two characters) it
     * hides the popup and restores the list handed in; with "abc" it calls cancelAll on
     * ApplicationController and requests suggestions for "abc".
     */
    Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            if (searchInput.getText().toString().length() > 2) {
                ApplicationController.getInstance().cancelAll();
                searchSuggestions();
            } else {
                if (suggestionPopup != null) {
                    suggestionPopup.dismiss();
                }
                // fmcMode is checked first. When neither mode was set, companyProducts is still
                // its empty list, so an empty TopVerifiedAdapter is bound.
                if (fmcMode == 1)
                    showFmcProducts();
                else
                    showCompanyProducts();
                resultsList.setVisibility(View.VISIBLE);
            }
        }
    };
    private SearchByScanAdapter fmcAdapter;
    private TopVerifiedAdapter companyAdapter;
    private ArrayList<SearchByScanResponse.ResultEntity> fmcProducts = new ArrayList<>();
    private ArrayList<TopVerifiedResponse.ResultEntity> companyProducts = new ArrayList<>();
    /**
     * scanCode, companyName, companyId, flagCheckCode, isVerified and productId are copied from
     * the Intent in setupViews and forwarded to ProductDetailActivity; companyId is also sent as
     * company_id with every search and stays 0 when no extra supplies it.
     */
    private String scanCode = null;
    private String companyName = null;
    private int companyId;
    private int flagCheckCode;
    private int isVerified;
    private int productId;
    /**
     * fmcMode and companyMode are 0 or 1 and are set only in setupViews; both can be 1 when the
     * Intent carries both lists, and then fmcMode wins wherever the two are tested in order.
     */
    private int fmcMode = 0;
    private int companyMode = 0;

    /**
     * Sends a GET to the product search endpoint with user_id, token and country_id read from
     * preferences, the given text and companyId; the response goes to productSearchCallback, which
     * ends the loading state set here.
     */
    private void searchProducts(final String searchText) {
        if (AppUtils.isNetworkConnected(this)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("searchText", searchText);
                String countryId = AppUtils.getPreferenceString(this, "prefs_region_country_id");
                jsonObject.put("countryId", countryId);
                setLoadingState(true);
                // Only search_text is passed through URLEncoder with UTF-8, so "hair oil" goes out
                // as hair+oil; the other values are appended as stored.
                new ApiService<SearchProductResponse>().sendRequest(
                        SearchProductResponse.class,
                        Request.Method.GET,
                        null,
                        null,
                        productSearchCallback(),
                        createApiCallback(),
                        TAG,
                        "/wsapi/search/products?user_id=" + AppUtils.getPreferenceString(this, "user_id")
                                + "&token=" + AppUtils.getPreferenceString(this, "token")
                                + "&country_id=" + countryId
                                + "&search_text=" + URLEncoder.encode(searchText, "utf-8")
                                + "&company_id=" + companyId
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Offline, the snackbar's retry action calls this method again with the same captured
            // text, checking the connection anew.
            snackbar = SnackbarHelper.make(findViewById(R.id.activity_list_view), getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            searchProducts(searchText);
                        }
                    }).show();

        }
    }

    /**
     * Unlike searchProducts, this reads the search box itself, so a retry from the snackbar
     * searches whatever the box holds at that later moment.
     */
    private void searchSuggestions() {
        if (AppUtils.isNetworkConnected(this)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("searchText", searchInput.getText().toString());
                final String countryId = AppUtils.getPreferenceString(this, "prefs_region_country_id");
                jsonObject.put("countryId", countryId);
                new ApiService<SearchSuggestionResponse>().sendRequest(
                        SearchSuggestionResponse.class,
                        Request.Method.GET,
                        null,
                        null,
                        suggestionCallback(),
                        createApiCallback(),
                        TAG,
                        "/wsapi/search/suggestions?user_id=" + AppUtils.getPreferenceString(this, "user_id")
                                + "&token=" + AppUtils.getPreferenceString(this, "token")
                                + "&country_id=" + countryId
                                + "&search_text=" + URLEncoder.encode(searchInput.getText().toString(), "utf-8")
                                + "&company_id=" + companyId
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The keyboard is hidden before the offline snackbar is shown.
            AppUtils.hideKeyboardForView(ListViewActivity.this, searchInput);
            snackbar = SnackbarHelper.make(findViewById(R.id.activity_list_view), getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            searchSuggestions();
                        }
                    }).show();

        }
    }

    /**
     * On HTTP_OK (200) the results replace searchResults in place; the first success creates
     * productAdapter and binds it to the list, replacing the fmc or company adapter, and later
     * successes notify productAdapter of the new contents.
     */
    private Response.Listener<SearchProductResponse> productSearchCallback() {
        return new Response.Listener<SearchProductResponse>() {
            @Override
            public void onResponse(SearchProductResponse response) {
                setLoadingState(false);
                // The keyboard is hidden for every response, including null and failed ones.
                AppUtils.hideKeyboardForView(ListViewActivity.this, searchInput);
                if (response != null) {
                    if (response.getSuccess() == HttpURLConnection.HTTP_OK) {
                        searchResults.clear();
                        searchResults.addAll(response.getResult());
                        if (productAdapter == null) {
                            productAdapter = new SearchProductAdapter(ListViewActivity.this, searchResults);
                            resultsList.setAdapter(productAdapter);
                        } else {
                            productAdapter.notifyDataSetChanged();
                        }
                    } else if (response.getSuccess() == 204) {
                        snackbar = SnackbarHelper.make(findViewById(R.id.activity_list_view), getString(R.string.no_match_found))
                                .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                                .setActionText(getString(R.string.ok_caps)).show();
                    }
                } else {
                    snackbar = SnackbarHelper.make(findViewById(R.id.activity_list_view), getString(R.string.invalid_request))
                            .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                            .setActionText(getString(R.string.ok_caps)).show();
                }
            }
        };
    }

    /**
     * On 200 the product results are emptied and the suggestions replaced; the popup is shown and
     * focus returned to the search box so typing continues. On 204 the popup is dismissed and both
     * lists are emptied; a null response shows an invalid-request snackbar.
     */
    private Response.Listener<SearchSuggestionResponse> suggestionCallback() {
        return new Response.Listener<SearchSuggestionResponse>() {
            @Override
            public void onResponse(SearchSuggestionResponse response) {
                if (response != null) {
                    if (response.getSuccess() == HttpURLConnection.HTTP_OK) {
                        searchResults.clear();
                        if (productAdapter != null) {
                            productAdapter.notifyDataSetChanged();
                        }
                        suggestions.clear();
                        suggestions.addAll(response.getResult());

                        if (suggestionAdapter != null) {
                            suggestionAdapter.notifyDataSetChanged();
                        } else {
                            // The layout passed here is the one getView inflates; the application
                            // context is used for the inflater.
                            suggestionAdapter = new SuggestionAdapter(getApplicationContext(), R.layout.layout_search_product_list_row, suggestions);
                            suggestionPopup.setAdapter(suggestionAdapter);
                        }
                        suggestionPopup.show();
                        searchInput.requestFocus();

                        // The popup was already shown above; an empty result list dismisses it
                        // again, so only non-empty suggestion lists stay visible.
                        if (!response.getResult().isEmpty()) {
                            suggestionPopup.show();
                        } else {
                            suggestionPopup.dismiss();
                        }

                    } else if (response.getSuccess() == 204) {
                        suggestionPopup.dismiss();
                        searchResults.clear();
                        if (productAdapter != null) {
                            productAdapter.notifyDataSetChanged();
                        }
                        suggestions.clear();
                        if (suggestionAdapter != null) {
                            suggestionAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    snackbar = SnackbarHelper.make(findViewById(R.id.activity_list_view), getString(R.string.invalid_request))
                            .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                            .setActionText(getString(R.string.ok_caps)).show();
                }


            }
        };
    }

    /**
     * Must run before any code that touches these fields; setupViews calls it before using them.
     * The list's id is also the view the snackbars are attached to.
     */
    private void bindViews() {
        resultsList = (ListView) findViewById(R.id.activity_list_view);
        headerTitle = (TextView) findViewById(R.id.header_center_image);
        logoImage2 = (ImageView) findViewById(R.id.image);
        searchInput = (AutoCompleteTextView) findViewById(R.id.list_auto_complete_tv);
        clearButton = (ImageView) findViewById(R.id.clear_text_iv);
    }

    /**
     * The adapter is created on the first call. Later calls notify it that fmcProducts has changed
     * and bind it again if the list currently shows another adapter.
     */
    private void showFmcProducts() {
        // Needed because fmcProducts is replaced with Bundle.getParcelableArrayList, which returns
        // null when the key is missing.
        if (fmcProducts != null) {
            if (fmcAdapter == null) {
                fmcAdapter = new SearchByScanAdapter(ListViewActivity.this, fmcProducts);
                resultsList.setAdapter(fmcAdapter);
            } else {
                fmcAdapter.notifyDataSetChanged();
                if (resultsList.getAdapter() != fmcAdapter) {
                    resultsList.setAdapter(fmcAdapter);
                }
            }
        }
    }

    /**
     * Same pattern as showFmcProducts, for the company list and companyAdapter: create once, then
     * notify and rebind if another adapter is showing.
     */
    private void showCompanyProducts() {
        if (companyProducts != null) {
            if (companyAdapter == null) {
                companyAdapter = new TopVerifiedAdapter(ListViewActivity.this, companyProducts);
                resultsList.setAdapter(companyAdapter);
            } else {
                companyAdapter.notifyDataSetChanged();
                if (resultsList.getAdapter() != companyAdapter) {
                    resultsList.setAdapter(companyAdapter);
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_list_view;
    }

    @Override
    public void setupViews() {

        // An analytics setup failure is only printed and leaves the field null; the search handler
        // tests each logger for null before use.
        try {
            facebookLogger = AppEventsLogger.newLogger(this);
            cleverTapApi = CleverTapAPI.getDefaultInstance(this);
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.setCurrentScreen(this, getResources().getString(R.string.analytics_home_title),
                    getClass().getName());

        } catch (Exception e) {
            e.printStackTrace();
        }

        bindViews();
        logoImage2.setVisibility(View.GONE);
        headerTitle.setVisibility(View.VISIBLE);
        setLeftIconResource(R.drawable.ic_back_white);
        Typeface tf = Typeface.createFromAsset(getAssets(),
                "fonts/josefin-sans/JosefinSans-SemiBold.ttf");
        searchInput.setTypeface(tf);
        searchInput.requestFocus();
        // Choosing an entry from the search box's own dropdown runs a product search for that
        // entry's text.
        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String selected = (String) parent.getItemAtPosition(position);
                searchProducts(selected);
            }
        });
        searchInput.addTextChangedListener(searchWatcher);
        // The popup is created once, anchored below the search box and set to 90% of the screen
        // width, for example 972 pixels on a 1080-pixel-wide screen; setModal(false) leaves focus
        // with the box so typing continues while it is open.
        if (suggestionPopup == null)
            suggestionPopup = new ListPopupWindow(this);
        suggestionPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.app_color_line_light)));
        suggestionPopup.setAnchorView(searchInput);
        suggestionPopup.setInputMethodMode(1);
        suggestionPopup.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.90));
        suggestionPopup.setModal(false);
        suggestionPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed before searching; the cast holds because
                // SuggestionAdapter.getItem returns String.
                suggestionPopup.dismiss();
                String selected = (String) parent.getItemAtPosition(position);
                searchProducts(selected);
            }
        });
        // Send, done and go actions search the trimmed text, so "  oil " is sent as "oil". The
        // pending searchRunnable is removed first so it cannot fetch suggestions for the same text
        // afterwards. The action is consumed even when the box is empty, in which case no search
        // runs and no event is logged.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                if ((actionId == EditorInfo.IME_ACTION_SEND)
                        || (actionId == EditorInfo.IME_ACTION_DONE)
                        || (actionId == EditorInfo.IME_ACTION_GO)) {
                    AppUtils.hideKeyboardForView(ListViewActivity.this, searchInput);
                    ApplicationController.getInstance().cancelAll();
                    try {
                        searchHandler.removeCallbacks(searchRunnable);
                        DebugLog.info("HomeSearch", "Runnable removed");
                    } catch (Exception e) {
                        DebugLog.info("HomeSearch", "Exception");
                    }
                    if (!TextUtils.isEmpty(searchInput.getText())) {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, ListViewActivity.this.getString(R.string.analytics_event_search_products));
                        if (firebaseAnalytics != null) firebaseAnalytics.logEvent(ListViewActivity.this.getString(R.string.analytics_event_search_products), bundle);

                        Map<String, Object> searchProps = new HashMap<String, Object>();
                        // The same event name is sent to Firebase, CleverTap and the Facebook
                        // logger; the CleverTap property map is empty.
                        if (cleverTapApi != null) cleverTapApi.event.push(getResources().getString(R.string.analytics_event_search_products), searchProps);

                        if (facebookLogger != null) facebookLogger.logEvent(ListViewActivity.this.getString(R.string.analytics_event_search_products),
                                bundle);
                        searchProducts(searchInput.getText().toString().trim());
                    }
                    if (suggestionPopup != null) {
                        suggestionPopup.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        // Enter hides the keyboard on both key down and key up, but searches only on ACTION_DOWN,
        // so one press searches once; the text is not trimmed here. With an empty box the key is
        // not consumed.
        searchInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    AppUtils.hideKeyboardForView(ListViewActivity.this, searchInput);
                    if (!TextUtils.isEmpty(searchInput.getText())) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            searchProducts(searchInput.getText().toString());
                        }
                        if (suggestionPopup != null) {
                            suggestionPopup.dismiss();
                        }
                        return true;
                    }

                }

                return false;
            }
        });
        headerTitle.setText(getString(R.string.select_your_product));
        // Requires the Intent to carry extras: getExtras() returns null otherwise and this line
        // throws. A missing "ProductList" bundle only skips the fmc branch.
        Bundle bundle = getIntent().getExtras().getBundle("ProductList");//Checking the flag and showing that Screen
        // Only the presence of the showFmcProductList key is tested; its value is never read.
        if (bundle != null && bundle.containsKey("showFmcProductList")) {
            fmcMode = 1;
            fmcProducts = bundle.getParcelableArrayList("fmcProductsList");
            companyId = bundle.getInt("extra_company_id");
            companyName = bundle.getString("companyName");
            scanCode = bundle.getString("scanCode");
            flagCheckCode = bundle.getInt("flagCheckCode");
            isVerified = bundle.getInt("isVerified");
            showFmcProducts();
        }
        // Runs after the fmc branch, so when both lists arrive, companyId, companyName and
        // scanCode take the company values and companyAdapter is the adapter left bound. Missing
        // ints default to 0.
        ArrayList<TopVerifiedResponse.ResultEntity> companyProductList = getIntent().getParcelableArrayListExtra("companyProductList");
        if (companyProductList != null) {
            companyMode = 1;
            companyProducts = getIntent().getParcelableArrayListExtra("companyProductList");
            companyId = getIntent().getIntExtra("extra_company_id", 0);
            companyName = getIntent().getStringExtra("companyName");
            productId = getIntent().getIntExtra("product_id", 0);
            scanCode = getIntent().getStringExtra("scanCode");
            showCompanyProducts();
        }
        // With companyName "Foo" the label reads the filtered-for text, a space, then "Foo"; a
        // null or empty name shows the generic label.
        if (companyName != null && companyName.length() > 0) {
            AppUtils.setTextSafely((TextView) findViewById(R.id.filtered_tv), getString(R.string
                    .search_results_filtered_for) +" "+ companyName);
        } else {
            AppUtils.setTextSafely((TextView) findViewById(R.id.filtered_tv), getString(R.string
                    .filtered_search_results));
        }
        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The fmc route forwards flagCheckCode and isVerified. The company route instead
                // marks the result as "fake" and sends neither. A row of this screen's own search
                // opens the product found, with the extras of the list that was searched.
                if (resultsList.getAdapter() == productAdapter) {
                    Intent intent = new Intent(ListViewActivity.this, ProductDetailActivity.class);
                    intent.putExtra("extra_string_name_key", searchResults.get(position).getProductId());
                    intent.putExtra("extra_string_brand_name_key", searchResults.get(position).getBrandName());
                    intent.putExtra("extra_company_id", companyId);
                    intent.putExtra("scanCode", scanCode);
                    if (fmcMode == 1) {
                        intent.putExtra("flagCheckCode", flagCheckCode);
                        intent.putExtra("isVerified", isVerified);
                    } else {
                        intent.putExtra("result", "fake");
                    }
                    startActivity(intent);
                } else if(fmcMode==1) {
                    Intent intent = new Intent(ListViewActivity.this, ProductDetailActivity.class);
                    intent.putExtra("extra_string_name_key", Integer.toString(fmcProducts.get(position).getProductId()));
                    intent.putExtra("extra_string_brand_name_key", (fmcProducts.get(position).getBrandName()));
                    // The brand name is recorded through setLastScreen before the detail screen
                    // opens.
                    ApplicationController.getInstance().setLastScreen(fmcProducts.get(position).getBrandName());
                    intent.putExtra("extra_company_id", companyId);
                    intent.putExtra("scanCode", scanCode);
                    intent.putExtra("flagCheckCode", flagCheckCode);
                    intent.putExtra("isVerified", isVerified);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }else if(companyMode==1) {
                    // Tapping the product that opened this list just returns to it
                    if (productId != 0 && productId == companyProducts.get(position).getProductId()) {
                        finish();
                    } else {
                        Intent intent = new Intent(ListViewActivity.this, ProductDetailActivity.class);
                        intent.putExtra("extra_string_name_key", Integer.toString(companyProducts.get(position).getProductId()));
                        intent.putExtra("extra_string_brand_name_key", (companyProducts.get(position).getBrandName()));
                        ApplicationController.getInstance().setLastScreen(companyProducts.get(position).getBrandName());
                        intent.putExtra("extra_company_id", companyId);
                        intent.putExtra("scanCode", scanCode);
                        intent.putExtra("result", "fake");
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            }
        });
        // Setting empty text fires searchWatcher, which hides the clear button and, through
        // searchRunnable, rebinds the list handed in. Removing and re-adding the watcher
        // afterwards leaves it registered exactly once.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ListViewActivity.this.searchInput != null) {
                    ListViewActivity.this.searchInput.setText("");
                    if (searchWatcher != null) {
                        searchInput.removeTextChangedListener(searchWatcher);
                        searchInput.addTextChangedListener(searchWatcher);
                    }
                }
            }
        });
    }

    /**
     * Closes the screen with a left-to-right slide, the reverse of the transition used when
     * opening detail screens.
     */
    @Override
    public void handleNavigationClick() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Reads the caller's list directly in getItem and getCount, so clearing and refilling that
     * list followed by notifyDataSetChanged updates the popup without a new adapter.
     */
    class SuggestionAdapter extends ArrayAdapter<String> {

        Context context;
        int layoutRes;
        private List<String> items;

        public SuggestionAdapter(Context context, int layoutRes, List<String> items) {
            super(context, layoutRes, items);
            this.context = context;
            this.layoutRes = layoutRes;
            this.items = items;
            // Sets the activity's inflater field, which getView uses; it is set before any row can
            // be drawn because every instance goes through this constructor.
            inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public String getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the TextView stored in their tag instead of looking it up again.
            if (convertView == null) {
                // Inflates the row layout named here rather than layoutRes; the caller passes the
                // same layout.
                convertView = inflater.inflate(R.layout.layout_search_product_list_row, parent, false);
                holder = new ViewHolder();
                holder.label =
                        (TextView) convertView.findViewById(R.id.row_search_product_list_item_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String item = getItem(position);
            holder.label.setText(item);
            return convertView;
        }
    }

    /**
     * Holds the label of one suggestion row, stored as the row's tag.
     */
    class ViewHolder {
        TextView label;
    }
}
