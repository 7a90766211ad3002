/*
 * Shows the pending purchase items held by the application controller, lets the user retry failed
 * image uploads, and submits the uploaded items as purchase details for the current report. An
 * image upload posts a Base64 JPEG to the media endpoint. Its success and error listeners rewrite
 * the matching item in the controller's pending list and the per-tag status map, then refresh the
 * list and the submit button. A local broadcast on "image_upload_status" triggers the same
 * refresh. The submit button is greyed and unclickable while a meta result's tag is marked
 * in_progress or failed; submitting posts the items with status uploaded under the report id.
 */
package com.app.chkfake.incidentreporting.ui.sharepurchagedetails.upload;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.activity.BaseActivity;
import com.app.chkfake.adapters.PurchaseSummaryAdapter;
import com.app.chkfake.beans.purchasedetailsbean.SavePurchaseDetailsResponse;
import com.app.chkfake.customUi.LoadingDialog;
import com.app.chkfake.incidentreporting.ui.report.vo.PurchaseMetaResponse;
import com.app.chkfake.incidentreporting.ui.sharepurchagedetails.model.IncidentDetails;
import com.app.chkfake.listeners.FragmentContract;
import com.app.chkfake.model.UploadUrlResponse;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.SnackbarHelper;
import com.traceology.delarue.R;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadActivity extends BaseActivity implements View.OnClickListener, FragmentContract {

    private static final String TAG = UploadActivity.class.getSimpleName();

    private ImageView closeButton;

    private TextView headerTitle;
    Button submitButton;

    RecyclerView recyclerView;

    JSONArray detailsArray;
    /**
     * Request body built by buildDetailsAndSubmit and read by submitDetails, holding one "details"
     * array; it is rebuilt on every submit tap and is null before the first one.
     */
    JSONObject requestDetails;
    PurchaseSummaryAdapter adapter;
    /**
     * Taken from the "Tag" intent extra and left at 0 when the extra is absent.
     */
    int tag;
    /**
     * showProgress does nothing while this is null.
     */
    private LoadingDialog progressDialog;
    /**
     * Reassigned from the controller's pending shares in setupAdapter, retryUpload and
     * refreshList; setupAdapter and refreshList cast it to ArrayList, so the controller must
     * return one.
     */
    List<IncidentDetails> items = new ArrayList<>();

    /**
     * Any broadcast on the local "image_upload_status" action, whatever its extras, only reloads
     * the list and the submit button state.
     */
    private BroadcastReceiver uploadStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views and adapter are created before the receiver is registered, because refreshList
        // uses both adapter and submitButton.
        initViews();
        // Register receiver for upload status updates
        LocalBroadcastManager.getInstance(this).registerReceiver(
                uploadStatusReceiver,
                new IntentFilter("image_upload_status")
        );
    }

    @Override
    protected void onDestroy() {
        // Unregister receiver to prevent memory leaks
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadStatusReceiver);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_upload2;
    }

    /**
     * Left empty; views are built by initViews from onCreate.
     */
    @Override
    public void setupViews() {

    }

    /**
     * Ignored while the activity is finishing or no dialog is set; any exception from showing or
     * dismissing is printed and swallowed.
     */
    @Override
    public void showProgress(boolean isShow) {
        try {
            if (!isFinishing()) {
                if (progressDialog != null) {
                    if (isShow) {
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
    public void onClick(View view) {
        // initViews attaches this listener only to the submit button; the close icon gets its own
        // listener that also calls finish.
        switch (view.getId()) {

            case R.id.cross_iv:
                UploadActivity.this.finish();
                break;
            case R.id.update_submit_btn:
                buildDetailsAndSubmit();
                break;
        }
    }

    boolean isFirstLoad = true;
    int layoutId = 1;

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        headerTitle = (TextView) findViewById(R.id.header_center_image);
        closeButton = (ImageView) findViewById(R.id.drawer_toggle);
        submitButton = (Button) findViewById(R.id.update_submit_btn);
        submitButton.setOnClickListener(this);
        // The header image is hidden so that the title text shows in the header instead.
        findViewById(R.id.image).setVisibility(View.GONE);
        headerTitle.setVisibility(View.VISIBLE);
        headerTitle.setText(R.string.upload_your_details);
        closeButton.setImageResource(R.drawable.ic_cancel_white);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Extras are read and the adapter is attached only after recyclerView has been found,
        // since setupAdapter needs it.
        readIntentExtras();
        setupAdapter();
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("Tag")) {
                tag = extras.getInt("Tag");
            }
        }
    }

    private void setupAdapter() {

        // The adapter gets the controller's pending shares together with its meta results, which
        // the rows are drawn from.
        items = ApplicationController.getInstance().getPendingShares();
        adapter = new PurchaseSummaryAdapter(UploadActivity.this, (ArrayList<IncidentDetails>) items, ApplicationController.getInstance().getMetaResults());
        recyclerView.setAdapter(adapter);
    }


    /**
     * Builds one entry per item whose status is "uploaded". For example, statuses uploaded,
     * failed, uploaded give a details array of two entries. An exception while building, such as a
     * null status, is swallowed, and submission still goes ahead with whatever requestDetails
     * holds at that point; an exception before the final put leaves it as an empty object.
     */
    private void buildDetailsAndSubmit() {
        try {
            requestDetails = new JSONObject();
            detailsArray = new JSONArray();

            JSONArray detailsArray = new JSONArray();

            for (int i = 0; i < items.size(); i++) {
                IncidentDetails details = items.get(i);

                // Only process successfully uploaded items
                if (details.getStatus().equalsIgnoreCase("uploaded")) {
                    JSONObject obj = new JSONObject();

                    // The reference is the file id that the upload listener stored from the
                    // server's response.
                    obj.put("file_id", details.getReference());

                    // Optional comment
                    Object comment = (details.getCategory() != null && details.getCategory().length() >= 1)
                            ? details.getCategory()
                            : JSONObject.NULL;
                    // A category of at least one character is sent as the comment; a null or empty
                    // category sends JSON null, for example "comment": null.
                    obj.put("comment", comment);

                    detailsArray.put(obj);
                }
            }

            requestDetails.put("details", detailsArray);

        } catch (Exception e) {
            // ignore
        }

        // Now proceed to API submission
        submitDetails();
    }


    /**
     * Scans the meta results in order. The first tag whose status in the map is in_progress or
     * failed disables the button and stops the scan; each other tag re-enables it. With no meta
     * results the loop never runs and the button keeps its state.
     */
    @Override
    protected void onResume() {
        super.onResume();

        for (int i = 0; i < ApplicationController.getInstance().getMetaResults().size(); i++) {
            if (ApplicationController.getInstance().getStringMap().get(ApplicationController.getInstance().getMetaResults().get(i).getImage_tag()) == "in_progress"||ApplicationController.getInstance().getStringMap().get(ApplicationController.getInstance().getMetaResults().get(i).getImage_tag()) == "failed"  ) {
                submitButton.setClickable(false);
                submitButton.setBackgroundResource(R.color.app_color_indeterminate);
                break;
            } else {
                submitButton.setClickable(true);
                submitButton.setBackgroundResource(R.color.app_color_secondary);
            }
        }
    }

    /**
     * id indexes the meta results. Each pending item whose date equals that result's image tag and
     * whose status is failed is re-encoded from its file and uploaded again. The tag is set to
     * in_progress and the list redrawn before encoding, so the row shows the retry at once.
     */
    public void retryUpload(int id) {
        items=ApplicationController.getInstance().getPendingShares();

        for (int i = 0; i < items.size(); i++) {
            if(TextUtils.equals(ApplicationController.getInstance().getMetaResults().get(id).getImage_tag(), items.get(i).getDate())){
                if(items.get(i).getStatus()=="failed"){
                    ApplicationController.getInstance().getStringMap().put(ApplicationController.getInstance().getMetaResults().get(id).getImage_tag(), "in_progress");
                    adapter.notifyDataSetChanged();
                    // The item's time holds its local file path. decodeFile returns null for an
                    // unreadable path; such an item is marked failed and not uploaded.
                    Bitmap bitmap = BitmapFactory.decodeFile(items.get(i).getTime());
                    if (bitmap == null) {
                        markUploadFailed(items.get(i).getDate(), items.get(i).getTime(), items.get(i));
                        continue;
                    }
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    try {
                        // JPEG at quality 100; if compressing throws, the error is printed and
                        // whatever the stream holds is still encoded and sent.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    byte[] byteArray = stream.toByteArray();
                    // Base64.DEFAULT inserts line breaks into the output, and the string is sent
                    // with them.
                    String encodeImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                    // The date holds the tag and the time holds the file path, matching the fields
                    // the listeners write back.
                    uploadImage(encodeImage, items.get(i).getDate(), items.get(i).getTime(), items.get(i));
                }
            }
        }
        Log.d("Size::",""+items.size());

    }

    /**
     * Raises the controller's isOffline flag and returns the row position to the caller with
     * RESULT_OK.
     */
    public void finishWithPosition(int position) {
        ApplicationController.getInstance().isOffline=true;
        Intent intent = new Intent();
        intent.putExtra("position", position);
        setResult(RESULT_OK, intent);
        finish();
    }
    /**
     * Called by the submit listener with true once the server reports success.
     */
    public void finishWithResult(boolean value) {
        Intent intent = new Intent();
        intent.putExtra("isDataUploaded", value);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Pushes fresh lists into the adapter, then repeats the button check from onResume. It is
     * called from the broadcast receiver, both upload listeners and markUploadFailed.
     */
    public void refreshList(){
        items=ApplicationController.getInstance().getPendingShares();
        adapter.updateItems((ArrayList<IncidentDetails>) items,ApplicationController.getInstance().getMetaResults());

        for (int i = 0; i < ApplicationController.getInstance().getMetaResults().size(); i++) {
            if (ApplicationController.getInstance().getStringMap().get(ApplicationController.getInstance().getMetaResults().get(i).getImage_tag()) == "in_progress"|| ApplicationController.getInstance().getStringMap().get(ApplicationController.getInstance().getMetaResults().get(i).getImage_tag()) == "failed" ) {
                submitButton.setClickable(false);
                submitButton.setBackgroundResource(R.color.app_color_indeterminate);
                break;
            } else {
                submitButton.setClickable(true);
                submitButton.setBackgroundResource(R.color.app_color_secondary);
            }
        }
    }

    /**
     * The first argument carries the Base64 image string. ir_id is the same reportId later
     * sent with the submit request.
     */
    private void uploadImage(String imageUrl, final String tag, final String imageRef, final IncidentDetails details) {
        // When offline, the item is marked failed at once. The snackbar's retry action calls this
        // method again with the same arguments, so connectivity is checked again.
        if (AppUtils.isNetworkConnected(this)) {
            try {
                // The last path segment becomes the file name, for example "/storage/pics/a.jpg"
                // gives "a.jpg"; a path with no slash is used whole.
                String[] tokens = imageRef.split("/");
                String fileName = tokens[tokens.length - 1];
                JSONObject params = new JSONObject();
                params.put("tag",tag);
                params.put("ir_id",ApplicationController.getInstance().reportId);
                params.put("content_type", "image/jpg");
                params.put("original_filename", fileName);
                params.put("base64_enc_media_string", imageUrl);
                // The user id and token travel in the query string and the image in the JSON body.
                // Both listeners capture the same tag, path and item, so the response can be
                // written back to the right row.
                new ApiService<UploadUrlResponse>().sendRequest(UploadUrlResponse.class, Request.Method.POST, null, params,
                        createUploadListener(tag, imageRef, details), createErrorListener(tag, imageRef, details),
                        TAG, "/wsapi/media/reports/upload" + "?user_id=" + AppUtils.getPreferenceString(this, "user_id") + "&token=" + AppUtils.getPreferenceString(this, "token"));
            } catch (Exception ex) {
                // If building or sending the request throws, the error is only printed, and the
                // item and its tag status stay as they were.
                ex.printStackTrace();
            }
        } else {
            markUploadFailed(tag, imageRef, details);
            snackbar = SnackbarHelper.make(findViewById(R.id.relativeLayout), getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry))
                    .setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uploadImage(imageUrl, tag, imageRef, details);
                        }
                    }).show();
        }
    }

    /**
     * A null response changes nothing. Otherwise the item is looked up with indexOf, so matching
     * depends on IncidentDetails equality. If the item is not found, no field or map entry
     * changes, but the list is still refreshed.
     */
    private Response.Listener<UploadUrlResponse> createUploadListener(final String tag, final String imageRef, final IncidentDetails details) {
        return new Response.Listener<UploadUrlResponse>() {
            @Override
            public void onResponse(UploadUrlResponse response) {
                if (response != null) {
                    int statusCode = response.getStatusCode();
                    String message = response.getMessage();
                    String token = response.getToken();
                    String imagesRef = response.getFileId();
                    String url = response.getBaseUrl();

                    // Find the item in the array list
                    int foundIdx = ApplicationController.getInstance().getPendingShares().indexOf(details);
                    if (foundIdx != -1) {
                        // item is the same object as details; its fields are set and it is written
                        // back at the found index.
                        IncidentDetails item = details;
                        // The fields are reused: time keeps the file path, location the returned
                        // token, reference the file id, and date the tag.
                        item.setTime(imageRef);
                        item.setLocation(token);
                        item.setReference(imagesRef);
                        item.setDate(tag);

                        // The status code comes from the parsed response body. On 200 the
                        // description holds the base URL and the item and map entry become
                        // uploaded; any other code clears the description and marks both failed,
                        // which keeps the item out of the submit body.
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            item.setDescription(url);
                            item.setStatus("uploaded");
                            ApplicationController.getInstance().getStringMap().put(tag, "uploaded");
                        } else {
                            item.setDescription("");
                            item.setStatus("failed");
                            ApplicationController.getInstance().getStringMap().put(tag, "failed");
                        }
                        // Store the updated item back in the list
                        ApplicationController.getInstance().getPendingShares().set(foundIdx, item);
                    }

                    // Always refresh UI
                    refreshList();
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }

    private Response.ErrorListener createErrorListener(final String tag, final String imageRef, final IncidentDetails details) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The map entry is set to failed before the lookup, so the submit button is
                // disabled even when the item is no longer in the list.
                ApplicationController.getInstance().getStringMap().put(tag, "failed");

                int foundIdx = ApplicationController.getInstance().getPendingShares().indexOf(details);
                if (foundIdx != -1) {
                    NetworkResponse networkResponse = error.networkResponse;
                    IncidentDetails item = details;
                    item.setTime(imageRef);
                    item.setLocation("");
                    item.setReference("");
                    item.setStatus("failed");
                    item.setDate(tag);
                    ApplicationController.getInstance().getPendingShares().set(foundIdx, item);

                    // The message is only written to the log. A missing response is told apart by
                    // its exact class, so a subclass of TimeoutError or NoConnectionError stays
                    // "Unknown error".
                    String errorMessage = "Unknown error";
                    if (networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            errorMessage = "Request timeout";
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                            errorMessage = "Failed to connect server";
                        }
                    } else {
                        // The body must be JSON with "status" and "message"; otherwise the
                        // JSONException is printed and "Unknown error" remains. For example, a 401
                        // with message "Invalid token" gives "Invalid token Please login again",
                        // while a 403 keeps "Unknown error".
                        String result = new String(networkResponse.data);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");
                            Log.e("Error Status", status);
                            Log.e("Error Message", message);

                            if (networkResponse.statusCode == 404) {
                                errorMessage = "Resource not found";
                            } else if (networkResponse.statusCode == 401) {
                                errorMessage = message + " Please login again";
                            } else if (networkResponse.statusCode == 400) {
                                errorMessage = message + " Check your inputs";
                            } else if (networkResponse.statusCode == 500) {
                                errorMessage = message + " Something is getting wrong";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i("Error", errorMessage);
                    error.printStackTrace();
                }

                refreshList();
                adapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * Applies the same item and map changes as the error listener, without a network response. It
     * is used when offline or when the image file cannot be decoded.
     */
    private void markUploadFailed(String tag, String imageRef, IncidentDetails details) {
        ApplicationController.getInstance().getStringMap().put(tag, "failed");
        int foundIdx = ApplicationController.getInstance().getPendingShares().indexOf(details);
        if (foundIdx != -1) {
            IncidentDetails item = details;
            item.setTime(imageRef);
            item.setLocation("");
            item.setReference("");
            item.setStatus("failed");
            item.setDate(tag);
            ApplicationController.getInstance().getPendingShares().set(foundIdx, item);
        }
        refreshList();
        adapter.notifyDataSetChanged();
    }

    private Response.Listener<SavePurchaseDetailsResponse> createSubmitListener() {
        return new Response.Listener<SavePurchaseDetailsResponse>() {
            @Override
            public void onResponse(SavePurchaseDetailsResponse response) {
                // Only a success value of 200 finishes with isDataUploaded true; any other value
                // leaves the activity open.
                if (response.getSuccess() == HttpURLConnection.HTTP_OK) {
                    finishWithResult(true);
                }
            }
        };
    }

    /**
     * requestDetails must already have been built by buildDetailsAndSubmit. The report id goes in
     * the query string, the same id that uploadImage sends as ir_id.
     */
    private void submitDetails() {
        if (AppUtils.isNetworkConnected(this)) {
            try {
                Log.d("Base Array", requestDetails.toString());
                String region_country_id = AppUtils.getPreferenceString(this, "prefs_region_country_id");
                showProgress(true);

                new ApiService<SavePurchaseDetailsResponse>()
                        .sendRequest(
                                SavePurchaseDetailsResponse.class,
                                Request.Method.POST, null,
                                requestDetails,
                                createSubmitListener(), createApiCallback(),
                                TAG,
                                "/wsapi/reports/purchase/details/v2"
                                        + "?user_id=" + AppUtils.getPreferenceString(this, "user_id")
                                        + "&token=" + AppUtils.getPreferenceString(this, "token")
                                        + "&ir_id=" + ApplicationController.getInstance().reportId
                        );
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // The retry action calls this method again and resends the body already built, without
            // re-reading the items.
            snackbar = SnackbarHelper.make(findViewById(R.id.relativeLayout), getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry))
                    .setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitDetails();
                        }
                    }).show();
        }
    }

}
