/*
 * Lets the user attach up to five photos to each purchase-detail page, one page per meta result,
 * from the camera or the gallery, and uploads each one as it is added. setupViews wires analytics,
 * views, intent extras, camera, tabs and the storage permission in that order. An added image is
 * written as a JPEG to external storage, then recorded in ApplicationController's shared maps and
 * pending-share list. It is sent base64-encoded in a POST, and the response callbacks rewrite its
 * pending entry and its per-tag status. Every status change is announced with a local
 * "image_upload_status" broadcast, and the Next and Done buttons follow the pending-share count
 * and the current page.
 */
package com.app.chkfake.incidentreporting.ui.sharepurchagedetails;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.activity.BaseActivity;
import com.app.chkfake.adapters.PurchaseMetaPagerAdapter;
import com.app.chkfake.customUi.LoadingDialog;
import com.app.chkfake.customUi.SearchTextView;
import com.app.chkfake.incidentreporting.ui.report.vo.PurchaseMetaResponse;
import com.app.chkfake.incidentreporting.ui.sharepurchagedetails.fragment.ProductImagesFragment;
import com.app.chkfake.incidentreporting.ui.sharepurchagedetails.model.IncidentDetails;
import com.app.chkfake.incidentreporting.ui.sharepurchagedetails.upload.UploadActivity;
import com.app.chkfake.listeners.FragmentContract;
import com.app.chkfake.model.UploadUrlResponse;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.SnackbarHelper;
import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraUtils;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Flash;
import com.otaliastudios.cameraview.Size;
import com.traceology.delarue.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click, page-change, tab and FragmentContract listener for its own views. Page
 * index, tab index and metaResults index all refer to the same meta result.
 */
public class ActivityPurchaseDetails extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, FragmentContract, TabLayout.OnTabSelectedListener {
    private static final String TAG = ActivityPurchaseDetails.class.getSimpleName();
    /**
     * Static, so they outlive a single instance. They are assigned in setupTabs and initViews, and
     * the callbacks read them to find the fragment for a page.
     */
    static PurchaseMetaPagerAdapter pagerAdapter;
    static ViewPager viewPager;
    public ImageView captureIcon;
    public SearchTextView nextScreenText;
    /**
     * Replaced in setupTabs by ApplicationController's list, so it is empty until then. Its size
     * bounds every page index checked in this class.
     */
    List<PurchaseMetaResponse.MetaResultEntity> metaResults = new ArrayList<>();
    FirebaseAnalytics firebaseAnalytics;
    AppEventsLogger facebookTracker;
    CleverTapAPI cleverTapClient;
    Tracker gaTracker;
    SearchTextView doneText;
    TabLayout tabLayout;
    ImageView galleryIcon;
    int initialPosition;
    /**
     * Set to "Camera" by onImageCaptured and to "Gallery" by openGallery. The gallery branch of
     * onActivityResult only saves an image when it is "Gallery".
     */
    String captureSource = "Camera";
    private TextView titleText;
    private ImageView cancelIcon;
    private CameraView cameraView;
    private LoadingDialog loadingDialog;
    /**
     * Blocks a second capture and any flash toggle while a picture is pending. It is cleared when
     * the picture arrives or the screen resumes.
     */
    private boolean isCapturing;
    /**
     * Zero means no capture start is recorded; onImageCaptured fills in a value when it sees zero
     * and resets it afterwards.
     */
    private long captureStartTime;
    private Size pictureSize;
    private String imageDirPath;
    /**
     * A weak reference, so the cached bytes can be collected at any time and readers must expect
     * null.
     */
    private static WeakReference<byte[]> cachedBytes;
    /**
     * 1-based number of the last image added to the current page, for example 3 after a third
     * image; it is set back to 0 once it reaches 5.
     */
    int imageIndex = 0;
    int nextIndex = 0;
    /**
     * Only onClick writes this, from the pager's current item, so images that arrive later are
     * filed under the page that was showing when the button was pressed.
     */
    int currentPosition = 0;

    @Nullable
    private static ProductImagesFragment currentFragment;

    /**
     * index is the page and subIndex the 1-based image number on it. The file is written first so
     * its absolute path can key every record. The path and an empty URL slot are appended under
     * the page's image tag, the tag is marked "in_progress", and an IncidentDetails entry is
     * queued before the upload starts. In that entry setTime holds the file path and setDate holds
     * the tag, and both listeners below write these fields the same way.
     */
    private void saveCapturedBitmap(String uploadUrl, int index, int subIndex, Bitmap bitmap) {
        String absPath = saveBitmapToFile(index, subIndex, bitmap);
        HashMap<String, List<String>> uploadSubmissionFilePaths = ApplicationController.getInstance().getListsByKey();
        HashMap<String, List<String>> uploadContextUrls = ApplicationController.getInstance().getTagMap();
        // The first image for a tag finds no list, so a new one is made and stored back below.
        // Further images append to the same list, keeping one path and one URL slot per image in
        // step.
        List<String> submissionFilePaths = uploadSubmissionFilePaths.get(metaResults.get(index).getImage_tag());
        if (submissionFilePaths == null) {
            submissionFilePaths = new ArrayList<>();
        }

        List<String> uploadContentUrls = uploadContextUrls.get(metaResults.get(index).getImage_tag());
        if (uploadContentUrls == null) {
            uploadContentUrls = new ArrayList<>();
        }

        submissionFilePaths.add(absPath);
        uploadContentUrls.add("");

        uploadSubmissionFilePaths.put(metaResults.get(index).getImage_tag(), submissionFilePaths);
        uploadContextUrls.put(metaResults.get(index).getImage_tag(), uploadContentUrls);

        // Status is tracked per tag rather than per image, so a later image's result overwrites an
        // earlier one's.
        ApplicationController.getInstance().getStringMap().put(metaResults.get(index).getImage_tag(), "in_progress");

        IncidentDetails incidentDetails = new IncidentDetails();
        incidentDetails.setTime(absPath);
        incidentDetails.setLocation("");
        // The entry starts as "failed", so it stays failed if no response ever updates it.
        incidentDetails.setStatus("failed");
        incidentDetails.setDate(metaResults.get(index).getImage_tag());
        ApplicationController.getInstance().getPendingShares().add(incidentDetails);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The bitmap is compressed a second time, at quality 100, into memory for the request
            // body. DEFAULT Base64 output contains line breaks.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] byteArray = out.toByteArray();
        String b64Value = Base64.encodeToString(byteArray, Base64.DEFAULT);
        uploadImage(b64Value, metaResults.get(index).getImage_tag(), absPath, incidentDetails);
    }

    /**
     * The index parameter selects the meta result, and the imageIndex parameter (which shadows the
     * field) ends the name. mkdirs also creates any missing parent folders.
     */
    private String saveBitmapToFile(final int index, final int imageIndex, Bitmap bitmap) {
        imageDirPath = Environment.getExternalStorageDirectory().toString() + "/chkfake/incidentreporting/";
        File imageDir = new File(imageDirPath);
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }

        // The file name is reportId_id_tag_index.jpg. With reportId 3, id 12, tag receipt
        // and index 2 it is 3_12_receipt_2.jpg. The same count is sent as ir_id in uploadImage.
        String absPath = ApplicationController.getInstance().reportId + "_" + metaResults.get(index).getId() + "_" + metaResults.get(index).getImage_tag() + "_" + "";
        File mediaFile = new File(imageDirPath, absPath + imageIndex + ".jpg");
        // Deleting an existing file with the same name lets a re-added image number replace the
        // old file instead of failing.
        if (mediaFile.exists()) {
            mediaFile.delete();
        }
        try {
            OutputStream out = new FileOutputStream(mediaFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            mediaFile.delete();
        }
        absPath = mediaFile.getAbsolutePath();
        return absPath;
    }

    /**
     * Passing null clears the cache rather than wrapping a null reference.
     */
    public static void setCachedBytes(byte[] bytes) {
        cachedBytes = (bytes != null) ? new WeakReference<byte[]>(bytes) : null;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * A reused instance can receive a new start position. currentFragment is refreshed for the
     * last clicked page, and the pager itself is not moved here.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        Bundle extras = intent
                .getExtras();
        if (extras != null && extras.containsKey("position")) {
            initialPosition = extras.getInt("position");
        }

        currentFragment = (ProductImagesFragment)pagerAdapter.getCachedFragment(currentPosition);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int position = initialPosition;
            }
        }, 500);
        super.onNewIntent(intent);
    }

    /**
     * The shared header is reused: its image is hidden and a title is shown instead. The cancel
     * icon just finishes the screen.
     */
    private void initViews() {
        loadingDialog = AppUtils.createLoadingDialog(this);
        titleText = findViewById(R.id.header_center_image);
        cancelIcon = findViewById(R.id.drawer_toggle);
        findViewById(R.id.image).setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getText(R.string.share_purchase_details));

        cancelIcon.setImageResource(R.drawable.ic_cancel_white);
        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        nextScreenText = findViewById(R.id.next_screen_tv);
        doneText = findViewById(R.id.done_tv);
        galleryIcon = findViewById(R.id.gallery_icon);
        galleryIcon.setOnClickListener(this);
        cameraView = findViewById(R.id.camera);
        // Binding the CameraView to this activity's lifecycle lets the library start and stop the
        // camera with it, so no manual open or close calls are made here.
        cameraView.setLifecycleOwner(ActivityPurchaseDetails.this);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabs);

        nextScreenText.setOnClickListener(this);
        doneText.setOnClickListener(this);

        // In offline mode Done is offered from the start and Next is never shown.
        if (ApplicationController.getInstance().isOffline) {
            nextScreenText.setVisibility(View.GONE);
            doneText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_purchase_details2;
    }

    /**
     * Each taken picture is routed to onImageCaptured. This must run after initViews, because
     * cameraView is assigned there.
     */
    private void initCamera() {
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(byte[] picture) {
                super.onPictureTaken(picture);
                onImageCaptured(picture);
            }
        });
        captureIcon = (ImageView) findViewById(R.id.capture_icon);
        captureIcon.setOnClickListener(this);
        findViewById(R.id.gallery_icon).setOnClickListener(this);
    }

    /**
     * Used when there is no connection. finalPath is the image tag and fileAbsPath the saved file.
     * The tag's status always changes, but the pending entry is rewritten only if it is still in
     * the list. The broadcast is sent either way so listeners can refresh.
     */
    private void markImageFailed(String finalPath, String fileAbsPath, IncidentDetails incidentDetails) {
        ApplicationController.getInstance().getStringMap().put(finalPath, "failed");
        int mIndex = ApplicationController.getInstance().getPendingShares().indexOf(incidentDetails);
        if (mIndex != -1) {
            incidentDetails.setTime(fileAbsPath);
            incidentDetails.setLocation("");
            incidentDetails.setReference("");
            incidentDetails.setStatus("failed");
            incidentDetails.setDate(finalPath);
            ApplicationController.getInstance().getPendingShares().set(mIndex, incidentDetails);
        }
        final Intent intent = new Intent("image_upload_status");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Builds one tab per meta result, labelled with its image text and tagged with its image tag,
     * and hands the same list to the pager adapter.
     */
    private void setupTabs() {
        metaResults = ApplicationController.getInstance().getMetaResults();
        for (int i = 0; i < metaResults.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(metaResults.get(i).getImage_text()).setTag(metaResults.get(i).getImage_tag()));
        }

        pagerAdapter = new PurchaseMetaPagerAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount(),metaResults);
        viewPager.setAdapter(pagerAdapter);
        // initialPosition has already been read from the intent at this point, which setupViews
        // ensures.
        viewPager.setCurrentItem(initialPosition);
        // Keeping three pages alive on each side of the current one makes it more likely that
        // getCachedFragment returns a fragment rather than null.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(this);
        tabLayout.setupWithViewPager(viewPager);
        // This can still be null if the adapter has not created the initial page yet; later calls
        // fetch it again.
        currentFragment = (ProductImagesFragment)pagerAdapter.getCachedFragment(initialPosition);
    }

    /**
     * Captures the tag, the file path and the queued entry so the asynchronous response can find
     * its own entry. A null response changes nothing. The status checked is the statusCode in the
     * body, not the HTTP status: 200 stores the media URL and marks the entry "uploaded", while
     * any other value, such as 201, marks it "failed" with an empty description.
     */
    private Response.Listener<UploadUrlResponse> createUploadListener(final String finalPath, final String fileAbsPath, final IncidentDetails incidentDetails) {
        return new Response.Listener<UploadUrlResponse>() {

            @Override
            public void onResponse(UploadUrlResponse response) {
                if (response != null) {
                    int status_code = response.getStatusCode();
                    String message = response.getMessage();
                    String temp_token = response.getToken();
                    String fileId = response.getFileId();
                    String mediaUrl = response.getBaseUrl();
                    // The entry may have left the pending list before the response arrived; then
                    // only the broadcast and the button refresh happen.
                    int mIndex = ApplicationController.getInstance().getPendingShares().indexOf(incidentDetails);
                    if (mIndex != -1) {
                        incidentDetails.setTime(fileAbsPath);
                        incidentDetails.setLocation(temp_token);
                        incidentDetails.setReference(fileId);
                        incidentDetails.setDate(finalPath);
                        if (status_code == HttpURLConnection.HTTP_OK) {
                            incidentDetails.setDescription(mediaUrl);
                            incidentDetails.setStatus("uploaded");
                            ApplicationController.getInstance().getStringMap().put(finalPath, "uploaded");
                        } else {
                            incidentDetails.setDescription("");
                            incidentDetails.setStatus("failed");
                            ApplicationController.getInstance().getStringMap().put(finalPath, "failed");
                        }
                        ApplicationController.getInstance().getPendingShares().set(mIndex, incidentDetails);
                    } else {
                        Log.d("Image Deleted::", "Doesn't exists");
                    }
                    final Intent intent = new Intent("image_upload_status");
                    LocalBroadcastManager.getInstance(ActivityPurchaseDetails.this).sendBroadcast(intent);
                    // Runs after the status change, so a first successful or failed upload can
                    // switch Next to Done.
                    updateNavigationButtons();
                }
            }
        };
    }

    /**
     * finalPath is the image tag and fileUrl the saved file path. The request carries the last
     * path segment as the file name, so ".../3_12_receipt_2.jpg" is sent as "3_12_receipt_2.jpg".
     * The report id is sent as ir_id, along with the base64 image. The user id and token are read
     * from preferences and appended to the query string. If building the body throws, no request
     * is sent and the entry stays as saveCapturedBitmap left it.
     */
    private void uploadImage(final String imageString, final String finalPath, final String fileUrl, final IncidentDetails incidentDetails) {
        currentFragment = (ProductImagesFragment) pagerAdapter.getCachedFragment(currentPosition);
        boolean isOnline = AppUtils.isNetworkConnected(this);
        if (isOnline) {
            try {
                String filePath = fileUrl;
                String[] fileSplit = filePath.split("/");
                String fileName = fileSplit[fileSplit.length - 1];

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("tag", finalPath);
                jsonObject.put("ir_id", ApplicationController.getInstance().reportId);
                jsonObject.put("content_type", "image/jpg");
                jsonObject.put("original_filename", fileName);
                jsonObject.put("base64_enc_media_string", imageString);

                ApiService<UploadUrlResponse> request = new ApiService<>();
                Response.Listener<UploadUrlResponse> listener = createUploadListener(finalPath, fileUrl, incidentDetails);
                Response.ErrorListener errorListener = createUploadErrorListener(finalPath, fileUrl, incidentDetails);

                request.sendRequest(UploadUrlResponse.class, Request.Method.POST, null, jsonObject, listener, errorListener, TAG,
                        "/wsapi/media/reports/upload?user_id=" + AppUtils.getPreferenceString(this, "user_id") + "&token=" + AppUtils.getPreferenceString(this, "token"));

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Offline, the image is marked failed at once. The snackbar's retry calls this method
            // again with the same arguments and the same queued entry, so it updates that entry
            // instead of adding a new one.
            markImageFailed(finalPath, fileUrl, incidentDetails);
            snackbar = SnackbarHelper.make(findViewById(R.id.root), getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            uploadImage(imageString, finalPath, fileUrl, incidentDetails);
                        }
                    }).show();
        }
    }

    /**
     * The picture is delivered asynchronously to onPictureTaken. isCapturing stays true until
     * then, so repeated taps start only one capture.
     */
    private void startCapture() {
        if (!isCapturing) {
            isCapturing = true;
            captureStartTime = System.currentTimeMillis();
            pictureSize = cameraView.getPictureSize();
            cameraView.capturePicture();
        }
    }

    /**
     * Also refreshes currentFragment. It returns false without any message when the page fragment
     * is not cached. With 4 images it returns true; with exactly 5 it shows the limit toast and
     * returns false.
     */
    private boolean canAddImage() {
        currentFragment = (ProductImagesFragment) pagerAdapter.getCachedFragment(currentPosition);
        if (currentFragment != null) {
            if (currentFragment.getImageCount(currentPosition) != 5) {
                return true;
            } else {
                Toast.makeText(this, getString(R.string.max_image_limit_reached), Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }

    /**
     * Marks the tag failed and rewrites the pending entry, then builds an error message that is
     * only logged. Without a network response, the exact classes TimeoutError and
     * NoConnectionError get specific text, and subclasses do not match. Unlike the success
     * listener, this does not refresh the buttons.
     */
    private Response.ErrorListener createUploadErrorListener(final String finalPath, final String fileUrl, final IncidentDetails incidentDetails) {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ApplicationController.getInstance().getStringMap().put(finalPath, "failed");
                int mIndex = ApplicationController.getInstance().getPendingShares().indexOf(incidentDetails);
                if (mIndex != -1) {
                    String fileAbsPath = fileUrl;
                    NetworkResponse networkResponse = error.networkResponse;
                    String errorMessage = "Unknown error";
                    incidentDetails.setTime(fileAbsPath);
                    incidentDetails.setLocation("");
                    incidentDetails.setReference("");
                    incidentDetails.setStatus("failed");
                    incidentDetails.setDate(finalPath);
                    ApplicationController.getInstance().getPendingShares().set(mIndex, incidentDetails);

                    if (networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            errorMessage = "Request timeout";
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                            errorMessage = "Failed to connect server";
                        }
                    } else {
                        // The body is decoded with the platform default charset. It must be JSON
                        // with both status and message; otherwise the JSONException is caught and
                        // the message stays "Unknown error".
                        String errorString = new String(networkResponse.data);
                        try {
                            JSONObject jsonObject = new JSONObject(errorString);
                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");
                            Log.e("Error Status", status);
                            Log.e("Error Message", message);
                            // Only 404, 401, 400 and 500 get their own text, so a 403, for
                            // example, logs "Unknown error".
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
                } else {
                    Log.d("Image Deleted::", "Doesn't exists");
                }
                // Sent even when the entry was not found, so listeners always hear about the
                // finished request.
                final Intent intent = new Intent("image_upload_status");
                LocalBroadcastManager.getInstance(ActivityPurchaseDetails.this).sendBroadcast(intent);
            }
        };
    }

    /**
     * Without a "position" extra, initialPosition keeps its default of 0, the first page.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();

        if (extras != null && extras.containsKey("position")) {
            initialPosition = extras.getInt("position");
        }
    }

    /**
     * Any failure here is caught and logged so the screen still opens, but trackers assigned after
     * the failing call stay null.
     */
    private void setupAnalytics() {
        try {
            facebookTracker = AppEventsLogger.newLogger(this);
            cleverTapClient = CleverTapAPI.getDefaultInstance(this);
            // firebaseAnalytics setup
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.setCurrentScreen(this, getResources().getString(R.string.analytics_scan_title), getClass().getName());
            // end firebase analytics
            gaTracker = ((ApplicationController) getApplication()).getTracker(ApplicationController.TrackerType.APP_TRACKER);
            gaTracker.setScreenName(getResources().getString(R.string.analytics_purchase_details_screen));
            gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * isCapturing is cleared first so the capture button works again. The timing and size
     * fallbacks fill in values when the picture arrives without startCapture having recorded them.
     */
    private void onImageCaptured(byte[] picture) {
        captureSource = "Camera";
        isCapturing = false;
        long callbackTime = System.currentTimeMillis();
        if (captureStartTime == 0) {
            captureStartTime = callbackTime - 300L;
        }

        if (pictureSize == null) {
            pictureSize = cameraView.getPictureSize();
        }

        // The bytes are decoded from the local reference. If none arrived, the screen finishes
        // instead of decoding.
        setCachedBytes(picture);
        // The same bytes are also handed to PreviewActivity's static cache.
        PreviewActivity.cacheImageBytes(picture);

        byte[] bytes = picture;
        if (bytes == null) {
            finish();
            return;
        }

        // Decoding is asynchronous and scales the picture to fit within 900 by 1200. The callback
        // files the image under currentPosition, the page last clicked. With 2 images already on
        // the page, imageIndex becomes 3 and the file name ends in _3.jpg.
        CameraUtils.decodeBitmap(bytes, 900, 1200,
                new CameraUtils.BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        if (currentFragment == null) {
                            currentFragment = (ProductImagesFragment) pagerAdapter.getCachedFragment(currentPosition);
                        }
                        if (currentFragment == null) {
                            // Without a cached fragment, the decoded image is dropped: nothing is
                            // saved or uploaded.
                            return;
                        }
                      currentFragment.setPosition(currentPosition);
                        imageIndex = currentFragment.getImageCount(currentPosition);
                        saveCapturedBitmap("", currentPosition, ++imageIndex, bitmap);

                        if (currentFragment != null) {
                            currentFragment.showImageBitmap(bitmap, imageIndex);
                        }
                        if (imageIndex == 5){
                            imageIndex = 0;
                        }

                    }
                });
        // These resets run right after the decode is scheduled, not after it finishes; the
        // callback does not read them.
        captureStartTime = 0;
        pictureSize = null;
    }

    /**
     * Request code 102 is matched in onActivityResult, where the chosen image is saved and
     * uploaded.
     */
    private void openGallery() {
        captureSource = "Gallery";
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 102);
    }

    /**
     * Request code 1 is answered in onRequestPermissionsResult, which then asks for read access
     * under code 2. If write access is already granted, read access is not requested here.
     */
    public void checkWriteStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }

    /**
     * Request code 10 is handled in onActivityResult. item goes out as the "Tag" extra, and the
     * Done button passes 3.
     */
    public void openUploadScreen(Context ctx, int item) {
        Intent intent = new Intent(ctx, UploadActivity.class);

        intent.putExtra("Tag", item);

        startActivityForResult(intent, 10);
    }

    /**
     * Toggles only between OFF and ON, and ignores the request while a picture is being taken.
     */
    public void toggleFlash() {
        if (!isCapturing) {
            cameraView.setFlash(cameraView.getFlash() == Flash.OFF ? Flash.ON : Flash.OFF);
        }
    }

    public Flash getFlash() {
        return cameraView.getFlash();
    }

    /**
     * Called repeatedly during a swipe. Each call turns the flash off and refreshes whichever
     * cached page the offset reports. Positions past the meta list are ignored.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        cameraView.setFlash(Flash.OFF);

        if (position < metaResults.size()) {
            currentFragment = (ProductImagesFragment) pagerAdapter.getCachedFragment(position);
            if (currentFragment != null) {
                currentFragment.setPosition(position);
                currentFragment.refreshProducts();
            }
        }
    }

    /**
     * readIntentExtras must run before setupTabs so the pager opens on the requested page.
     * initViews must run before initCamera and setupTabs because they use views it assigns.
     */
    @Override
    public void setupViews() {
        setupAnalytics();
        initViews();
        readIntentExtras();
        initCamera();
        setupTabs();
        checkWriteStoragePermission();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Does nothing while the activity is finishing or before the dialog exists. Exceptions from
     * show or dismiss are caught and logged.
     */
    @Override
    public void showProgress(boolean show) {
        try {
            if (!isFinishing() && loadingDialog != null) {
                if (show) {
                    loadingDialog.show();
                } else {
                    loadingDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * && binds tighter than ||, so Done shows when there is at least one pending share and the app
     * is either offline or on the last page. For example, with 3 pages and 1 pending share online,
     * page 2 shows Done and page 1 shows Next. With no pending share, Next shows even offline.
     */
    public void updateNavigationButtons() {
        if(ApplicationController.getInstance().isOffline && ApplicationController.getInstance().getPendingShares().size() > 0 ||
                ApplicationController.getInstance().getPendingShares().size() > 0 && viewPager.getCurrentItem() >= ApplicationController.getInstance().getMetaResults().size() - 1) {
            nextScreenText.setVisibility(View.GONE);
            doneText.setVisibility(View.VISIBLE);
        } else {
            nextScreenText.setVisibility(View.VISIBLE);
            doneText.setVisibility(View.GONE);
        }
    }

    /**
     * Selection updates the fragment position but not currentPosition, which changes only on a
     * click.
     */
    @Override
    public void onPageSelected(int position) {
        if (position < metaResults.size()) {
            currentFragment = (ProductImagesFragment) pagerAdapter.getCachedFragment(position);
            if (currentFragment != null) {
                currentFragment.setPosition(position);
            }

            if (ApplicationController.getInstance().isOffline) {
                nextScreenText.setVisibility(View.GONE);
                doneText.setVisibility(View.VISIBLE);
            } else {
                // Because updateNavigationButtons runs right after, its rule decides the final
                // Next and Done visibility whichever branch ran.
                if (initialPosition == 0 && initialPosition != -1) {
                    if (currentFragment != null) {
                        currentFragment.refreshProducts();
                    }
                } else {
                    doneText.setVisibility(View.VISIBLE);
                    nextScreenText.setVisibility(View.GONE);
                    if (currentFragment != null) {
                        currentFragment.refreshProducts();
                    }
                }
            }

            updateNavigationButtons();
            pagerAdapter.notifyDataSetChanged();   // notify the pager adapter about the change of data
        }
    }

    /**
     * Handles three request codes: 102 for a gallery pick, 9 for a refresh of the pending state,
     * and 10 for the upload screen. The checks are separate ifs, so each result is tested against
     * all three.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 102 && resultCode == RESULT_OK) {
            if (data != null) {
                // The Next label reads done on the last page, using the page of the last click.
                if(currentPosition != metaResults.size() - 1) {
                    nextScreenText.setText(getString(R.string.next_text));
                } else {
                    nextScreenText.setText(getString(R.string.done_text));
                }

                final Uri realpath = data.getData();

                Bitmap bitmap = null;
                Bitmap bmOutput = null;

                try {
                    // A failed read leaves bitmap null, which the check below reports with a
                    // toast.
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), realpath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bitmap != null) {
                    // The blank copy has the picked image's size and config, and sameAs compares
                    // size, config and every pixel.
                    bmOutput = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                }

                // A selected image identical to a blank bitmap of its size is treated as broken
                if (bitmap == null) {
                    Toast.makeText(this, "Something is wrong with the selected image", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (bitmap.sameAs(bmOutput)) {
                        Toast.makeText(this, "Something is wrong with the selected image", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                currentFragment = (ProductImagesFragment) pagerAdapter.getCachedFragment(currentPosition);
                if (currentFragment == null) {
                    return;
                }
                currentFragment.setPosition(currentPosition);
                // The new image's number is one more than the page's current count. For example, 4
                // existing images make this image number 5, and the counter is then reset to 0.
                imageIndex = currentFragment.getImageCount(currentPosition);
                imageIndex += 1;

                currentFragment = (ProductImagesFragment) pagerAdapter.getCachedFragment(currentPosition);
                String imgPath = null;
                if (captureSource.equals("Gallery")) {
                    // The URI's path is only passed along as the first argument; the file name on
                    // disk is built from the report, meta result and image number instead.
                    imgPath = new File(realpath.getPath()).getAbsolutePath();
                    saveCapturedBitmap(imgPath, currentPosition, imageIndex, bitmap);
                }

                if (currentFragment != null) {
                    currentFragment.showImageBitmap(bitmap, imageIndex);
                }

                if(imageIndex == 5) {
                    imageIndex = 0;
                }
            }
        }

        if (requestCode == 9) {
            // With no pending shares, Next is shown before updateNavigationButtons applies its
            // rule.
            if (ApplicationController.getInstance().getPendingShares().size() == 0) {
                nextScreenText.setVisibility(View.VISIBLE);
                doneText.setVisibility(View.GONE);
            }

            if (currentFragment != null) {
                currentFragment.refreshProducts();
            }

            updateNavigationButtons();
        }

        // The upload screen may return a page to jump to. An "isDataUploaded" extra is passed up
        // to this screen's caller and the screen finishes.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            nextScreenText.setVisibility(View.GONE);
            doneText.setVisibility(View.VISIBLE);

            if (data != null && data.hasExtra("position")) {
                initialPosition = data.getIntExtra("position", 0);
                viewPager.setCurrentItem(initialPosition);
            }

            if (data != null && data.hasExtra("isDataUploaded")) {
                Intent intent = new Intent();
                intent.putExtra("isDataUploaded", data.getBooleanExtra("isDataUploaded", false));
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Each click first records the pager's current page as currentPosition, which capture and
     * gallery results later use as their target page.
     */
    @Override
    public void onClick(View view) {
        currentPosition = viewPager.getCurrentItem();
        currentFragment = (ProductImagesFragment) pagerAdapter.getCachedFragment(currentPosition);
        switch (view.getId()) {
            case R.id.capture_icon:
                currentFragment = (ProductImagesFragment) pagerAdapter.getCachedFragment(currentPosition);
                // Capture and gallery are ignored while the page fragment reports its cover as
                // visible, or when no fragment is cached.
                if (currentFragment != null && !currentFragment.isCoverVisible()) {
                    if(canAddImage()) {
                        if (currentPosition != metaResults.size() - 1) {
                            nextScreenText.setText(getString(R.string.next_text));
                        } else {
                            nextScreenText.setText(getString(R.string.done_text));
                        }

                        startCapture();
                    }
                }
                break;
            case R.id.gallery_icon:
                if (currentFragment != null && !currentFragment.isCoverVisible()) {
                    if(canAddImage()) {
                        openGallery();
                    }
                }
                break;

            case R.id.done_tv:
                openUploadScreen(ActivityPurchaseDetails.this, 3);
                break;

            // With 3 pages, Next on page 0 moves to page 1 and on page 2 wraps to page 0. Moving
            // online to the last page with pending shares shows Done instead of Next.
            case R.id.next_screen_tv:
                nextIndex = currentPosition;
                if (nextIndex < ApplicationController.getInstance().getMetaResults().size() - 1) {
                    nextIndex++;

                    if(ApplicationController.getInstance().isOffline) {
                        nextScreenText.setVisibility(View.GONE);
                        doneText.setVisibility(View.VISIBLE);
                    } else {
                        if(nextIndex == ApplicationController.getInstance().getMetaResults().size() - 1 && ApplicationController.getInstance().getPendingShares().size() > 0) {
                            nextScreenText.setVisibility(View.GONE);
                            doneText.setVisibility(View.VISIBLE);
                        } else {
                            nextScreenText.setVisibility(View.VISIBLE);
                            doneText.setVisibility(View.GONE);
                        }
                    }

                    viewPager.setCurrentItem(nextIndex);
                } else {
                    nextIndex = 0;
                    viewPager.setCurrentItem(0);
                }
                break;
        }
    }

    /**
     * Code 1 is the write request and code 2 the read request. An empty result array, as when the
     * dialog is cancelled, counts as denial, and denial of either finishes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    checkReadStoragePermission();
                } else {
                    Toast.makeText(this, getString(R.string.permission_required), Toast.LENGTH_SHORT).show();
                    finish();
                }
                return;
            }

            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(this, getString(R.string.permission_required), Toast.LENGTH_SHORT).show();
                    finish();
                }
                return;
            }
        }
    }

    public void checkReadStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    2);
        }
    }

    /**
     * Clearing the flag here keeps an interrupted capture from blocking the capture button and
     * flash after the screen returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isCapturing = false;
    }
}
