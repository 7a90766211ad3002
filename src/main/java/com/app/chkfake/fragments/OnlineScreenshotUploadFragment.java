/*
 * Collects an online purchase report: retailer, seller and product URL text fields, plus
 * screenshots picked from the gallery that are uploaded one by one. A tap on the upload area runs
 * the write-permission check, then the read-permission check, then the gallery chooser. The picked
 * image comes back in onActivityResult, and addImageToList saves it as a JPEG, adds an in_progress
 * entry to the shared list and sends it through uploadImage. The Volley listeners update that
 * entry and the "online_images" upload state, and each refresh re-evaluates the submit button. All
 * report state (share list, extra map, URL map, reportId, selected check-in) lives on the
 * ApplicationController singleton, so it outlives this fragment.
 */
package com.app.chkfake.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.activity.RetailerListActivity;
import com.app.chkfake.adapters.ScreenshotAdapter;
import com.app.chkfake.customUi.SearchTextView;
import com.app.chkfake.model.CheckInData;
import com.app.chkfake.model.UploadUrlResponse;
import com.app.chkfake.incidentreporting.ui.sharepurchagedetails.model.IncidentDetails;
import com.app.chkfake.incidentreporting.ui.wheredidyoubuy.WhereDidYouBuyActivity;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.SnackbarHelper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mhmtk.twowaygrid.TwoWayGridView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineScreenshotUploadFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Also used as the Volley request tag in uploadImage.
     */
    private static final String TAG = OnlineScreenshotUploadFragment.class.getSimpleName();

    /**
     * Views
     */
    private EditText retailerEditText, sellerEditText, productUrlEditText;
    private SearchTextView saveAndNextButton;
    private TwoWayGridView imageGridView;
    private ImageView retailerImageView;
    private LinearLayout uploadLayout;

    /**
     * Created on the first refreshImageGrid call and bound to the shared list object itself, so
     * later list changes only need notifyDataSetChanged.
     */
    private ScreenshotAdapter adapter;
    /**
     * Reassigned every time saveBitmapToFile runs.
     */
    private String imageDirPath;
    /**
     * Set from the retailer picker result (request code 209).
     */
    private String retailerId;
    /**
     * In onClick this is used for the check-in date only when the retailer field's text is null.
     */
    private String retailerName;
    FirebaseCrashlytics crashlytics;
    /**
     * Set to the stored path count plus one when an image is picked: with two stored paths it
     * becomes 3.
     */
    int imageIndex = 0;
    /**
     * Written to the check-in's attempts on submit.
     */
    int selectedIndex=0;;

    /**
     * Fills the fields from the saved purchase details
     */
    private void restoreSavedDetails() {
        // onClick saves with status 1 and writes retailer to date, seller to time and product URL
        // to reference, so a check-in saved by this screen refills the same three fields here.
        CheckInData checkInData = ApplicationController.getInstance().getSelectedCheckIn();
        if (checkInData != null && checkInData.getCheckInStatus() == 1) {
            if (checkInData.getDate() != null && checkInData.getDate().length() > 0) {
                retailerEditText.setText(checkInData.getDate());
            }
            if (checkInData.getTime() != null && checkInData.getTime().length() > 0) {
                sellerEditText.setText(checkInData.getTime());
            }
            if (checkInData.getReference() != null && checkInData.getReference().length() > 0) {
                productUrlEditText.setText(checkInData.getReference());
            }
            // Runs even when no field was restored, so screenshots already in the shared list
            // appear and the submit state is recomputed.
            refreshImageGrid();
        }
    }

    @Override
    public int getLayoutId() {
        return com.traceology.delarue.R.layout.fragment_new_online;
    }

    /**
     * filename and details are captured per request, so each response updates only the entry it
     * was sent for. Status 200 marks the entry uploaded and keeps the presigned URL in its
     * description. Any other status marks it failed and clears the description.
     */
    private com.android.volley.Response.Listener<UploadUrlResponse> buildUploadSuccessListener(String filename, IncidentDetails details){
        return new com.android.volley.Response.Listener<UploadUrlResponse>() {
            @Override
            public void onResponse(UploadUrlResponse response) {
                if (response != null) {
                    int status = response.getStatusCode();
                    String fileId = response.getFileId();
                    String presignedUrl = response.getPresignedUploadUrl();
                    // If the entry was removed from the shared list while the request was running,
                    // indexOf gives -1 and the response is only logged.
                    int index = ApplicationController.getInstance().getShareList().indexOf(details);
                    if (index != -1) {
                        details.setTime(filename);
                        details.setReference(fileId);
                        details.setStatus(status == HttpURLConnection.HTTP_OK ? "uploaded" : "failed");

                        if (status == HttpURLConnection.HTTP_OK) {
                            details.setDescription(presignedUrl);
                        } else {
                            details.setDescription("");
                        }
                        // The flag is recomputed from all listed entries, so one failed or pending
                        // screenshot keeps it from reading uploaded. isFormValid() reads it
                        // to gate submit.
                        ApplicationController.getInstance().getShareList().set(index, details);
                        ApplicationController.getInstance().getUrlMap().put("online_images", overallUploadState());
                    } else {
                        Log.d("Image Deleted::", "Doesn't exists");
                    }
                    // Runs even for a removed entry, so the grid and the submit button still
                    // reflect the current list.
                    refreshImageGrid();
                }
            }
        };
    }

    /**
     * Sets the overall state to failed before looking for the entry, so submit stays disabled even
     * if that entry no longer exists. The message built below is only logged, never shown.
     */
    private com.android.volley.Response.ErrorListener buildUploadErrorListener(String filename, IncidentDetails details) {
        return new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ApplicationController.getInstance().getUrlMap().put("online_images", "failed");
                int index = ApplicationController.getInstance().getShareList().indexOf(details);
                if (index != -1) {
                    NetworkResponse response = error.networkResponse;
                    details.setTime(filename);
                    details.setLocation("");
                    details.setReference("");
                    details.setStatus("failed");
                    ApplicationController.getInstance().getShareList().set(index, details);
                    String json = null;
                    String message = "Unknown error";
                    if (response == null) {
                        // Exact class comparison: an error whose class is a subclass of these
                        // keeps "Unknown error".
                        if (error.getClass().equals(TimeoutError.class)) {
                            message = "Request timeout";
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                            message = "Failed to connect server";
                        }
                    } else {
                        // The body must be JSON with both "status" and "message". Otherwise a
                        // JSONException leaves "Unknown error". Example: a 401 whose message is
                        // "Expired" gives "Expired Please login again". Codes not in the switch
                        // keep "Unknown error".
                        json = new String(response.data);
                        try {
                            JSONObject jo = new JSONObject(json);
                            String status = jo.getString("status");
                            String msg = jo.getString("message");

                            Log.e("Error Status", status);
                            Log.e("Error Message", msg);
                            switch (response.statusCode) {
                                case 404:
                                    message = "Resource not found";
                                    break;
                                case 401:
                                    message = msg + " Please login again";
                                    break;
                                case 400:
                                    message = msg + " Check your inputs";
                                    break;
                                case 500:
                                    message = msg + " Something is getting wrong";
                                    break;
                                default:
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i("Error", message);
                    error.printStackTrace();
                } else {
                    Log.d("Image Deleted::", "Doesn't exists");
                }
                refreshImageGrid();
            }
        };
    }

    /**
     * A failed entry returns failed at once. Otherwise any in_progress entry gives in_progress,
     * and only an empty list or an all-uploaded list gives uploaded. Example: [uploaded,
     * in_progress, uploaded] gives in_progress, and [in_progress, failed] gives failed.
     */
    private String overallUploadState() {
        String state = "uploaded";
        for (IncidentDetails item : ApplicationController.getInstance().getShareList()) {
            if ("failed".equals(item.getStatus())) {
                return "failed";
            }
            if ("in_progress".equals(item.getStatus())) {
                state = "in_progress";
            }
        }
        return state;
    }

    /**
     * Counts the local paths that addImageToList appended. Returns 0 before the first image is
     * added.
     */
    private int countOnlineImages() {
        List<String> list = ApplicationController.getInstance().getExtraMap().get("online_images");
        if(list != null) {
            return list.size();
        }
        return 0;
    }

    /**
     * The submit state is set before the grid updates. imageGridView must already be bound by
     * bindViews when the adapter is first created.
     */
    private void refreshImageGrid() {
        setSubmitEnabled(isFormValid());
        if (adapter == null) {
            adapter = new ScreenshotAdapter(getActivity(), ApplicationController.getInstance().getShareList());
            imageGridView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Open gallery to pick an image
     */
    private void openGalleryPicker() {
        // ACTION_GET_CONTENT with an image type lets any app that can return an image answer the
        // chooser.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The result arrives in onActivityResult under request code 109.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 109);
    }

    /**
     * Saves the selected bitmap, adds it to the list and uploads it
     */
    private void addImageToList(String filename, int index, Bitmap bitmap) {
        // Order matters. The file is saved first so its path can key the entry. The state is set
        // to in_progress and the entry is added before the upload starts, so isFormValid blocks
        // submit until a callback settles the entry.
        String filePath;
        filePath = saveBitmapToFile(index, bitmap);
        HashMap<String, List<String>> map =  ApplicationController.getInstance().getExtraMap();
        List<String> list = map.get("online_images");
        if(list == null) {
            list = new ArrayList<>();
        }
        list.add(filePath);
        map.put("online_images", list);
        ApplicationController.getInstance().getUrlMap().put("online_images", "in_progress");
        IncidentDetails details = new IncidentDetails();
        // The entry's time field holds the local file path. retryUpload decodes the image from it,
        // and both callbacks rewrite it with the same path.
        details.setTime(filePath);
        details.setLocation("");
        details.setStatus("in_progress");
        ApplicationController.getInstance().getShareList().add(details);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            // A compression exception is only logged, and the upload goes ahead with whatever
            // bytes were written. Base64.DEFAULT wraps the output with line breaks.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        String encoded = android.util.Base64.encodeToString(byteArray, android.util.Base64.DEFAULT);
        uploadImage(encoded, filePath, details);
    }

    /**
     * Save the bitmap to local storage and return its path
     */
    private String saveBitmapToFile(int index, Bitmap bitmap) {
        OutputStream out = null;
        // External storage root plus "/chkfake/onlinereporting/", created with its parent folders
        // when missing. Writing here needs the permission that checkWritePermission requests.
        imageDirPath =  Environment.getExternalStorageDirectory().toString()+"/chkfake/onlinereporting/";
        File folder = new File(imageDirPath);
        if(!folder.exists()){
            folder.mkdirs();
        }
        String prefix =  ApplicationController.getInstance().reportId +"_";
        // Name is reportId, "_", index, ".jpg". With reportId 7 and index 3 this gives
        // "7_3.jpg". An existing file with that name is deleted and replaced.
        File imageFile = new File(imageDirPath, prefix + index + ".jpg");
        if(imageFile.exists()){
            imageFile.delete();
        }
        try {
            out = new FileOutputStream(imageFile);
            // If writing fails, the partial file is removed. The path is still returned, since the
            // upload is made from the bitmap in memory.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            imageFile.delete();
        }

        // Returned whether or not the write succeeded.
        return imageFile.getAbsolutePath();
    }

    /**
     * Bind the views
     */
    private void bindViews() {
        // Must run before setListeners and restoreSavedDetails, which use these fields. setupViews
        // keeps that order.
        uploadLayout = (LinearLayout) findViewById(com.traceology.delarue.R.id.upload_ss_layout);
        imageGridView = (TwoWayGridView) findViewById(com.traceology.delarue.R.id.ss_grid_view);
        saveAndNextButton = (SearchTextView) findViewById(com.traceology.delarue.R.id.save_and_next_tv);
        retailerImageView = (ImageView) findViewById(com.traceology.delarue.R.id.retailer_iv);

        retailerEditText = (EditText) findViewById(com.traceology.delarue.R.id.retailer_et);
        sellerEditText = (EditText) findViewById(com.traceology.delarue.R.id.seller_et);
        productUrlEditText = (EditText) findViewById(com.traceology.delarue.R.id.product_url_et);
    }

    /**
     * Add listeners
     */
    private void setListeners() {
        retailerImageView.setOnClickListener(this);
        uploadLayout.setOnClickListener(this);
        saveAndNextButton.setOnClickListener(this);

        // Each field gets its own watcher, so an edit in any of them re-evaluates the submit
        // button.
        retailerEditText.addTextChangedListener(createTextWatcher());
        sellerEditText.addTextChangedListener(createTextWatcher());
        productUrlEditText.addTextChangedListener(createTextWatcher());

        // The position indexes the shared list, which is the adapter's data. Offline, a tap shows
        // a snackbar. Online, the entry's status check decides whether retryUpload runs.
        imageGridView.setOnItemClickListener(new com.mhmtk.twowaygrid.TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(com.mhmtk.twowaygrid.TwoWayAdapterView<?> parent, View view, int position, long id) {
                IncidentDetails details =  ApplicationController.getInstance().getShareList().get(position);
                if(!AppUtils.isNetworkConnected(getActivity())){
                    snackbar = SnackbarHelper.make(findViewById(com.traceology.delarue.R.id.frag_new_online_rl),
                            getString(com.traceology.delarue.R.string.no_internet_connection)).show();
                }else if(details.getStatus() == "failed") {
                    retryUpload(details);
                }
            }
        });
    }

    /**
     * Applies the same field resets as the error listener. The state is set to failed even when
     * the entry is gone, but the grid refreshes only when the entry is found.
     */
    private void markUploadFailed(String filename, IncidentDetails details){
        ApplicationController.getInstance().getUrlMap().put("online_images", "failed");
        int index = ApplicationController.getInstance().getShareList().indexOf(details);
        if (index != -1) {
            details.setTime(filename);
            details.setLocation("");
            details.setReference("");
            details.setStatus("failed");
            ApplicationController.getInstance().getShareList().set(index, details);
            refreshImageGrid();
        }
    }

    /**
     * Only the last path segment is sent as the file name, so ".../onlinereporting/7_3.jpg"
     * becomes "7_3.jpg". The user id and token are read from preferences and appended as query
     * parameters. An exception while building the request is only logged, which leaves the entry
     * in_progress.
     */
    private void uploadImage(String bse64Str, String filename, IncidentDetails details) {
        if(AppUtils.isNetworkConnected(getActivity())) {
            try {
                String[] parts = filename.split("/");
                String name = parts[parts.length - 1];
                JSONObject json = new JSONObject();
                json.put("media_type", "online_screenshot");
                json.put("tag", null);
                // Same reportId as the file name prefix, so a report's files and uploads share
                // one id.
                json.put("ir_id", ApplicationController.getInstance().reportId);
                json.put("content_type", "image/jpg");
                json.put("original_filename", name);
                json.put("base64_enc_media_string", bse64Str);

                ApiService<UploadUrlResponse> apiService = new ApiService<>();
                com.android.volley.Response.Listener<UploadUrlResponse> responseListener = buildUploadSuccessListener(filename, details);
                com.android.volley.Response.ErrorListener errorListener = buildUploadErrorListener(filename, details);
                String userId = AppUtils.getPreferenceString(getActivity(), "user_id");
                String token = AppUtils.getPreferenceString(getActivity(), "token");
                String methodAdditive = "?user_id=" + userId + "&token=" + token;
                String path = "/wsapi/media/reports/upload" + methodAdditive;
                // 1 is the POST request method
                apiService.sendRequest(UploadUrlResponse.class, Request.Method.POST, null, json, responseListener, errorListener, TAG, path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Offline, the entry is marked failed right away. The snackbar action calls this
            // method again with the same encoded string, without first setting the entry back to
            // in_progress, so if the device is still offline the snackbar appears again.
            markUploadFailed(filename, details);
            snackbar = SnackbarHelper.make(findViewById(com.traceology.delarue.R.id.frag_new_online_rl),
                    getString(com.traceology.delarue.R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(com.traceology.delarue.R.color.app_color_primary))
                    .setActionText(getString(com.traceology.delarue.R.string.retry))
                    .setActionListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadImage(bse64Str, filename, details);
                }
            }).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 103: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkReadPermission();
                } else {
                    Toast.makeText(getActivity(), getString(com.traceology.delarue.R.string.permission_required), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 104: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGalleryPicker();
                } else {
                    Toast.makeText(getActivity(), getString(com.traceology.delarue.R.string.permission_required), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Only afterTextChanged acts, so submit is re-evaluated once per completed edit.
     */
    TextWatcher createTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                setSubmitEnabled(isFormValid());
            }
        };
    }


    /**
     * Submit needs all three text fields non-empty, a non-empty extra map and share list, and a
     * stored upload state that is neither of the in_progress or failed literals this class writes.
     * A state that was never set (null) passes. The extra-map check is on the whole map's size,
     * not on the online_images list.
     */
    boolean isFormValid() {
        if (retailerEditText != null && retailerEditText.getText() != null && retailerEditText.getText().toString().length() != 0
                && sellerEditText != null && sellerEditText.getText() != null && sellerEditText.getText().toString().length() != 0
                && productUrlEditText != null && productUrlEditText.getText() != null && productUrlEditText.getText().toString().length() != 0
                && ApplicationController.getInstance().getExtraMap() != null && ApplicationController.getInstance().getExtraMap().size() != 0
                && ApplicationController.getInstance().getShareList() != null && ApplicationController.getInstance().getShareList().size() !=0
                && ApplicationController.getInstance().getUrlMap().get("online_images") != "in_progress" && ApplicationController.getInstance().getUrlMap().get("online_images") != "failed") {
            return true;
        }
        return false;
    }

    /**
     * A missing permission is requested with code 104, and onRequestPermissionsResult opens the
     * gallery once it is granted.
     */
    public void checkReadPermission() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 104);
        } else {
            openGalleryPicker();
        }
    }

    /**
     * The first step of the picking chain. With write permission held it goes straight to the read
     * check. Otherwise code 103 brings it back to the read check through
     * onRequestPermissionsResult.
     */
    public void checkWritePermission() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 103);
        } else {
            checkReadPermission();
        }
    }

    /**
     * The image is re-read from the saved file. If the file is missing or can't be decoded, the
     * entry is marked failed and nothing is sent. When the entry is found, its status is set to
     * in_progress and the grid refreshed before the request, so submit is disabled meanwhile. If
     * the entry is not found, the upload is still sent, and both callbacks then ignore its result.
     */
    public void retryUpload(IncidentDetails details){
        ApplicationController.getInstance().getUrlMap().put("online_images", "in_progress");
        Bitmap bitmap = BitmapFactory.decodeFile(details.getTime());
        if (bitmap == null) {
            markUploadFailed(details.getTime(), details);
            return;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int index  = ApplicationController.getInstance().getShareList().indexOf(details);
        if (index != -1) {
            IncidentDetails newInfo = new IncidentDetails();
            newInfo.setTime(details.getTime());
            newInfo.setLocation("");
            newInfo.setStatus("in_progress");
            ApplicationController.getInstance().getShareList().get(index).setStatus("in_progress");
            refreshImageGrid();
        }
        byte[] byteArray = byteArrayOutputStream .toByteArray();
        String encoded = android.util.Base64.encodeToString(byteArray, android.util.Base64.DEFAULT);
        uploadImage(encoded, details.getTime(), details);
    }

    /**
     * The color and the enabled flag change together, so the button's look always matches whether
     * it can be clicked.
     */
    void setSubmitEnabled(boolean enabled) {
        if (enabled) {
            saveAndNextButton.setBackgroundColor(getResources().getColor(com.traceology.delarue.R.color.app_color_secondary));
            saveAndNextButton.setEnabled(true);
        } else {
            saveAndNextButton.setBackgroundColor(getResources().getColor(com.traceology.delarue.R.color.app_color_indeterminate));
            saveAndNextButton.setEnabled(false);
        }
    }

    @Override
    public void setupViews() {
        crashlytics = FirebaseCrashlytics.getInstance();
        bindViews();
        setListeners();
        restoreSavedDetails();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 209:
                if (resultCode == Activity.RESULT_OK) {
                    retailerId = data.getStringExtra("retailer_id");
                    retailerName = data.getStringExtra("retailer_name");
                    retailerEditText.setText(retailerName);
                }
                break;
            case 109:
                if(resultCode == Activity.RESULT_OK && data != null) {
                    Bitmap bitmap = null;
                    Bitmap pickedBitmap = null;
                    Uri uri = data.getData();
                    try {
                        pickedBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if(pickedBitmap != null) {
                        // The blank copy has the same size and config but unset pixels. sameAs
                        // compares dimensions, config and pixel data, so only a fully blank picked
                        // image matches it.
                        bitmap = Bitmap.createBitmap(pickedBitmap.getWidth(), pickedBitmap.getHeight(), pickedBitmap.getConfig());
                    }
                    // Reject a missing image or one identical to a blank bitmap of the same size
                    if(pickedBitmap != null && (bitmap == null || !pickedBitmap.sameAs(bitmap))) {
                        // The index feeds the saved file name. With two images already stored, the
                        // new file is the report id followed by "_3.jpg".
                        imageIndex = countOnlineImages() +1;
                        addImageToList(new File(uri.getPath()).getAbsolutePath(), imageIndex, pickedBitmap);
                        // The upload answers asynchronously, so this refresh shows the new
                        // in_progress entry and disables submit until a callback arrives.
                        refreshImageGrid();
                    } else {
                        Toast.makeText(getActivity(), "Something is wrong with the selected image", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.traceology.delarue.R.id.upload_ss_layout:
                // Starts the permission chain that ends in the gallery chooser.
                checkWritePermission();
                break;
            case com.traceology.delarue.R.id.retailer_iv:
                startActivityForResult(new Intent(getActivity(), RetailerListActivity.class), 209);
                break;
            case com.traceology.delarue.R.id.save_and_next_tv:
                ApplicationController.getInstance().getShareList();
                Log.v("TAg", "t");
                // The fields go into the date, time and reference slots that restoreSavedDetails
                // reads back, and the title is "ONL". The cast below requires the host activity to
                // be WhereDidYouBuyActivity, or a ClassCastException is thrown.
                CheckInData checkInData = new CheckInData();
                checkInData.setCheckInStatus(1);
                checkInData.setDate(retailerEditText.getText() != null ? retailerEditText.getText().toString() : retailerName);
                checkInData.setAttempts(selectedIndex);
                if (sellerEditText.getText() != null) {
                    checkInData.setTime(sellerEditText.getText().toString());
                }
                if (productUrlEditText.getText() != null) {
                    checkInData.setReference(productUrlEditText.getText().toString());
                }

                checkInData.setTitle("ONL");
                ApplicationController.getInstance().setSelectedCheckIn(checkInData);
                ((WhereDidYouBuyActivity) getActivity()).submitPurchaseReport();
                break;
            default:
                break;

        }
    }
}
