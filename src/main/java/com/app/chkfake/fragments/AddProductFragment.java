/*
 * A form screen for suggesting a product. setupViews registers the brand and description fields
 * with a FormValidator, prefills the brand from a "cat_name" argument, and shows the saved region
 * country, which a CountryDialogFragment pick can replace through onCountrySelected. Pressing
 * submit validates the form, then submitProduct POSTs brand, description and countryId as JSON,
 * with the stored user id and token in the query string. The success listener clears the form,
 * shows the server message and finishes the host activity after 500 ms, while failures go to the
 * error listener inherited from BaseFragment. countryId is the state shared between the country
 * picker and the request.
 */
package com.app.chkfake.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.app.chkfake.beans.addproductbean.AddProductResponse;
import com.app.chkfake.database.CountryDao;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.SnackbarHelper;
import com.app.chkfake.utils.validation.FormValidator;
import com.app.chkfake.utils.validation.RequiredValidator;
import com.traceology.delarue.R;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class AddProductFragment extends BaseFragment implements View.OnClickListener, CountryDialogFragment.OnCountrySelectedListener {

    private static final String TAG = AddProductFragment.class.getSimpleName();
    private EditText brandEditText, descriptionEditText;
    private FormValidator validator;
    /**
     * Country id kept as a string: it starts from the saved region preference in setupViews, is
     * overwritten by onCountrySelected, and is sent as country_id.
     */
    private String countryId = "";
    private TextView countryText;
    /**
     * Brand prefill taken from the "cat_name" argument; it stays empty when that argument is
     * absent.
     */
    String catName = "";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_product;
    }

    @Override
    public void setupViews() {
        validator = new FormValidator(activity);
        // The window resizes, rather than pans, when the soft keyboard opens.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        brandEditText = (EditText) findViewById(R.id.brand_ed);
        descriptionEditText = (EditText) findViewById(R.id.description_ed);
        Bundle bundle = getArguments();
        // When a category name is passed in, the brand field is prefilled and focus moves to the
        // description, the one field still left to type.
        if (bundle != null && bundle.containsKey("cat_name")) {
            catName = bundle.getString("cat_name");
            brandEditText.setText(catName);
            descriptionEditText.requestFocus();
        }
        // The field is registered as a click target, but onClick only acts on the submit button
        // id, so clicks on either field fall through the switch.
        brandEditText.setOnClickListener(this);
        // Each field is checked against AppUtils.getNonBlankPattern(), with its own empty-field
        // message, under the key given here.
        validator.addValidator("brand_name",
                new RequiredValidator(brandEditText, AppUtils.getNonBlankPattern(),
                        getString(R.string.brand_name_empty)));
        descriptionEditText.setOnClickListener(this);
        validator.addValidator("description",
                new RequiredValidator(descriptionEditText, AppUtils.getNonBlankPattern(),
                        getString(R.string.description_empty)));
        findViewById(R.id.submit_button_tv).setOnClickListener(this);

        countryText = (TextView) findViewById(R.id.country_tv);
        countryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CountryDialogFragment dialogFragment = new CountryDialogFragment();
                // The listener is attached just after show(); a selection only comes from a later
                // tap, so the listener is set by then.
                dialogFragment.show(getActivity().getFragmentManager(), CountryDialogFragment.class.getSimpleName());
                dialogFragment.setOnCountrySelectedListener(AddProductFragment.this);
            }
        });
        // The first country comes from the saved region preference, and CountryDao turns that id
        // into the name shown.
        countryId = AppUtils.getPreferenceString(activity, "prefs_region_country_id");
        CountryDao dao = new CountryDao(activity);
        countryText.setText(dao.getCountryNameById(countryId));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_button_tv:
                // If validation fails, nothing is sent and the keyboard is only hidden.
                if (validator.validate()) {
                    submitProduct();
                } else {
                    AppUtils.hideKeyboardForView(activity, brandEditText);
                }
                break;
        }
    }

    /**
     * Sends the form only while a network is connected. Otherwise it shows a snackbar whose Retry
     * action runs validation and this method again.
     */
    private void submitProduct() {
        if (AppUtils.isNetworkConnected(activity)) {
            try {
                // The progress dialog opened here is closed by the success listener or by the base
                // error listener.
                showProgressDialog(true);
                JSONObject params = new JSONObject();
                AppUtils.hideKeyboardForView(activity, brandEditText);
                String userID = AppUtils.getPreferenceString(activity, "user_id");
                params.put("brand_name", brandEditText.getText().toString());
                params.put("description", descriptionEditText.getText().toString());
                params.put("country_id", countryId);
                ApiService<AddProductResponse> service = new ApiService<>();
                com.android.volley.Response.Listener<AddProductResponse> addProductListener = createSubmitListener();
                com.android.volley.Response.ErrorListener addEatinSellerErrorListener = createErrorListener();
                // The user id and token travel in the query string, while the form values travel
                // in the JSON body.
                String url = String.format("/wsapi/products/suggestion?user_id=%s&token=%s",
                        AppUtils.getPreferenceString(activity, "user_id"),
                        AppUtils.getPreferenceString(getActivity(), "token"));
                service.sendRequest(AddProductResponse.class, Request.Method.POST,
                        null, params, addProductListener, addEatinSellerErrorListener,
                        TAG, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            snackbar = SnackbarHelper.make(findViewById(R.id.add_product_parent),
                    getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry))
                    .setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (validator.validate()) {
                                submitProduct();
                            } else {
                                AppUtils.hideKeyboardForView(activity, brandEditText);
                            }
                        }
                    }).show();
        }
    }

    private com.android.volley.Response.Listener<AddProductResponse> createSubmitListener() {
        return new com.android.volley.Response.Listener<AddProductResponse>() {
            @Override
            public void onResponse(AddProductResponse response) {
                showProgressDialog(false);
                if (response != null) {
                    // Success depends on the success code inside the response body being 200
                    // (HttpURLConnection.HTTP_OK), not on the HTTP status line.
                    if (response.getSuccess() == HttpURLConnection.HTTP_OK) {
                        brandEditText.setText("");
                        descriptionEditText.setText("");
                        AppUtils.hideKeyboardForView(activity, brandEditText);
                        snackbar = SnackbarHelper.make(findViewById(R.id.add_product_parent),
                                response.getMessage())
                                .show();
                        // The 500 ms delay keeps the success snackbar on screen briefly before the
                        // host activity is finished.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.finish();
                            }
                        }, 500);
                    }
                } else {
                    // A null parsed response shows the generic invalid-request message.
                    snackbar = SnackbarHelper.make(findViewById(R.id.add_product_parent),
                            getString(R.string.invalid_request)).show();
                }
            }
        };
    }

    @Override
    public void onCountrySelected(int cid, String cName, String cCode, String image) {
        // Stores the picked id as its decimal string, so cid 42 becomes "42", ready to send as
        // country_id; the code and image are ignored.
        countryId = "" + cid;
        countryText.setText(cName);
    }

}
