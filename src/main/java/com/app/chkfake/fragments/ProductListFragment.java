package com.app.chkfake.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.app.chkfake.ApplicationController;
import com.app.chkfake.activity.HomeActivity;
import com.app.chkfake.activity.ProductDetailActivity;
import com.app.chkfake.adapters.TopVerifiedAdapter;
import com.app.chkfake.beans.topverifiedbean.TopVerifiedResponse;
import com.app.chkfake.database.DataContract;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.SnackbarHelper;
import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.traceology.delarue.R;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import com.android.volley.Response.Listener;

/**
 * Lists products of one of the following kinds:
 * Top verified products, read from the local database
 * Products of a category
 * Products of a brand
 * Products found by a search text
 */
public class ProductListFragment extends BaseFragment {

    /**
     * Passed as the request tag to every ApiService call in this fragment.
     */
    private static final String TAG = ProductListFragment.class.getSimpleName();
    /**
     * Products shown in the list
     */
    private ArrayList<TopVerifiedResponse.ResultEntity> products = new ArrayList<>();
    /**
     * Created by the first load that returns data and bound to the same products list. Loads
     * therefore clear and refill that list in place and then call notifyDataSetChanged. Assigning
     * a new list to products would leave the adapter showing the old one.
     */
    private TopVerifiedAdapter adapter = null;
    /**
     * Below :listView: is contain reference of Listview
     */
    private ListView listView;
    /**
     * Holds the fragment whose setupViews ran last. The back key listener below is attached
     * through it.
     */
    public static ProductListFragment instance;
    CleverTapAPI cleverTap;
    AppEventsLogger facebookLogger;
    FirebaseAnalytics firebaseAnalytics;
    // Listing mode: 1 when top verified products are shown, otherwise 0.
    int topVerifiedMode;

    /**
     * @return Layout of this fragment.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_list_view;
    }

    /**
     * Sets up analytics, reads the arguments to choose which products to list,
     * and handles clicks on items and the back key.
     */
    @Override
    public void setupViews() {
        // Must be set before the back key listener is attached, since that code reaches the view
        // through this field.
        instance = this;
        /** FaceBook**/
        try {
            // A failure here is only printed. Any field not yet assigned when it happens stays
            // null, and the click listener below uses all three fields.
            facebookLogger = AppEventsLogger.newLogger(getActivity());
            /**CleverTap**/
            cleverTap = CleverTapAPI.getDefaultInstance(getActivity());

            // Obtain the FirebaseAnalytics instance.
            firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

            // Set current screen name
            firebaseAnalytics.setCurrentScreen(getActivity(), getResources().getString(R.string.analytics_home_title),
                    getClass().getName());
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        // Assign reference to objects in layout
        listView = (ListView) findViewById(R.id.fragment_list_view);

        new HomeActivity();
        // Define type of list appearing
        topVerifiedMode = 0;

        // Get data from argument values
        Bundle activityBundle = getArguments();
        // With no arguments, no load runs and the list stays empty. The click and back key
        // listeners are still attached.
        if (activityBundle != null) {

            // Set back arrow to show on home screen header
            ((HomeActivity) getActivity()).isBackArrowShown = true;

            // Top verified products, read from the local database
            if (activityBundle.containsKey("showMoreTopVerified")) {
                // The argument keys are checked in this order, so if a bundle holds several of
                // them only the first match is used.
                topVerifiedMode = 1;
                // Show header text
                ((HomeActivity) getActivity()).showHeaderText(getString(R.string.top_verified_products));

                // Reads the list synchronously from the content provider. This mode needs no
                // network and has no retry snackbar.
                loadProductsFromDatabase();
            }
            // Products of a category
            else if (activityBundle.containsKey("showCategoryItems")) {
                // Define the variables according to the values
                String categoryId = activityBundle.getString("showCategoryItems");
                String categoryName = activityBundle.getString("categoryName");

                // Display category item name as a header
                ((HomeActivity) getActivity()).showHeaderText(categoryName);

                // The category id argument must be a decimal integer string. parseInt throws
                // otherwise, and nothing here catches it.
                loadCategoryProducts(Integer.parseInt(categoryId));
            }
            // Products of a brand
            else if (activityBundle.containsKey("showBrandItems")) {
                // Define the variables according to the values
                String brandId = activityBundle.getString("showBrandItems");
                String brandName = activityBundle.getString("brandName");

                // Display brand item name as a header
                ((HomeActivity) getActivity()).showHeaderText(brandName);

                // Same rule as for categories: the brand id must parse as an integer.
                loadBrandProducts(Integer.parseInt(brandId));
            }
            // Search text from a deeplink
            else if (activityBundle.containsKey("searchFromDeeplink")) {
                // Define the variables according to the values
                String searchText = activityBundle.getString("searchFromDeeplink");

                // Display back icon
                ((HomeActivity) getActivity()).setLeftIconResource(R.drawable.ic_back_white);

                // The text is passed as received. URL encoding happens when the request is built.
                searchProducts(searchText);
            }
        }

        // Listener to catch click even on any of the elements in the list
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The position indexes straight into products, which is the list the adapter shows, so
            // rows and entries stay aligned.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Get product ID of the clicled product
                //@event Clicks on product on product listing
                //@param1 product id
                int productId = products.get(position).getProductId();
                // The same event name goes to three services. Firebase and Facebook get this
                // bundle with the item name and product id; CleverTap gets a map holding only the
                // product id.
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.analytics_event_product_list_click));
                params.putString("product_id", Integer.toString(productId));

                firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_product_list_click), params);


                HashMap<String, Object> productbrand = new HashMap<String, Object>();
                productbrand.put("product_id",Integer.toString(productId));
                cleverTap.event.push(getResources().getString(R.string.analytics_event_product_list_click), productbrand);


                facebookLogger.logEvent(getResources().getString(R.string.analytics_event_product_list_click), params);


                // The product id travels as a string under "extra_string_name_key", not as an int
                // extra.
                Intent intent = new Intent(activity, ProductDetailActivity.class);

                // Pass data to ProductDeataildActivity
                intent.putExtra("extra_string_name_key", Integer.toString(products.get(position).getProductId()));
                intent.putExtra("extra_string_brand_name_key", products.get(position).getBrandName());


                // Records the brand name of the clicked product as the last screen.
                ApplicationController.getInstance().setLastScreen(products.get(position).getBrandName());

                startActivity(intent);

                // Called right after startActivity so that the slide animations apply to this
                // transition.
                getActivity().overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left);

            }

        });

        /**
         * Handle the back key on the view of this fragment: reset the header and go back.
         */
        ProductListFragment.instance.getView().setFocusableInTouchMode(true);
        // The view has to be focusable in touch mode and hold focus, or back key events never
        // reach the listener below.
        ProductListFragment.instance.getView().requestFocus();
        ProductListFragment.instance.getView().setOnKeyListener(new View.OnKeyListener() {

            @Override

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                    // handle back press event once, when the key is released
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        ((HomeActivity) getActivity()).resetHeader();
                        ((HomeActivity) getActivity()).onBackPressed();
                    }

                    // consumes the back press event
                    return true;
                }
                // Keys other than back are not consumed and pass on to the normal handling.
                return false;
            }
        });
    }

    /**
     * Searches products by text for the stored country. When offline, a snackbar offers a retry
     * that calls this method again with the same text. The request is a GET with every value in
     * the query string.
     */
    private void searchProducts(final String searchText) {
        if (AppUtils.isNetworkConnected(getActivity())) {

            try {

                JSONObject parameters = new JSONObject();
                parameters.put("searchText", searchText);

                // Include country code parameter
                String countryId = AppUtils.getPreferenceString(getActivity(), "prefs_region_country_id");
                parameters.put("countryId", countryId);

                // Show progess dialog
                showProgressDialog(true);

                ApiService<TopVerifiedResponse> moreProductsRequest = new ApiService<>();
                moreProductsRequest.sendRequest(TopVerifiedResponse.class, Request.Method.GET, null, null,
                        searchResponseListener(), createErrorListener(), TAG, "/wsapi/search/products?" +
                                "user_id=" +
                                AppUtils.getPreferenceString(activity, "user_id") +
                                "&token=" +
                                AppUtils.getPreferenceString(getActivity(), "token") +
                                "&country_id=" +
                                countryId +
                                "&search_text=" + URLEncoder.encode(searchText, "utf-8"));
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        } else {
            // The retry runs only when the action is tapped, and it repeats the check for a
            // connection.
            snackbar = SnackbarHelper.make(findViewById(R.id.fragment_list_view), getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Retry to get data
                            searchProducts(searchText);
                        }
                    }).show();
        }
    }

    /**
     * Lists the products of one brand for the stored country. The int brand id is appended to the
     * query unencoded. When offline, a retry snackbar is shown.
     */
    private void loadBrandProducts(final int brandId) {
        if (AppUtils.isNetworkConnected(getActivity())) {

            try {

                JSONObject parameters = new JSONObject();

                // Include country code parameter
                String countryId = AppUtils.getPreferenceString(getActivity(), "prefs_region_country_id");
                parameters.put("countryId", countryId);

                // Show progess dialog
                showProgressDialog(true);

                ApiService<TopVerifiedResponse> moreProductsRequest = new ApiService<>();
                moreProductsRequest.sendRequest(TopVerifiedResponse.class, Request.Method.GET, null, null,
                        brandResponseListener(), createErrorListener(), TAG, "/wsapi/search/products/brand?" +
                                "user_id=" +
                                AppUtils.getPreferenceString(activity, "user_id") +
                                "&token=" +
                                AppUtils.getPreferenceString(getActivity(), "token") +
                                "&country_id=" +
                                countryId +
                                "&brand_id=" + brandId);

                // The logged URL leaves out the token.
                Log.v("", "/wsapi/search/products/brand?" +
                        "user_id=" +
                        AppUtils.getPreferenceString(activity, "user_id") +
                        "&country_id=" +
                        countryId +
                        "&brand_id=" + brandId);


            } catch (Exception exception) {
                exception.printStackTrace();
            }

        } else {
            snackbar = SnackbarHelper.make(findViewById(R.id.fragment_list_view), getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Retry to get data
                            loadBrandProducts(brandId);
                        }
                    }).show();
        }
    }

    /* Show a dialog telling that there are no products; OK goes back */
    private void showNoProductsDialog() {
        // Reuses the add_product_dialog layout and replaces its text with the "no products"
        // message.
        final Dialog dialog = new Dialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.add_product_dialog);

        // Assign reference to the buttons
        TextView buttonOk = (TextView) dialog.findViewById(R.id.dialogTextViewOK);
        TextView buttonCancel = (TextView) dialog.findViewById(R.id.dialogTextViewCancel);
        TextView textViewDesc = (TextView) dialog.findViewById(R.id.text);

        // Show approriate text into the ui components
        textViewDesc.setText(getString(R.string.no_products_to_be_displayed));
        buttonOk.setText(getString(R.string.ok_caps));

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then the header is reset and the screen goes
                // back.
                dialog.dismiss();
                ((HomeActivity) getActivity()).resetHeader();
                ((HomeActivity) getActivity()).onBackPressed();
            }
        });
        dialog.show();
    }

    /**
     * Handles search results. A 200 replaces the list, and a 200 with an empty result also opens
     * the "no products" dialog. A 204 opens the dialog without clearing the list. Any other code
     * only hides the progress dialog. A null response shows an invalid request snackbar.
     */
    private Listener<TopVerifiedResponse> searchResponseListener() {
        return new Listener<TopVerifiedResponse>() {
            @Override
            public void onResponse(final TopVerifiedResponse response) {
                // Hide the progress dialog
                showProgressDialog(false);

                if (response != null) {

                    // Clearing and then adding keeps the list object that the adapter holds.
                    if (response.getSuccess() == HttpURLConnection.HTTP_OK) {

                        // Remove all elements
                        products.clear();

                        // Add all items receied from web service into ArrayList
                        products.addAll(response.getResult());

                        // If the adapter is not created till now
                        if (adapter == null) {
                            // Create adapter
                            adapter = new TopVerifiedAdapter(activity, products);
                            // Bind adapter to collection view
                            listView.setAdapter(adapter);
                        } else {
                            // Not required but to synchronize the UI, call below method
                            adapter.notifyDataSetChanged();
                        }

                        // Unlike the brand and category listeners, search treats an empty 200
                        // result as "no products".
                        if (products.isEmpty()) {
                            // Present dialog to return to previous screen
                            showNoProductsDialog();
                        }

                    }
                    // No products found
                    else if (response.getSuccess() == 204) {
                        // Present dialog to return to previous screen
                        showNoProductsDialog();
                    }
                } else {
                    /* Display message */
                    snackbar = SnackbarHelper
                            .make(findViewById(R.id.fragment_list_view),
                                    getString(R.string.invalid_request))
                            .show();
                }
            }
        };
    }

    /**
     * Same handling as the search listener, except that an empty 200 result leaves an empty list
     * with no dialog.
     */
    private Listener<TopVerifiedResponse> brandResponseListener() {
        return new Listener<TopVerifiedResponse>() {
            @Override
            public void onResponse(final TopVerifiedResponse response) {
                // Hide the progress dialog
                showProgressDialog(false);

                if (response != null) {

                    if (response.getSuccess() == HttpURLConnection.HTTP_OK) {
                        // Remove all elements
                        products.clear();

                        // Add all items receied from web service into ArrayList
                        products.addAll(response.getResult());

                        // If the adapter is not created till now
                        if (adapter == null) {
                            // Create adapter
                            adapter = new TopVerifiedAdapter(activity, products);
                            // Bind adapter to collection view
                            listView.setAdapter(adapter);
                        } else {
                            // Not required but to synchronize the UI, call below method
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // No products found
                    else if (response.getSuccess() == 204) {
                        // Present dialog to return to previous screen
                        showNoProductsDialog();
                    }

                } else {
                    /* Display message */
                    snackbar = SnackbarHelper
                            .make(findViewById(R.id.fragment_list_view),
                                    getString(R.string.invalid_request))
                            .show();
                }
            }
        };
    }

    /**
     * Same handling as the brand listener: an empty 200 result shows an empty list and no dialog.
     */
    private Listener<TopVerifiedResponse> categoryResponseListener() {
        return new Listener<TopVerifiedResponse>() {
            @Override
            public void onResponse(final TopVerifiedResponse response) {
                // Hide the progress dialog
                showProgressDialog(false);

                if (response != null) {

                    if (response.getSuccess() == HttpURLConnection.HTTP_OK) {
                        // Remove all elements
                        products.clear();

                        // Add all items receied from web service into ArrayList
                        products.addAll(response.getResult());

                        // If the adapter is not created till now
                        if (adapter == null) {
                            // Create adapter
                            adapter = new TopVerifiedAdapter(activity, products);
                            // Bind adapter to collection view
                            listView.setAdapter(adapter);
                        } else {
                            // Not required but to synchronize the UI, call below method
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // No products found
                    else if (response.getSuccess() == 204) {
                        // Present dialog to return to previous screen
                        showNoProductsDialog();
                    }

                } else {
                    /* Display message */
                    snackbar = SnackbarHelper
                            .make(findViewById(R.id.fragment_list_view),
                                    getString(R.string.invalid_request))
                            .show();
                }
            }
        };
    }

    /**
     * Lists the products of one category for the stored country. When offline, a retry snackbar
     * calls this method again with the same id.
     */
    private void loadCategoryProducts(final int categoryId) {
        if (AppUtils.isNetworkConnected(getActivity())) {

            try {

                JSONObject parameters = new JSONObject();

                // Include country code parameter
                String countryId = AppUtils.getPreferenceString(getActivity(), "prefs_region_country_id");
                parameters.put("countryId", countryId);

                // Show progess dialog
                showProgressDialog(true);

                ApiService<TopVerifiedResponse> moreProductsRequest = new ApiService<>();
                moreProductsRequest.sendRequest(TopVerifiedResponse.class, Request.Method.GET, null, null,
                        categoryResponseListener(), createErrorListener(), TAG, "/wsapi/search/products/category?" +
                                "user_id=" +
                                AppUtils.getPreferenceString(activity, "user_id") +
                                "&token=" +
                                AppUtils.getPreferenceString(getActivity(), "token") +
                                "&country_id=" +
                                countryId +
                                "&category_id=" + categoryId);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        } else {
            snackbar = SnackbarHelper.make(findViewById(R.id.fragment_list_view), getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Retry to get data
                            loadCategoryProducts(categoryId);
                        }
                    }).show();
        }
    }


    // Load products from database
    // This method will fetch products from database if data exists and load it in the collection view
    private void loadProductsFromDatabase() {
        // Uri of the top verified products table
        Uri restoUri = DataContract.TOP_VERIFIED_URI;
        // Query the local database table using the content provider
        Cursor cursor = activity.getContentResolver().query(restoUri, null, null, null, "sequence asc");

        // If there are records, iterate through the records and fill the model
        if ((cursor != null) && (cursor.moveToFirst())) {
            // Clear previous list
            products.clear();

            // Rows arrive ordered by the "sequence" column, ascending, and are added in that
            // order. The list is cleared only when at least one row exists; with no rows, earlier
            // contents stay. An empty table shows an empty list and no dialog.
            do {
                TopVerifiedResponse.ResultEntity product = new TopVerifiedResponse.ResultEntity();

                // Read all the attributes from cursor attribute
                int productId = cursor.getInt(cursor.getColumnIndex("product_id"));
                String name = cursor.getString(cursor.getColumnIndex("product_name"));
                int brandId = cursor.getInt(cursor.getColumnIndex("brand_id"));
                String brandName = cursor.getString(cursor.getColumnIndex("brand_name"));
                String imagePath = cursor.getString(cursor.getColumnIndex("image_path"));
                String modelNo = cursor.getString(cursor.getColumnIndex("model_number"));
                String thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));

                // Add attributes to the model
                product.setProductId(productId);
                product.setProductName(name);
                product.setBrandId(brandId);
                product.setBrandName(brandName);
                product.setImagePath(imagePath);
                product.setModelNo(modelNo);
                product.setThumbnailPath(thumbnail);

                // Add the model into the ArrayCollection
                products.add(product);
            } while (cursor.moveToNext());

            // Close the cursor to avoid memory leak
            cursor.close();
        } else if (cursor != null) {
            // Close an empty cursor as well
            cursor.close();
        }

        // If ArrayList contain items
        if (products != null) {
            // If adapter is not created yet
            if (adapter == null) {
                // Create object to the adapter class
                adapter = new TopVerifiedAdapter(activity, products);
                // This method is attaching TopVerifiedAdapter with listview
                listView.setAdapter(adapter);
            }
            // If adapter is available
            else {
                // Synchronize the UI with the data
                adapter.notifyDataSetChanged();
            }
        }
    }
}
