/*
 * Drives a product search screen. Each edit posts a runnable that requests autocomplete
 * suggestions once the box holds three or more characters. A full product search runs from an
 * editor action, hardware Enter, a tapped suggestion, or a query passed in the launching intent.
 * Both requests are GET calls through ApiService, and their listeners refill the shared
 * suggestions or products list in place and switch which of the two RecyclerViews is visible.
 * Suggestion runs and keyboard-started searches first call ApplicationController's cancelAll.
 * Tapping a product opens the detail screen, and a 204 product reply offers a dialog for adding a
 * product.
 */
package com.app.chkfake.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.app.chkfake.ApplicationController;
import com.app.chkfake.adapters.SearchResultAdapter;
import com.app.chkfake.adapters.SuggestionAdapter;
import com.app.chkfake.beans.searchproductbean.SearchProductResponse;
import com.app.chkfake.beans.searchsuggestionbean.SearchSuggestionResponse;
import com.app.chkfake.incidentreporting.osmap.OnPlaceSelectedListener;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.SnackbarHelper;
import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.traceology.delarue.R;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements OnPlaceSelectedListener, but its own onPlaceSelected is empty; row taps go through
 * the suggestionClickListener and productClickListener fields instead.
 */
public class SearchActivity extends BaseActivity implements OnPlaceSelectedListener, View.OnClickListener {

    private static final String TAG = SearchActivity.class.getSimpleName();
    private SuggestionAdapter suggestionAdapter;
    private SearchResultAdapter productAdapter;

    private LayoutInflater inflater;
    private AutoCompleteTextView searchEditText;
    private ImageView clearTextImage;
    private CleverTapAPI clevertap;
    private Tracker tracker;
    private FirebaseAnalytics firebaseAnalytics;
    private AppEventsLogger facebookLogger;
    private RecyclerView suggestionRecycler;
    private RecyclerView productRecycler;

    /**
     * The adapters are built over these lists. The code only clears and refills them and never
     * reassigns them, so each field keeps the same list object it handed to its adapter.
     */
    private ArrayList<SearchProductResponse.ResultEntity> products = new ArrayList<>();
    private ArrayList<String> suggestions = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void setupViews() {

        // A failure in any analytics call here is only printed; it skips the rest of this block,
        // but the screen still binds its views.
        try {
            //Initializing global components
            facebookLogger = AppEventsLogger.newLogger(this);
            clevertap = CleverTapAPI.getDefaultInstance(this);
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.setCurrentScreen(this, getResources().getString(R.string.analytics_search_title), this.getClass().getName());
            tracker = ((ApplicationController) this.getApplication()).
                    getTracker(ApplicationController.TrackerType.APP_TRACKER);
            tracker.setScreenName(getResources().getString(R.string.analytics_search_title));
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Views must be bound before the typeface, text and listeners below are applied to
        // searchEditText.
        bindViews();

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/josefin-sans/JosefinSans-SemiBold.ttf");
        searchEditText.setTypeface(typeface);

        // A non-empty "query" extra starts a product search at once. The text is set before the
        // TextWatcher is attached at the end of this method, so prefilling does not also queue a
        // suggestions request.
        Bundle receivedBundle = getIntent().getExtras();
        if (null != receivedBundle && receivedBundle.containsKey("query") &&
                receivedBundle.getString("query").length() > 0) {
            searchEditText.setText(receivedBundle.getString("query"));
            searchEditText.setSelection(searchEditText.getText().length());
            searchProducts(receivedBundle.getString("query"));
            // Once the extra is removed, later reads of this activity's intent no longer see the
            // query.
            getIntent().removeExtra("query");
        } else {
            // With no query, the box gets focus with the cursor at the start, and the soft
            // keyboard is shown.
            searchEditText.requestFocus();
            searchEditText.setSelection(0);
            AppUtils.focusAndShowKeyboard(this, searchEditText);
        }

        searchEditText.addTextChangedListener(textWatcher);

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only GO, DONE and SEND start a search. Each of them is consumed with true even
                // when the box is empty; other actions fall through with false.
                if (actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_SEND) {
                    AppUtils.hideKeyboardForView(SearchActivity.this, searchEditText);
                    // Removing the queued suggestion run stops it from sending a suggestions
                    // request whose reply would show the suggestion list and hide the product
                    // results.
                    ApplicationController.getInstance().cancelAll();
                    try {
                        handler.removeCallbacks(searchRunnable);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The three analytics calls log the same search event name. The search itself
                    // uses the trimmed text, so "  shoes " is sent as "shoes".
                    if (!TextUtils.isEmpty(searchEditText.getText())) {
                        setLoadingState(true);

                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.analytics_event_search_products));
                        firebaseAnalytics.logEvent(getString(R.string.analytics_event_search_products), bundle);

                        HashMap<String, Object> props = new HashMap<String, Object>();
                        clevertap.event.push(getResources().getString(R.string.analytics_event_search_products), props);

                        facebookLogger.logEvent(getString(R.string.analytics_event_search_products), bundle);

                        //hit api to get search result and load recycler
                        searchProducts(searchEditText.getText().toString().trim());
                    }
                    return true;
                }
                return false;
            }
        });

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The hardware Enter path searches without the analytics events sent for editor
                // actions. On empty text it returns false so the key falls through.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    AppUtils.hideKeyboardForView(SearchActivity.this, searchEditText);
                    if (!TextUtils.isEmpty(searchEditText.getText())) {
                        // Only the ACTION_DOWN half of the press searches, so the matching
                        // ACTION_UP does not send the same search again; both halves are still
                        // consumed.
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            ApplicationController.getInstance().cancelAll();
                            handler.removeCallbacks(searchRunnable);
                            searchProducts(searchEditText.getText().toString().trim());
                        }
                    } else {
                        return false;
                    }
                    return true;
                }
                return false;
            }
        });
        clearTextImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearch();
            }
        });
    }

    /**
     * Attached only at the end of setupViews; clearSearch keeps it attached.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear icon shows whenever the box holds at least one character, a lone space
            // included.
            if (searchEditText.getText().toString().length() > 0) {
                clearTextImage.setVisibility(View.VISIBLE);
            } else {
                clearTextImage.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Removing any queued run before posting keeps at most one searchRunnable pending.
            // Several edits handled before it executes therefore produce one run, and that run
            // reads the latest text.
            try {
                handler.removeCallbacks(searchRunnable);
            } catch (Exception e) {
            }
            handler.post(searchRunnable);
        }
    };

    /**
     * Built with the no-argument constructor during field initialisation, so it posts to the
     * looper of the thread that constructs the activity, which for an activity is the main thread.
     */
    Handler handler = new Handler();

    /**
     * Reads the box when it runs, not when it was posted. "abc" sends a suggestions request. "ab"
     * instead empties the suggestion list and creates the adapter over it if none exists yet, so
     * the emptied list is what is shown.
     */
    Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // hit suggestions api only if text length > 2
            if (searchEditText.getText().toString().length() > 2) {
                //cancel previous call if any running
                ApplicationController.getInstance().cancelAll();
                loadSuggestions();
            } else {
                suggestions.clear();
                if (null == suggestionAdapter) {
                    suggestionAdapter = new SuggestionAdapter(suggestions, suggestionClickListener, SearchActivity.this);
                    suggestionRecycler.setAdapter(suggestionAdapter);
                } else {
                    suggestionAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Clearing search data
     */
    public void clearSearch() {
        // setText("") fires the still-attached watcher, which queues a run that empties the
        // suggestions because the text is now shorter than three characters. Removing and
        // re-adding the watcher afterwards leaves it attached.
        if (null != searchEditText) {
            searchEditText.setText("");
            if (null != textWatcher) {
                searchEditText.removeTextChangedListener(textWatcher);
                searchEditText.addTextChangedListener(textWatcher);
            }
        }
        // The list is also emptied here directly, so the suggestions disappear without waiting for
        // the queued run.
        suggestions.clear();
        if (null != suggestionAdapter)
            suggestionAdapter.notifyDataSetChanged();
    }

    /**
     * Hitting the webservice for auto-complete suggestions
     */
    private void loadSuggestions() {

        // Every parameter travels in the GET query string. user_id, token and the country id come
        // from stored preferences, and the search text is URL-encoded as UTF-8, so "red tea" is
        // sent as search_text=red+tea. Any exception while building or sending is only printed,
        // and no retry is offered for it.
        if (AppUtils.isNetworkConnected(SearchActivity.this)) {
            try {
                JSONObject jsonRequest = new JSONObject();

                jsonRequest.put("searchText", searchEditText.getText().toString());

                String region_code = AppUtils.getPreferenceString(SearchActivity.this,
                        "prefs_region_country_id");

                jsonRequest.put("countryId", region_code);

                ApiService<SearchSuggestionResponse> apiService = new ApiService<>();
                apiService.sendRequest(SearchSuggestionResponse.class, Request.Method.GET,
                        null, null,
                        createSuggestionListener(), createApiCallback(),
                        SearchActivity.TAG, "/wsapi/search/suggestions"
                                + "?user_id=" + AppUtils.getPreferenceString(SearchActivity.this, "user_id") +
                                "&token=" + AppUtils.getPreferenceString(SearchActivity.this, "token") +
                                "&country_id=" + region_code +
                                "&search_text=" + URLEncoder.encode(searchEditText.getText().toString(), "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Offline, the keyboard is hidden and a snackbar is anchored to the product list view.
            // Retry calls loadSuggestions again, which reads the box's text at that moment rather
            // than the text that failed.
            AppUtils.hideKeyboardForView(SearchActivity.this, searchEditText);
            snackbar = SnackbarHelper.make(findViewById(R.id.search_recycler_view),
                    getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary)).setActionText(getString(R.string.retry)).
                            setActionListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadSuggestions();
                                }
                            }).show();
        }
    }

    /**
     * Hitting the webservice to fetch search result of search products
     */
    private void searchProducts(String query) {

        // The query arrives as a parameter, so trimming is up to the caller. The offline Retry
        // captures this same query and repeats it unchanged. The loading state switched on here is
        // switched off in createProductListener's reply handler.
        if (AppUtils.isNetworkConnected(this)) {
            try {
                setLoadingState(true);
                JSONObject jsonRequest = new JSONObject();

                jsonRequest.put("searchText", query);

                String region_code = AppUtils.getPreferenceString(SearchActivity.this,
                        "prefs_region_country_id");

                jsonRequest.put("countryId", region_code);

                setLoadingState(true);
                ApiService<SearchProductResponse> apiService = new ApiService<>();
                apiService.sendRequest(SearchProductResponse.class, Request.Method.GET,
                        null, null,
                        createProductListener(), createApiCallback(),
                        SearchActivity.TAG, "/wsapi/search/products"
                                + "?user_id=" + AppUtils.getPreferenceString(SearchActivity.this, "user_id") +
                                "&token=" + AppUtils.getPreferenceString(SearchActivity.this, "token") +
                                "&country_id=" + region_code +
                                "&search_text=" + URLEncoder.encode(query, "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            snackbar = SnackbarHelper.make(findViewById(R.id.search_recycler_view),
                    getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary)).setActionText(getString(R.string.retry)).
                            setActionListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    searchProducts(query);
                                }
                            }).show();
        }
    }

    /**
     * Listener for search result call
     *
     * @return listener
     */
    private com.android.volley.Response.Listener<SearchProductResponse> createProductListener() {
        // Turns loading off and hides the keyboard for every reply that reaches it. The success
        // field of the parsed body picks the branch: 200 replaces the products and shows the
        // product list instead of suggestions, 204 offers to add a product, and any other code
        // changes nothing more on screen. A null body shows an invalid-request snackbar.
        return new com.android.volley.Response.Listener<SearchProductResponse>() {
            @Override
            public void onResponse(SearchProductResponse response) {
                setLoadingState(false);
                AppUtils.hideKeyboardForView(SearchActivity.this, searchEditText);
                if (null != response) {
                    if (response.getSuccess() == HttpURLConnection.HTTP_OK) {
                        // Refilled in place, so the list object stays the one the adapter was
                        // built over. The adapter is created on the first successful reply and
                        // only notified after that.
                        products.clear();
                        products.addAll(response.getResult());
                        productRecycler.setVisibility(View.VISIBLE);
                        suggestionRecycler.setVisibility(View.GONE);
                        if (null == productAdapter) {
                            productAdapter = new SearchResultAdapter(products, productClickListener, SearchActivity.this);
                            productRecycler.setAdapter(productAdapter);
                        } else {
                            productAdapter.notifyDataSetChanged();
                        }
                    } else if (response.getSuccess() == 204){
                        showAddProductDialog();
                    }
                } else {
                    snackbar = SnackbarHelper.make(findViewById(R.id.search_recycler_view),
                            getString(R.string.invalid_request)).show();
                }
            }
        };
    }

    /**
     * Listener callback for suggestions webservice
     */
    private com.android.volley.Response.Listener<SearchSuggestionResponse> createSuggestionListener() {
        // Unlike the product listener, it silently ignores a null body or any code other than 200
        // and 204, and it leaves the loading state alone. A 200 refills the suggestions in place,
        // shows them over the products and returns focus to the box. A 204 only empties the list.
        return new com.android.volley.Response.Listener<SearchSuggestionResponse>() {
            @Override
            public void onResponse(SearchSuggestionResponse response) {
                if (null != response) {
                    if (response.getSuccess() == HttpURLConnection.HTTP_OK) {
                        suggestions.clear();
                        suggestions.addAll(response.getResult());

                        suggestionRecycler.setVisibility(View.VISIBLE);
                        productRecycler.setVisibility(View.GONE);

                        if (null != suggestionAdapter) {
                            suggestionAdapter.notifyDataSetChanged();
                        } else {
                            suggestionAdapter = new SuggestionAdapter(suggestions, suggestionClickListener, SearchActivity.this);
                            suggestionRecycler.setAdapter(suggestionAdapter);
                        }

                        searchEditText.requestFocus();
                    } else if (response.getSuccess() == 204) {
                        suggestions.clear();
                        if (null != suggestionAdapter) {
                            suggestionAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

        };
    }

    /**
     * Listener for suggestion clicks
     */
    OnPlaceSelectedListener suggestionClickListener = new OnPlaceSelectedListener() {
        @Override
        public void onPlaceSelected(int position) {
            // Empty suggestion strings are skipped. A valid tap logs the list-click event and
            // searches for the suggestion text as it is, without copying it into the search box.
            if (null != suggestions && null != suggestions.get(position) && suggestions.get(position).length() > 0) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.analytics_event_search_list_click));
                firebaseAnalytics.logEvent(getString(R.string.analytics_event_search_list_click), bundle);

                HashMap<String, Object> props = new HashMap<String, Object>();
                clevertap.event.push(getResources().getString(R.string.analytics_event_search_list_click), props);

                facebookLogger.logEvent(getString(R.string.analytics_event_search_list_click), bundle);

                String query = suggestions.get(position);

                searchProducts(query);
            }
        }
    };

    /**
     * Required by OnPlaceSelectedListener and left empty; the adapters are given the two listener
     * fields instead.
     */
    @Override
    public void onPlaceSelected(int position) {
    }

    /**
     * Listener for search result clicks
     */
    OnPlaceSelectedListener productClickListener = new OnPlaceSelectedListener() {
        @Override
        public void onPlaceSelected(int position) {
            // position indexes products, which holds the latest successful product reply. Logs the
            // click with that product's id and records its brand name as the last screen on
            // ApplicationController. It then opens ProductDetailActivity with the product id and
            // brand name as extras.
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.analytics_event_search_list_click));
            bundle.putString("product_id", products.get(position).getProductId());
            firebaseAnalytics.logEvent(getString(R.string.analytics_event_search_list_click), bundle);

            HashMap<String, Object> props = new HashMap<String, Object>();
            props.put("product_id", products.get(position).getProductId());
            clevertap.event.push(getResources().getString(R.string.analytics_event_search_list_click), props);

            facebookLogger.logEvent(getString(R.string.analytics_event_search_list_click), bundle);

            Intent productDetailIntent = new Intent(SearchActivity.this, ProductDetailActivity.class);
            productDetailIntent.putExtra("extra_string_name_key", products.get(position).getProductId());
            productDetailIntent.putExtra("extra_string_brand_name_key", products.get(position).getBrandName());
            ApplicationController.getInstance().setLastScreen(products.get(position).getBrandName());
            startActivity(productDetailIntent);
        }
    };


    /**
     * Binding views
     */
    private void bindViews() {
        // Each RecyclerView gets its own LinearLayoutManager, because a layout manager can be
        // attached to only one RecyclerView. If the adapter fields are still null here, the lists
        // stay empty until a reply, or the short-text branch of searchRunnable, creates the
        // adapters.
        inflater = this.getLayoutInflater();

        searchEditText = (AutoCompleteTextView) findViewById(R.id.fragment_home_auto_complete_tv);
        clearTextImage = (ImageView) findViewById(R.id.clear_text_iv);
        suggestionRecycler = (RecyclerView) findViewById(R.id.suggestion_recycler_view);
        productRecycler = (RecyclerView) findViewById(R.id.search_recycler_view);

        // Routed to this activity's onClick, which finishes the screen.
        findViewById(R.id.back_from_search_btn).setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        suggestionRecycler.setLayoutManager(layoutManager);
        suggestionRecycler.setHasFixedSize(true);
        suggestionRecycler.setAdapter(suggestionAdapter);

        LinearLayoutManager searchLayoutManager = new LinearLayoutManager(this);
        searchLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        productRecycler.setLayoutManager(searchLayoutManager);
        productRecycler.setHasFixedSize(true);
        productRecycler.setAdapter(productAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_from_search_btn:
                finish();
                break;
        }
    }
    /**
     * Shown when a product reply reports 204. The title feature is requested before
     * setContentView, because window features must be requested before content is set. OK opens
     * AddProductActivity and dismisses the dialog; Cancel only dismisses it.
     */
    public void showAddProductDialog() {
        final Dialog dialog = new Dialog(SearchActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_product_dialog);

        TextView addProductTextView = (TextView) dialog.findViewById(R.id.dialogTextViewOK);
        TextView addDismissTextView = (TextView) dialog.findViewById(R.id.dialogTextViewCancel);
        addProductTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent next = new Intent(SearchActivity.this, AddProductActivity.class);
                startActivity(next);
                dialog.dismiss();
            }
        });
        addDismissTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
