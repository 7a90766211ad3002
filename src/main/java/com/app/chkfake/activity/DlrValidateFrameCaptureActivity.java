/*
 * Runs one verification step. In scan mode it streams the camera preview into a TextureView, grabs
 * eight frames half a second apart, crops and shrinks each one, saves it to disk and posts it to a
 * remote detection service. In question mode it shows the step's image or looping video instead.
 * The first detection reply whose batch passes sets verificationResult to 1, while eight replies
 * or errors without a pass set it to 3. Either way, startLocationCapture gets a position,
 * fetchAddress and reverseGeocode build reverseGeoJson, and submitVerification saves the outcome;
 * its listener then records the step as answered, or marks every step skipped, before moving on.
 * Handler runnables, capture worker threads and Volley callbacks share counters and flags on this
 * activity; onClick resets them before each run, onStop tears down the camera, queue and handlers,
 * and onResume rebuilds them.
 */
package com.app.chkfake.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.beans.CommonResponseBean;
import com.app.chkfake.beans.dlrvalidatedetectbean.DlrValidateDetectResponse;
import com.app.chkfake.beans.productdetailbean.ProductDetailResult;
import com.app.chkfake.beans.stepdetailsbean.StepDetailsResponse;
import com.app.chkfake.beans.stepdetailsbean.StepDetailsResult;
import com.app.chkfake.beans.stepdetailsbean.StepQuestionsArrayResult;
import com.app.chkfake.beans.stepdetailsbean.StepsCalculationBean;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.LocationTracker;
import com.app.chkfake.utils.SnackbarHelper;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.otaliastudios.cameraview.CameraUtils;
import com.traceology.delarue.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DlrValidateFrameCaptureActivity extends BaseActivity implements View.OnClickListener, TextureView.SurfaceTextureListener,
        LocationListener {

    private static final String TAG = DlrValidateFrameCaptureActivity.class.getSimpleName();
    /**
     * Static, so it is shared by every instance of this activity. Each CaptureWorker increments
     * it, and the run that brings it to maxFrames switches the screen to the validating state.
     * onClick zeroes it before a run.
     */
    static int captureCounter = 0;
    ProductDetailResult productDetails;
    LocationManager locationManager;
    StepDetailsResponse stepDetailsResponse;
    StepDetailsResult currentStepResult;
    FirebaseAnalytics firebaseAnalytics;
    com.clevertap.android.sdk.CleverTapAPI cleverTap;
    AppEventsLogger facebookAnalytics;
    Tracker gaTracker;
    com.google.firebase.crashlytics.FirebaseCrashlytics crashlytics;
    RequestQueue requestQueue;
    ProgressBar captureProgressBar;
    ProgressBar responseProgressBar;
    TextView ongoingActionText;
    TextView scanResultText;
    /**
     * JPEG bytes of the latest cropped frame, overwritten by each CaptureWorker just before that
     * worker decodes them.
     */
    byte[] imageBytes;
    /**
     * Number of frames per run. It is a float so the counters divide by it without integer
     * truncation: 3 / 8f * 100 = 37.5, which Math.round shows as 38 on the progress bars.
     */
    float maxFrames = 8;
    private String productThumbnail;
    private boolean isEducationFlow;
    private boolean isSkippedFlow;
    private boolean isUnverifiedFlow;
    /**
     * Both handlers are bound to the main thread. onResume replaces them because onStop sets them
     * to null, and the capture runnable also nulls captureHandler after its last tick.
     */
    Handler dotHandler = new Handler();
    Handler captureHandler = new Handler();
    private StepsCalculationBean stepsCalculation;
    private int stepPosition;
    private TextureView textureView;
    private Camera camera;
    private Camera.Parameters cameraParameters;
    private SurfaceTexture cameraPreviewTexture;
    private ImageView drawerRightImage;
    private TextView scanInstructionText;
    private TextView dotText;
    /**
     * Base64 text of the latest compressed frame. saveCapturedFrame writes it and
     * sendDetectRequest reads it at once.
     */
    private String base64Image;
    private int dotFrame = 1;
    private DlrValidateDetectResponse detectResponse;
    private ArrayList<DlrValidateDetectResponse.ResultEntity> resultEntities = new ArrayList<>();
    /**
     * Becomes 1 when any detection reply passes; it is checked after every reply to decide whether
     * the run ends.
     */
    private int successCount = 0;
    private VideoView videoView;
    private ImageView barcodeImage;
    private ImageView productImgLoader;
    private ImageView flashButton;
    private ImageView cameraButton;
    private ImageView playButton;
    private ImageView pauseButton;
    private ImageView zoomButton;
    private LinearLayout controlLayout;
    private TextView headerCenterText;
    private String questionImagePath;
    private boolean videoFallbackTried;
    private int showTorch;
    private int showMagnifier;
    private boolean flashOn;
    private String batchId;
    /**
     * 0 shows the camera scan layout and 1 shows the question layout with an image or video.
     * setupViews picks the mode from the step count, and showScanLayout switches it to 0.
     */
    private int questionMode = 0;
    /**
     * 1 when a frame passed and 3 when all eight replies came back without a pass. It is sent by
     * submitVerification and read again by the save listener to choose the next screen.
     */
    private Integer verificationResult;
    private Integer detectionId, placementId;
    /**
     * Set by onStop so that onResume can tell a return to this screen apart from its first start.
     */
    private boolean resumedFromStop = false;
    /**
     * Set once a run has its outcome, so later detection replies are ignored and
     * startLocationCapture is reached only once per run.
     */
    private boolean captureDone = false;
    private Double latitude, longitude;
    private boolean hasFlash;
    /**
     * Address fields for the save request. fetchAddress fills it from the device geocoder, and
     * reverseGeocode then adds or replaces the state and country fields from the web lookup.
     */
    private JSONObject reverseGeoJson;
    private Address address;
    private View viewBackground;
    /**
     * Animates the trailing dots every 250 ms. Frames 1 to 4 show one to four dots; on the fifth
     * tick dotFrame is past 4 and is only reset. The four dots therefore stay up for 500 ms, and a
     * full cycle takes 1250 ms.
     */
    Runnable dotAnimator = new Runnable() {

        @Override
        public void run() {
            if (dotFrame <= 4) {
                switch (dotFrame) {
                    case 1:
                        dotText.setText(".");
                        break;
                    case 2:
                        dotText.setText("..");
                        break;
                    case 3:
                        dotText.setText("...");
                        break;
                    default:
                        dotText.setText("....");
                }
                dotFrame++;
            } else dotFrame = 1;
            // Reposts itself on every tick and stops only when onStop removes it from dotHandler.
            dotHandler.postDelayed(dotAnimator, 250);
        }
    };
    /**
     * captureTicks counts timer ticks, that is frames started, while responseCount counts
     * detection replies and errors. onClick resets both, and both are floats so they divide by
     * maxFrames directly.
     */
    float captureTicks = 0;
    float responseCount = 0;
    /**
     * onClick starts this with a 500 ms delay and it then reposts itself. With maxFrames at 8,
     * workers start about 0.5 s, 1.0 s and so on up to 4.0 s after the tap, and the ninth tick at
     * 4.5 s stops the timer.
     */
    Runnable captureRunnable = new Runnable() {
        @Override
        public void run() {
            if (captureTicks < maxFrames) {
                Log.v("DETECT::", "capture called " + captureTicks);
                (new Thread(DlrValidateFrameCaptureActivity.this.new CaptureWorker((int) captureTicks))).start();
                captureHandler.postDelayed(this, 500);
                captureTicks++;
            } else {
                // Clears the handler and runnable after the last tick. The detection reply code
                // checks captureHandler for null before cancelling, since the handler may already
                // be cleared here.
                if (captureHandler != null) {
                    captureHandler.removeCallbacks(captureRunnable);
                    captureHandler = null;
                    captureRunnable = null;
                    Log.v("DETECT::", "Timer assigned null");
                }
            }

        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_dlr_validate_frame_capture;
    }

    @Override
    public void setupViews() {

        // Analytics and crash-reporting setup is wrapped so that a failure there does not stop the
        // screen from loading; any field after a failing line stays unset.
        try {
            crashlytics = com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance();
            facebookAnalytics = AppEventsLogger.newLogger(this);
            cleverTap = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(this);
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.setCurrentScreen(this, getResources().getString(R.string.analytics_dlr_frame_capture), getClass().getName());
            ApplicationController application = (ApplicationController) getApplication();
            gaTracker = application.getTracker(ApplicationController.TrackerType.APP_TRACKER);
            gaTracker.setScreenName(getResources().getString(R.string.analytics_dlr_frame_capture));
            gaTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both beans come from the application singleton. Without step details there is nothing to
        // show, so the activity closes and returns before touching any view.
        stepsCalculation = ApplicationController.getInstance().getStepsCalculation();
        stepDetailsResponse = ApplicationController.getInstance().getStepDetails();
        if (stepDetailsResponse == null) {
            finish();
            return;
        }
        // More than one step result shows the scan layout first (mode 0); a single result shows
        // the question layout (mode 1).
        if (stepDetailsResponse.getStepDetailsResult().size() > 1) {
            findViewById(R.id.question_layout).setVisibility(View.GONE);
            findViewById(R.id.scan_rel_layout).setVisibility(View.VISIBLE);
            questionMode = 0;
        } else {
            findViewById(R.id.scan_rel_layout).setVisibility(View.GONE);
            findViewById(R.id.question_layout).setVisibility(View.VISIBLE);
            questionMode = 1;
        }
        bindViews();
        findViewById(R.id.header_center_image).setVisibility(View.GONE);
        findViewById(R.id.image).setVisibility(View.GONE);
        setLeftIconResource(R.drawable.ic_cancel_white);
        findViewById(R.id.btn_start_capturing).setOnClickListener(this);
        findViewById(R.id.barcode_button_img).setOnClickListener(this);
        drawerRightImage.setOnClickListener(this);
        drawerRightImage.setVisibility(View.VISIBLE);
        drawerRightImage.setImageResource(R.drawable.ic_video_flashoff_bpri);
        // stepPosition defaults to 0 and indexes the step result list below, so it must lie within
        // that list.
        stepPosition = getIntent().getIntExtra("extra_int_step_position_key", 0);
        isEducationFlow = getIntent().getBooleanExtra("is_education_flow", false);
        isSkippedFlow = getIntent().getBooleanExtra("is_skipped_flow", false);
        isUnverifiedFlow = getIntent().getBooleanExtra("is_unverified_flow", false);
        showTorch = getIntent().getIntExtra("extra_show_torch", 0);
        showMagnifier = getIntent().getIntExtra("extra_show_magnifier", 0);

        // Always true at this point because of the early return above.
        if (stepDetailsResponse != null) {
            productThumbnail = stepDetailsResponse.getProductDetails().getProductThumbnail();
            productDetails = stepDetailsResponse.getProductDetails();
            currentStepResult = stepDetailsResponse.getStepDetailsResult().get(stepPosition);
        }

        textureView = findViewById(R.id.new_surface_view);

        // When the surface already exists the listener callback will not fire, so the camera is
        // opened directly; otherwise opening waits for onSurfaceTextureAvailable.
        if (textureView.isAvailable()) {
            Log.v("DETECT::", "2already available");
            onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        } else {
            Log.v("DETECT::", "2NOT available");
            textureView.setSurfaceTextureListener(this);

        }
        // Runs last because it reads currentStepResult and the views bound above.
        bindStepUi();
    }

    @Override
    protected void handleNavigationClick() {
        // The header's cancel icon acts only in the education flow, where it asks before leaving.
        if (isEducationFlow) {
            showExitDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 54321 is the request code used when startLocationCapture sends the user to the location
        // settings. On return GPS is checked again before location capture is retried.
        if (requestCode == 54321) {
            if (!isGpsEnabled()) {
                Toast.makeText(this, getString(R.string.permission_required),
                        Toast.LENGTH_SHORT).show();
            } else {
                startLocationCapture();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so Back does not close this screen; in the
        // education flow it opens the exit dialog.
        if (isEducationFlow) {
            showExitDialog();
        }
        if (resultEntities != null) {
            Log.v("test", "test");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_capturing:
                // Resets every per-run counter and flag so a new run starts from zero even after
                // an earlier run.
                captureDone = false;
                successCount = 0;
                captureCounter = 0;
                // The batch id ties the frames of one run together, both in the uploads and on
                // disk. Its form is the user id, "V", the verification result id, "T", then the
                // current time in milliseconds.
                batchId = AppUtils.getPreferenceString(this, "user_id") + "V" + stepsCalculation.getVerificationResultId() + "T" + System.currentTimeMillis();
                // Records the new batch id as one more line of batches.txt.
                appendBatchToFile();
                findViewById(R.id.btn_start_capturing).setVisibility(View.GONE);
                captureProgressBar.setVisibility(View.VISIBLE);
                ongoingActionText.setVisibility(View.VISIBLE);
                ongoingActionText.setText(getResources().getString(R.string.capturing));
                scanInstructionText.setText(getResources().getString(R.string.keep_focusing_and_tilt_hologram));
                captureTicks = 0;
                responseCount = 0;
                // The first capture tick fires 500 ms after the tap. captureTicks and
                // responseCount were reset just above, so both progress bars restart at 0%.
                captureHandler.postDelayed(captureRunnable, 500);

                dotText.setVisibility(View.VISIBLE);
                dotHandler.postDelayed(dotAnimator, 250);
                // A new list for each run, so results from an earlier run are not mixed into this
                // one.
                resultEntities = new ArrayList<>();
                captureCounter = 0;
                break;
            // The barcode button leads to the scan layout only after both storage permissions are
            // granted, because a scan run writes frames and batch ids to external storage.
            case R.id.barcode_button_img: {
                requestStoragePermission();
            }
            break;
            case R.id.drawer_right:
                // flashOn follows the torch state set by enableTorch and turnOffTorch, and the
                // icon is switched to match.
                if (!flashOn) {
                    enableTorch();
                    drawerRightImage.setImageResource(R.drawable.ic_video_flashon_bpri);
                } else {
                    turnOffTorch();
                    drawerRightImage.setImageResource(R.drawable.ic_video_flashoff_bpri);
                }
                break;
        }

    }

    /**
     * Method to save the captured frame and send for detection to visua server.
     */
    private void saveCapturedFrame(Bitmap bitmap, int frameNumber) {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] byteArrayImage = bs.toByteArray();
        // The same bitmap is written to disk as capture_data/<batchId>/<frameNumber>.jpeg before
        // the upload, which keeps a local copy of every frame that is sent.
        saveBitmapToFile(frameNumber, bitmap);
        // The JPEG bytes, not the raw bitmap, are what get encoded and uploaded.
        base64Image = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
        sendDetectRequest();
    }

    /**
     * Reverse geocode the location through the BigDataCloud API.
     */
    private void reverseGeocode() {

        // This lookup uses its own queue, which both callbacks stop; requestQueue is not involved,
        // so onStop does not cancel it.
        final RequestQueue queue = Volley.newRequestQueue(this);
        StringBuilder bigDataCloudURL = new StringBuilder();
        bigDataCloudURL.append("https://api.bigdatacloud.net/data/reverse-geocode-client?");
        // The coordinates come from onLocationChanged or LocationTracker; fetchAddress calls this
        // method only when both are non-null.
        bigDataCloudURL.append("latitude=").append(latitude);
        bigDataCloudURL.append("&longitude=").append(longitude);
        bigDataCloudURL.append("&localityLanguage=en");

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, ApiService.host(bigDataCloudURL.toString()), null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject response) {
                queue.stop();
                if (reverseGeoJson == null) {
                    reverseGeoJson = new JSONObject();
                }
                try {
                    // getString throws JSONException when a key is absent. A missing field
                    // therefore skips every field after it, keeps those already put, and shows a
                    // toast.
                    if (response.getString("principalSubdivisionCode") != null && response.getString("principalSubdivisionCode").length() > 0) {
                        reverseGeoJson.put("state_code", response.getString("principalSubdivisionCode"));
                    }
                    if (response.getString("principalSubdivision") != null && response.getString("principalSubdivision").length() > 0) {
                        reverseGeoJson.put("state", response.getString("principalSubdivision"));
                    }
                    if (response.getString("countryCode") != null && response.getString("countryCode").length() > 0) {
                        reverseGeoJson.put("country_code", response.getString("countryCode"));
                    }
                    if (response.getString("countryName") != null && response.getString("countryName").length() > 0) {
                        reverseGeoJson.put("country", response.getString("countryName"));
                    }
                } catch (JSONException e) {
                    Toast.makeText(DlrValidateFrameCaptureActivity.this, getResources().getString(R.string.venue_search_invalid_error), Toast.LENGTH_SHORT).show();
                }
                // The save runs whether the lookup succeeds, fails or lacks fields; reverse_geo is
                // added to the request only when something was collected.
                submitVerification();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                if (error instanceof com.android.volley.NetworkError) {
                    Toast.makeText(DlrValidateFrameCaptureActivity.this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(DlrValidateFrameCaptureActivity.this, getResources().getString(R.string.venue_search_loading_error), Toast.LENGTH_SHORT).show();
                }
                submitVerification();
            }
        });
        queue.add(jsonObjReq);
    }

    /**
     * Send detection request to visua cloud.
     */
    private void sendDetectRequest() {

        // mediaData is fixed when the request is built, so later frames that overwrite base64Image
        // do not change this request's body.
        final String mediaData = "data:image/png;base64," + base64Image;
        com.android.volley.Request<String> detectRequestVolley = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, ApiService.host("https://api.visua.com/detect"), new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                // Replies that arrive after the outcome is decided are dropped without being
                // counted.
                if (!captureDone) {
                    Log.v("DETECT::" + captureTicks + "::", result);
                    responseCount++;
                    // Progress is the share of replies received: 5 replies out of 8 give 62.5,
                    // shown as 63.
                    float progress = (responseCount / maxFrames) * 100;
                    final int sdk = Build.VERSION.SDK_INT;
                    if (sdk >= Build.VERSION_CODES.N) {
                        responseProgressBar.setProgress(Math.round(progress), true);
                    } else {
                        responseProgressBar.setProgress(Math.round(progress));
                    }
                    Log.v("DETECT::", " " + responseCount);
                    Gson parser = new Gson();
                    // Each reply is parsed into DlrValidateDetectResponse, and its result entity
                    // is kept in resultEntities for this run.
                    detectResponse = parser.fromJson(result, DlrValidateDetectResponse.class);
                    DlrValidateDetectResponse.ResultEntity resultEntity = detectResponse.getResultEntity();
                    resultEntities.add(resultEntity);
                    // A reply without a batch counts as a frame with confidence 0 and cannot pass.
                    if (resultEntity.getBatch() != null) {
                        DlrValidateDetectResponse.ResultEntity.Batch batch = resultEntity.getBatch();
                        float batchConfidence = batch.getBatchConfidence();
                        // A frame counts as a pass only if its batch class id equals
                        // AppUtils.getPlacementId() and its batch confidence is at least
                        // AppUtils.getConfidenceThreshold(). A matching class below the threshold
                        // still reports its confidence but does not pass.
                        if (batch.getVisualClass() != null && batch.getVisualClass().getId() == AppUtils.getPlacementId().intValue()) {
                            if (batchConfidence >= AppUtils.getConfidenceThreshold()) {
                                successCount = 1;
                                // The ids of the passing frame, taking only its first detection,
                                // are kept for submitVerification.
                                placementId = batch.getVisualClass().getId();
                                if (resultEntity.getDetections() != null && resultEntity.getDetections().size() > 0)
                                    detectionId = resultEntity.getDetections().get(0).getDetectionId();
                            }
                            Toast.makeText(DlrValidateFrameCaptureActivity.this, "Frame " + ((int) responseCount) + " analysed\nBatch confidence " + batchConfidence, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(DlrValidateFrameCaptureActivity.this, "Frame " + ((int) responseCount) + ": analysed\nBatch confidence 0.00", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DlrValidateFrameCaptureActivity.this, "Frame " + ((int) responseCount) + ": analysed\nBatch confidence 0.00", Toast.LENGTH_SHORT).show();
                    }
                    // A pass ends the run at once: the timer stops, pending requests tagged DETECT
                    // are cancelled, and location capture starts on the way to the save.
                    if (successCount >= 1) {
                        captureDone = true;
                        Log.v("DETECT::", "success count is " + successCount);
                        if (captureHandler != null)
                            captureHandler.removeCallbacks(captureRunnable);
                        requestQueue.cancelAll("DETECT");
                        verificationResult = 1;
                        startLocationCapture();
                    } else if (responseCount >= maxFrames) {
                        captureDone = true;
                        if (captureHandler != null)
                            captureHandler.removeCallbacks(captureRunnable);
                        requestQueue.cancelAll("DETECT");
                        verificationResult = 3;
                        startLocationCapture();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(DlrValidateFrameCaptureActivity.this, "error listener", Toast.LENGTH_SHORT).show();
                error.printStackTrace();
                // Errors count toward the eight replies, so a run still finishes when some uploads
                // fail. Unlike on the success path, the count here rises even after captureDone is
                // set.
                responseCount++;
                float progress = (responseCount / maxFrames) * 100;
                final int sdk = Build.VERSION.SDK_INT;
                if (sdk >= Build.VERSION_CODES.N) {
                    responseProgressBar.setProgress(Math.round(progress), true);
                } else {
                    responseProgressBar.setProgress(Math.round(progress));
                }
                Log.v("DETECT::", " " + responseCount);
                if (!captureDone && responseCount >= maxFrames) {
                    captureDone = true;
                    verificationResult = 3;
                    startLocationCapture();
                }
            }
        }) {
            @Override
            public int getMethod() {
                return Request.Method.POST;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=utf-8";
            }

            // The headers send the form content type and a developer key header along with the
            // form body.
            @Override
            public Map getHeaders() throws com.android.volley.AuthFailureError {
                Map params = new HashMap();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("X-DEVELOPER-KEY", "YOUR_VISUA_DEVELOPER_KEY");
                return params;
            }

            @Override
            public Map getParams() {
                // The form fields are the data-URI image and the batch id shared by every frame of
                // the run.
                Map params = new HashMap();
                params.put("mediaBase64", mediaData);
                params.put("batchId", batchId);
                return params;
            }
        };
        // cancelAll in the reply handlers and in onStop matches requests by this DETECT tag.
        detectRequestVolley.setTag("DETECT");
        // requestQueue is null between onStop and onResume, so a frame finished in that window is
        // not sent.
        if (requestQueue != null)
            requestQueue.add(detectRequestVolley);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stores the coordinates and moves on to address lookup. It runs on the main looper
        // because requestSingleUpdate was given a null looper from the main thread.
        locationManager.removeUpdates(this);
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        fetchAddress();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Resolves the address of the current location, then reverse geocodes it.
     */
    private void fetchAddress() {
        // Offline, only a snackbar is shown and the flow stops before the save.
        if (AppUtils.isNetworkConnected(this)) {
            // If either coordinate is null the method returns without calling reverseGeocode.
            if (latitude != null && longitude != null) {


                try {

                    Geocoder geocoder;
                    List<Address> addresses;
                    geocoder = new Geocoder(this, Locale.ENGLISH);
                    // Asks the device geocoder for at most one English result. A failure lands in
                    // the catch, leaves reverseGeoJson as it was, and reverseGeocode still runs.
                    addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    address = addresses.isEmpty() ? null : addresses.get(0); // Only if available else return NULL
                    if (address != null) {
                        Log.d("Current Address::", String.valueOf(address.toString()));
                        // A fresh object replaces any earlier address data for this run.
                        reverseGeoJson = new JSONObject();
                        String street_address = "";
                        if (address.getThoroughfare() != null) {
                            street_address = address.getThoroughfare();
                        } else {
                            // Without a thoroughfare, the street is built from the comma-separated
                            // address line up to the locality. For "12 Hill Road, East End,
                            // Townville, Region" with locality Townville it yields "12 Hill Road,
                            // East End, ". If nothing matches the locality, every part is joined.
                            String addressString[] = address.getAddressLine(0).split(",");
                            for (int x = 0; x < addressString.length; x++) {
                                if (addressString[x].trim().equalsIgnoreCase(address.getLocality())) {
                                    break;
                                }
                                street_address += addressString[x] + ", ";
                            }
                        }
                        reverseGeoJson.put("street_address", street_address);
                        reverseGeoJson.put("locality", address.getSubLocality());
                        reverseGeoJson.put("city", address.getLocality());
                        reverseGeoJson.put("state", address.getAdminArea());
                        reverseGeoJson.put("district", address.getSubAdminArea());
                        reverseGeoJson.put("pin", address.getPostalCode());
                        reverseGeoJson.put("full_address", address.getAddressLine(0));
                        reverseGeoJson.put("country", address.getCountryName());
                        reverseGeoJson.put("country_code", address.getCountryCode());
                        reverseGeoJson.put("latitude", address.getLatitude());
                        reverseGeoJson.put("longitude", address.getLongitude());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even if the device geocoder failed, so the web lookup and the save always
                // follow once both coordinates exist.
                reverseGeocode();

            }
        } else {
            snackbar = SnackbarHelper.make(findViewById(R.id.dlr_validate_frame_capture_view), getString(R.string.no_internet_connection))
                    .show();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // These request codes match the ones passed to requestPermissions: 1 for the magnifier
        // camera, 2 for the flash camera, 102 for fine location, and 103 and 104 for the storage
        // pair.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openMagnifier();
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toggleFlash();
                }
                break;
            case 102:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocationCapture();
                } else {
                    Toast.makeText(this, getString(R.string.permission_required), Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            // Both 103 and 104 re-enter requestStoragePermission, which then asks for the next
            // missing storage permission or opens the scan layout.
            case 103:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestStoragePermission();
                } else {
                    Toast.makeText(this, getString(R.string.permission_required), Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case 104:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestStoragePermission();
                } else {
                    Toast.makeText(this, getString(R.string.permission_required), Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // questionImagePath is set only in bindStepUi's question branch, so resuming the video is
        // guarded by the mode check and a catch.
        if (questionMode == 1) {
            try {
                if (questionImagePath.contains(".mp4")) {
                    if (videoView != null) {
                        videoView.start();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The queue and both handlers are rebuilt on every resume because onStop stops them and
        // sets them to null.
        requestQueue = Volley.newRequestQueue(this);
        dotHandler = new Handler();
        captureHandler = new Handler();
        // When coming back from onStop in scan mode, the camera is reopened because onStop
        // released it.
        if (resumedFromStop && questionMode == 0) {
            Log.v("TEST", "TEST");
            if (textureView.isAvailable()) {
                Log.v("DETECT::", "2already available");
                onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
            } else {
                Log.v("DETECT::", "2NOT available");
                textureView.setSurfaceTextureListener(this);

            }
            // A hidden start button means a run had begun. Its requests were cancelled in onStop,
            // so the dialog sends the user home.
            if (findViewById(R.id.btn_start_capturing).getVisibility() == View.GONE) {
                showInterruptedDialog();
            }

        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        resumedFromStop = true;
        // Cancels pending uploads, turns off the torch, releases the camera and stops both timers.
        // A worker already running keeps going, but it finds requestQueue null and does not send
        // its frame.
        if (requestQueue != null) {
            requestQueue.cancelAll("DETECT");
            requestQueue.stop();
            requestQueue = null;
        }
        if (flashOn) {
            turnOffTorch();
            drawerRightImage.setImageResource(R.drawable.ic_video_flashoff_bpri);
        }
        // Lets other apps have the camera; onResume reopens it in scan mode.
        if (camera != null) {
            camera.release();
            camera = null;
        }
        if (dotHandler != null) {
            dotHandler.removeCallbacks(dotAnimator);
            dotHandler = null;
        }
        if (captureHandler != null) {
            captureHandler.removeCallbacks(captureRunnable);
            captureHandler = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.v("DETECT::", "onSurfaceTextureAvailable");
        // Any earlier camera is released first, because a Camera can be held by only one client at
        // a time.
        if (camera != null) {
            camera.release();
            camera = null;
        }
        try {
            // Camera.open with no argument opens the first back-facing camera; the 90-degree
            // display orientation suits a portrait preview.
            camera = Camera.open();
            camera.setDisplayOrientation(90);
            // In scan mode the torch goes on as soon as the camera opens, and the header icon
            // shows it as on.
            if (questionMode == 0) {
                enableTorch();
                drawerRightImage.setImageResource(R.drawable.ic_video_flashon_bpri);
            }
            // Focus and zoom are set before the preview starts on the view's texture.
            configureCameraFocus();
            camera.setPreviewTexture(surface);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.v("DETECT::", "onSurfaceTextureDestroyed");
        crashlytics.log("onSurfaceTextureDestroyed");
        // Returning true below lets TextureView release its own surface texture. Here the camera
        // preview is stopped and the camera released, and the offscreen torch texture is freed.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
        }
        if (cameraPreviewTexture != null) {
            cameraPreviewTexture.release();
            cameraPreviewTexture = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Listener for the response of saving the scan result.
     */
    private Response.Listener<CommonResponseBean> createSaveListener() {
        return new Response.Listener<CommonResponseBean>() {
            @Override
            public void onResponse(CommonResponseBean response) {
                showProgress(false);
                // The response only decides whether an error snackbar appears; navigation below
                // happens either way.
                if (response != null && (response.getSuccess() == HttpURLConnection.HTTP_OK)) {

                } else {
                    snackbar = SnackbarHelper.make(findViewById(R.id.dlr_validate_frame_capture_view), getString(R.string.something_went_wrong))
                            .show();
                }
                // verificationResult 1 records the step as answered; any other value marks every
                // step skipped.
                if (verificationResult == 1) {
                    answerCorrectAndNext();
                } else {
                    skipAndNext();
                }
            }
        };
    }

    /**
     * Method to turn off flashlight.
     */
    public void turnOffFlash() {
        cameraParameters = camera.getParameters();
        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(cameraParameters);
        flashOn = false;

        // After the flash is turned off, the camera and the offscreen texture are released, so
        // openMagnifier leaves the camera free for the next screen.
        if (camera != null) {
            camera.release();
            camera = null;
        }
        if (cameraPreviewTexture != null) {
            cameraPreviewTexture.release();
            cameraPreviewTexture = null;
        }
    }

    /**
     * Method to turn off flashlight.
     */
    public void turnOffTorch() {
        // Unlike turnOffFlash, this keeps the camera open, so the scan preview continues.
        if (camera != null && camera.getParameters() != null) {
            cameraParameters = camera.getParameters();
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(cameraParameters);
            flashOn = false;
        }
    }

    /**
     * Method to turn on flashlight.
     */
    public void turnOnTorch() {
        try {
            // Uses the cameraParameters already loaded, which toggleFlash reads right after it
            // opens a camera.
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParameters);
            // Question mode has no visible preview, so the preview is started on an offscreen
            // texture created with texture name 1 and reused on later calls.
            if (cameraPreviewTexture == null) {
                cameraPreviewTexture = new SurfaceTexture(1);
            }
            camera.setPreviewTexture(cameraPreviewTexture);
            camera.startPreview();
            flashOn = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Also creates locationManager on first use, which startLocationCapture relies on before it
     * requests updates; any exception from the provider check counts as GPS off.
     */
    private boolean isGpsEnabled() {
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        boolean isGpsEnabled;
        try {
            isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            isGpsEnabled = false;
        }
        return isGpsEnabled;
    }

    /**
     * Clears the application's dynamic infos and the session and turns the torch off. It then logs
     * the exit event with the product id to Firebase, CleverTap and the Facebook logger and starts
     * HomeActivity.
     */
    private void exitToHome() {
        ApplicationController.getInstance().getDynamicInfos().clear();
        AppUtils.clearSession();
        turnOffTorch();
        drawerRightImage.setImageResource(R.drawable.ic_video_flashoff_bpri);
        Bundle persistentParams = new Bundle();
        persistentParams.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.analytics_event_exit_first_chk));
        persistentParams.putString("product_id", stepsCalculation.getProductId());
        firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_exit_first_chk), persistentParams);
        HashMap<String, Object> map = new HashMap<>();
        map.put("product_id", stepsCalculation.getProductId());
        cleverTap.event.push(getResources().getString(R.string.analytics_event_exit_first_chk), map);
        facebookAnalytics.logEvent(getResources().getString(R.string.analytics_event_exit_first_chk), persistentParams);
        Intent homeIntent = new Intent(getApplicationContext(), HomeActivity.class);
        // NEW_TASK together with CLEAR_TASK starts Home in a fresh task, which removes this
        // activity and the screens below it.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        homeIntent.putExtra("extra_string_data", true);
        startActivity(homeIntent);
        overridePendingTransition(R.anim.animate_none, R.anim.bottom_sheet_hide);
    }

    private void fadeOutLoader() {

        // Posted with no delay. The fade lasts 1000 ms, after which the loader is moved down by
        // its own height and hidden, leaving the video visible.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                productImgLoader.animate()
                        .alpha(0.0f)
                        .setDuration(1000)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                productImgLoader.animate()
                                        .translationY(productImgLoader.getHeight())
                                        .setDuration(0)
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                productImgLoader.setVisibility(View.GONE);
                                            }
                                        });
                                super.onAnimationEnd(animation);
                            }
                        });
            }
        }, 0);

    }

    /**
     * Before ZoomCamera starts, a lit flash is turned off and the camera released, and the
     * flashOffFirst extra tells that screen this happened.
     */
    private void openMagnifier() {
        final Bundle persistentParams = new Bundle();
        persistentParams.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.analytics_event_magnifier_used));
        firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_magnifier_used), persistentParams);
        cleverTap.event.push(getResources().getString(R.string.analytics_event_magnifier_used));
        facebookAnalytics.logEvent(getResources().getString(R.string.analytics_event_magnifier_used));
        try {
            Intent cameraIntent = new Intent(this, ZoomCamera.class);
            if (flashOn) {
                turnOffFlash();
                cameraIntent.putExtra("flashOffFirst", true);
            }
            startActivity(cameraIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not cancelable, and its only button exits to home, so an interrupted run cannot be resumed.
     */
    private void showInterruptedDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.process_interrupted_dialog);
        TextView dialogTextViewOK = dialog.findViewById(R.id.dialogTextViewOK);
        dialogTextViewOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitToHome();
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Builds the save request. The result code is always sent; on a pass it adds the detection id,
     * the placement id and a fixed confidence of 1; reverse_geo is added only when address data
     * was found.
     */
    void submitVerification() {
        if (AppUtils.isNetworkConnected(this)) {
            try {
                showProgress(true);
                JSONObject requestData = new JSONObject();
                requestData.put("verification_result", verificationResult);
                if (verificationResult == 1) {
                    requestData.put("detection_id", detectionId);
                    requestData.put("placement_id", placementId);
                    requestData.put("confidence", 1);
                }
                if (reverseGeoJson != null && reverseGeoJson.length() > 0) {
                    requestData.put("reverse_geo", reverseGeoJson);
                }
                // The user, token, country and company values come from preferences and go in the
                // query string, while the JSON body carries the result.
                String countryId = AppUtils.getPreferenceString(this, "prefs_region_country_id");
                Integer companyId = AppUtils.getPreferenceInt(this, "company_id_for_user_group");
                ApiService<CommonResponseBean> apiService = new ApiService<>();
                Response.Listener<CommonResponseBean> responseListener = createSaveListener();
                Response.ErrorListener callback = createApiCallback();
                String userId = AppUtils.getPreferenceString(this, "user_id");
                String token = AppUtils.getPreferenceString(this, "token");
                String companyString = String.valueOf(companyId);
                String url = "/wsapi/dlr/validate/save/scan?user_id=" + userId + "&token=" + token + "&country_id=" + countryId + "&company_id=" + companyString;
                apiService.sendRequest(CommonResponseBean.class, Request.Method.POST, null, requestData, responseListener, callback, TAG, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Offline, a snackbar offers Retry, which calls this method again and so checks the
            // network again.
            snackbar = SnackbarHelper.make(findViewById(R.id.dlr_validate_frame_capture_view), getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry))
                    .setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            submitVerification();
                        }
                    })
                    .show();
        }
    }

    private void appendBatchToFile() {
        try {
            File externalFilesDir;
            // From Android 10 the app's own external files folder is used. Earlier versions write
            // to the root of shared external storage, which needs the storage permission that
            // requestStoragePermission asks for.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                externalFilesDir = new File(getExternalFilesDir(null),
                        "capture_data");
            } else {
                externalFilesDir = new File(Environment.getExternalStorageDirectory(),
                        "capture_data");
            }
            if (!externalFilesDir.exists()) {
                externalFilesDir.mkdirs();
            }
            // Opened in append mode, so each run adds one line holding its batch id.
            FileWriter filewriter = new FileWriter(externalFilesDir.getAbsolutePath() + "/batches.txt", true);
            filewriter.write(batchId);
            filewriter.write("\n");
            filewriter.flush();
            filewriter.close();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Exception", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the frame as capture_data/<batchId>/<frameNumber>.jpeg, creating folders as needed
     * and replacing an existing file of the same number. The returned path is built whether or not
     * the write worked.
     */
    private String saveBitmapToFile(int frameNumber, Bitmap bitmap) {
        File externalFilesDir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            externalFilesDir = new File(getExternalFilesDir(null),
                    "capture_data");
        } else {
            externalFilesDir = new File(Environment.getExternalStorageDirectory(),
                    "capture_data");
        }
        if (!externalFilesDir.exists()) {
            externalFilesDir.mkdirs();
        }
        File mediaDirectory;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mediaDirectory = new File(externalFilesDir, batchId);
        } else {
            mediaDirectory = new File(externalFilesDir, batchId);
        }
        if (!mediaDirectory.exists()) {
            mediaDirectory.mkdirs();
        }
        File outputFile = new File(mediaDirectory, frameNumber + ".jpeg");
        if (outputFile.exists()) {
            outputFile.delete();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(outputFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputFile.getAbsolutePath();
    }

    /**
     * Marks every step result skipped; afterwards currentStepResult points to the last step.
     */
    private void markAllStepsSkipped() {
        for (int position = 0; position < stepDetailsResponse.getStepDetailsResult().size(); position++) {
            currentStepResult = stepDetailsResponse.getStepDetailsResult().get(position);
            currentStepResult.setSkipped(true);
        }
    }

    /**
     * Treats the first answer of the current step as the chosen one, clears the skipped and
     * incorrect flags, and moves to the next step. The step's answer list must have at least one
     * entry.
     */
    private void answerCorrectAndNext() {
        Log.v("DETECT::", "setAnswerCorrectAndGotoNextStep");
        StepQuestionsArrayResult questionsArrayResult = new StepQuestionsArrayResult();
        currentStepResult.setSkipped(false);
        questionsArrayResult.setAnswerId(currentStepResult.getAnswerList().get(0).getAnswerId());
        questionsArrayResult.setAnswerWeight(currentStepResult.getAnswerList().get(0).getAnswerWeight());
        currentStepResult.setIncorrectlyAnswered(false);
        questionsArrayResult.setAnswerSkippedId("");
        currentStepResult.setQuestionsArrayResult(questionsArrayResult);
        // The key is stepPosition, so a later save for the same step replaces this entry.
        stepsCalculation.getAnswerList().put(stepPosition, AppUtils.toQuestionArray(currentStepResult));
        AppUtils.navigateToStep(this, stepPosition + 1, isEducationFlow, isSkippedFlow, isUnverifiedFlow);
    }

    /**
     * A failed check marks all steps skipped, not just this one, before moving to stepPosition +
     * 1.
     */
    private void skipAndNext() {
        markAllStepsSkipped();
        AppUtils.navigateToStep(this, stepPosition + 1, isEducationFlow, isSkippedFlow, isUnverifiedFlow);
    }

    /**
     * Continuous video focus is set only when the camera lists it as supported. setZoom takes an
     * index into the camera's zoom-ratio list, here 10, not a magnification factor.
     */
    private void configureCameraFocus() {
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getSupportedFocusModes().contains(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        if (parameters.isZoomSupported()) {
            parameters.setZoom(10);
        }
        camera.setParameters(parameters);
    }

    private void bindStepUi() {
        // Shows the scanned code with a validity label when one is stored.
        if (AppUtils.getScannedCode() != null) {
            scanResultText.setText(getResources().getString(R.string.qr_code) + " " + AppUtils.getScannedCode() + " " + getResources().getString(R.string.is_valid));
        }
        if (questionMode == 1) {
            setupMediaPlayback();
            drawerRightImage.setVisibility(View.GONE);
            findViewById(R.id.scan_result_layout).setVisibility(View.GONE);
            questionImagePath = currentStepResult.getQuestionImagePath();
            // A path containing .mp4 plays in the VideoView. Any other path is loaded as an image
            // with a 700 ms crossfade, showing the placeholder while loading and on error.
            if (questionImagePath.contains(".mp4")) {
                barcodeImage.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                Uri imageUri = Uri.parse(questionImagePath);
                videoView.setVideoURI(imageUri);
                videoView.start();
                controlLayout.setVisibility(View.GONE);
            } else {
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                        .placeholder(R.drawable.ic_logoplaceholder)
                        .error(R.drawable.ic_logoplaceholder)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                com.bumptech.glide.Glide.with(this)
                        .load(questionImagePath)
                        .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(700))
                        .apply(options)
                        .into(barcodeImage);
            }
            findViewById(R.id.current_step_position).setVisibility(View.VISIBLE);
            findViewById(R.id.total_steps).setVisibility(View.VISIBLE);
            // Question mode is used only when there is a single step result, so the counter is
            // fixed at 1 of 1.
            AppUtils.setTextSafely(((TextView) findViewById(R.id.current_step_position)), "1");
            AppUtils.setTextSafely(((TextView) findViewById(R.id.total_steps)), "/1");
            AppUtils.setTextSafely(((TextView) findViewById(R.id.instruction_textview)), currentStepResult.getInstructionText());
            if (currentStepResult.getQuestionText() != null && currentStepResult.getQuestionText().length() > 0) {
                AppUtils.setTextSafely(((TextView) findViewById(R.id.dlr_capture_question_tv)), currentStepResult.getQuestionText());
            }
            findViewById(R.id.image).setVisibility(View.GONE);
            headerCenterText.setVisibility(View.VISIBLE);
            if (currentStepResult.getDisplayName() != null && currentStepResult.getDisplayName().length() > 0) {
                headerCenterText.setText(currentStepResult.getDisplayName());
            } else {
                headerCenterText.setText(R.string.verification_title);
            }
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Media views get a 16:9 height from the screen width less 16 px: a 1080 px wide
            // screen gives 1064 * 9 / 16 = 598 after integer division.
            int videoHeight = (displayMetrics.widthPixels - 16) * 9 / 16;
            videoView.getLayoutParams().height = videoHeight;
            barcodeImage.getLayoutParams().height = videoHeight;
            productImgLoader.getLayoutParams().height = videoHeight;
        }
    }

    /**
     * Logs the flash event, then shows a dialog on devices without a flash. Otherwise it turns the
     * flash off, releasing the camera, or opens the camera if needed and lights the torch.
     */
    private void toggleFlash() {
        final Bundle persistentParams = new Bundle();
        persistentParams.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.analytics_event_flash_used));
        firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_flash_used), persistentParams);
        cleverTap.event.push(getResources().getString(R.string.analytics_event_flash_used));
        facebookAnalytics.logEvent(getResources().getString(R.string.analytics_event_flash_used));
        try {
            if (!hasFlash) {
                showFlashUnsupportedDialog();
            } else {
                if (flashOn) {
                    turnOffFlash();
                } else {
                    if (camera == null) {
                        camera = Camera.open();
                        cameraParameters = camera.getParameters();
                    }
                    turnOnTorch();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before bindStepUi and the click setup in setupViews, which use these fields.
     */
    private void bindViews() {
        viewBackground = findViewById(R.id.view_background);
        captureProgressBar = findViewById(R.id.capture_progressbar);
        responseProgressBar = findViewById(R.id.response_progressbar);
        ongoingActionText = findViewById(R.id.ongoing_action_tv);
        scanResultText = findViewById(R.id.scan_result_tv);
        drawerRightImage = findViewById(R.id.drawer_right);
        scanInstructionText = findViewById(R.id.scan_instruction_textview);
        dotText = findViewById(R.id.dot_tv);
        videoView = findViewById(R.id.video_view);
        barcodeImage = findViewById(R.id.barcode_image);
        controlLayout = findViewById(R.id.control_layout);
        headerCenterText = findViewById(R.id.header_center_image);
        productImgLoader = findViewById(R.id.product_img_loader);
        flashButton = findViewById(R.id.flashButton);
        cameraButton = findViewById(R.id.cameraButton);
        playButton = findViewById(R.id.playBtn);
        pauseButton = findViewById(R.id.pauseBtn);
        zoomButton = findViewById(R.id.zoomBtn);
    }

    /**
     * Switches from question mode to scan mode; the torch call has effect only if the camera is
     * already open.
     */
    private void showScanLayout() {
        if (videoView.getVisibility() == View.VISIBLE) {
            videoView.setVisibility(View.GONE);
        }
        questionMode = 0;
        findViewById(R.id.question_layout).setVisibility(View.GONE);
        findViewById(R.id.scan_rel_layout).setVisibility(View.VISIBLE);
        drawerRightImage.setVisibility(View.VISIBLE);
        headerCenterText.setVisibility(View.GONE);
        findViewById(R.id.current_step_position).setVisibility(View.GONE);
        findViewById(R.id.total_steps).setVisibility(View.GONE);
        enableTorch();
        drawerRightImage.setImageResource(R.drawable.ic_video_flashon_bpri);
    }

    private void setupMediaPlayback() {
        // For a video, the step thumbnail fills the loader until playback is prepared. For an
        // image, a loader animation is shown instead, and the video controls and zoom button are
        // hidden.
        if (currentStepResult.getQuestionImagePath().contains(".mp4")) {
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                    .placeholder(R.drawable.ic_logoplaceholder);
            com.bumptech.glide.Glide.with(this)
                    .load(currentStepResult.getQuestionThumbnailImagePath())
                    .apply(options)
                    .into(productImgLoader);
            controlLayout.setVisibility(View.VISIBLE);
            controlLayout.bringToFront();
        } else {
            controlLayout.setVisibility(View.GONE);
            findViewById(R.id.zoomBtn).setVisibility(View.GONE);
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                            .placeholder(R.drawable.ic_logoplaceholder);
                    com.bumptech.glide.Glide.with(DlrValidateFrameCaptureActivity.this)
                            .load(R.raw.loader1)
                            .apply(options)
                            .into(productImgLoader);
                }
            });
        }
        // Intent extras decide the torch and magnifier buttons: 0 hides a button and any other
        // value shows it.
        if (showTorch == 0) {
            flashButton.setVisibility(View.GONE);
        } else {
            flashButton.setVisibility(View.VISIBLE);
        }
        if (showMagnifier == 0) {
            cameraButton.setVisibility(View.GONE);
        } else {
            cameraButton.setVisibility(View.VISIBLE);
        }
        // hasFlash is read only here, so toggleFlash depends on this method having run in question
        // mode.
        hasFlash = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestFlashPermission();
            }
        });
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCameraForMagnifier();
            }
        });
        barcodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), LargeProductImageActivity.class);
                intent.putExtra("largerImage", questionImagePath);
                startActivity(intent);
            }
        });
        videoView.requestFocus();
        // When the video is ready the loader fades out and playback loops.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                fadeOutLoader();
                mp.setLooping(true);
                mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    }
                });
            }
        });
        videoView.setMediaController(null);
        // On a playback error, playback restarts once from a URL the app's video proxy returns for the
        // same path. Returning true marks the error handled, so no completion callback follows.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (videoFallbackTried) {
                    return true;
                }
                videoFallbackTried = true;
                String botStreamUrl = ApplicationController.getInstance().getVideoCacheProxy().getProxyUrl(questionImagePath, true);
                try {
                    videoView.setVideoURI(Uri.parse(botStreamUrl));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                videoView.start();
                return true;
            }
        });
        // Taps toggle the control bar; returning false lets the VideoView handle the touch as
        // well.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (controlLayout.getVisibility() == View.VISIBLE) {
                    controlLayout.setVisibility(View.GONE);
                } else {
                    controlLayout.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        // Play and pause each swap which of the two buttons is visible.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.start();
                findViewById(R.id.pauseBtn).setVisibility(View.VISIBLE);
                findViewById(R.id.playBtn).setVisibility(View.GONE);
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.pause();
                findViewById(R.id.pauseBtn).setVisibility(View.GONE);
                findViewById(R.id.playBtn).setVisibility(View.VISIBLE);
            }
        });
        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), FullscreenVideoActivity.class);
                intent.putExtra("imageUri", questionImagePath);
                startActivity(intent);
            }
        });
    }

    /**
     * Runs on the main thread once the eighth frame has been grabbed. It swaps the capture bar for
     * the reply bar and releases the camera, since no more frames are taken.
     */
    private void showValidatingState() {
        captureProgressBar.setVisibility(View.GONE);
        responseProgressBar.setVisibility(View.VISIBLE);
        scanInstructionText.setText(getResources().getString(R.string.wait_while_we_process_result));
        ongoingActionText.setText(getResources().getString(R.string.validating));
        if (camera != null) {
            camera.release();
            camera = null;
        }
        if (cameraPreviewTexture != null) {
            cameraPreviewTexture.release();
            cameraPreviewTexture = null;
        }
    }

    /**
     * Cancel only closes the dialog; OK leaves through exitToHome.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.educational_exit_dialog);
        TextView dialogTextViewOK = dialog.findViewById(R.id.dialogTextViewOK);
        TextView dialogTextViewCancel = dialog.findViewById(R.id.dialogTextViewCancel);
        dialogTextViewOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitToHome();
                dialog.dismiss();
            }
        });
        dialogTextViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    public void requestCameraForMagnifier() {
        // Asks for the camera permission with code 1; onRequestPermissionsResult opens the
        // magnifier if it is granted.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            openMagnifier();
        }
    }

    private void requestFlashPermission() {
        // The same check with code 2, after which toggleFlash runs.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
        } else {
            toggleFlash();
        }
    }

    public void requestStoragePermission() {
        // Write permission is asked first (103), then read permission (104). Each grant calls this
        // method again, and the scan layout appears only when both are held.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 103);
        } else if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 104);
        } else {
            showScanLayout();
        }
    }

    public void showFlashUnsupportedDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.flash_support_error);
        alertDialog.setMessage(getString(R.string.flash_support_error_msg));
        alertDialog.setButton(getString(R.string.ok_caps), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * Needs an open camera; while camera is null nothing changes and flashOn keeps its value.
     */
    public void enableTorch() {
        if (camera != null && camera.getParameters() != null) {
            try {
                cameraParameters = camera.getParameters();
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(cameraParameters);
                flashOn = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every decided run comes here. Without fine location the permission is asked with code 102,
     * whose grant calls this method again. With GPS off, a dialog leads to the location settings
     * (54321). With GPS on, a position is obtained and fetchAddress continues the flow.
     */
    public void startLocationCapture() {
        final boolean gps = isGpsEnabled();
        if (androidx.core.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    102);
        } else {
            // When GPS is off and there is no network, only a snackbar appears and the flow stops
            // here.
            if (!gps) {
                if (AppUtils.isNetworkConnected(this)) {
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder
                            .setMessage(getResources().getString(R.string.allow_location_access));
                    alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok_caps),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivityForResult(intent, 54321);
                                }
                            });
                    alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Toast.makeText(DlrValidateFrameCaptureActivity.this,
                                            getString(R.string.gps_permission_required), Toast.LENGTH_SHORT).show();
                                }
                            });
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.show();
                } else {
                    snackbar = SnackbarHelper
                            .make(findViewById(R.id.dlr_validate_frame_capture_view),
                                    getString(R.string.no_internet_connection))
                            .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                            .setActionText(getString(R.string.retry)).show();
                }
            } else {
                final LocationTracker locationTracker = LocationTracker.getInstance(this);
                // With no cached fix, one update is asked from both GPS and network. The first fix
                // that arrives runs onLocationChanged, which drops the other request.
                if (locationTracker.getLocation() == null && locationManager != null) {
                    locationManager.requestSingleUpdate(
                            LocationManager.GPS_PROVIDER, this, null
                    );
                    locationManager.requestSingleUpdate(
                            LocationManager.NETWORK_PROVIDER, this, null
                    );
                } else {
                    // A cached position from LocationTracker skips the wait for a new one.
                    latitude = locationTracker.getLatitude();
                    longitude = locationTracker.getLongitude();
                    fetchAddress();
                }
            }
        }
    }

    /**
     * Captures a frame from the texture view on a background thread, saves it and sends it for detection.
     */
    private class CaptureWorker implements Runnable {

        /**
         * The tick index from captureRunnable, 0 to 7, used as the saved file name.
         */
        int frameIndex;

        CaptureWorker(int frameIndex) {
            this.frameIndex = frameIndex;
        }

        @Override
        public void run() {
            // Prepares a looper on this worker thread. Looper.loop at the end blocks until
            // onBitmapReady quits the looper it runs on, after the frame has been saved and sent.
            Looper.prepare();
            // Counts grabs across all workers and drives the capture bar. Threads can reach this
            // line in any order, so the count need not equal frameIndex + 1.
            captureCounter++;
            Log.v("ASYNC TASK", "run called " + captureCounter + " string count " + frameIndex);
            final Bitmap myBitmap = Bitmap.createBitmap(textureView.getMeasuredWidth(),
                    textureView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            // getBitmap copies the current preview frame at the view's size.
            Bitmap bitmap = textureView.getBitmap();
            final float progress = (captureCounter / maxFrames) * 100;
            final int sdk = Build.VERSION.SDK_INT;
            if (sdk >= Build.VERSION_CODES.N) {
                captureProgressBar.setProgress(Math.round(progress), true);
            } else {
                captureProgressBar.setProgress(Math.round(progress));
            }
            // The grab that brings the count to maxFrames switches to the validating state on the
            // UI thread. This worker already holds its bitmap, so releasing the camera there does
            // not affect it.
            if (captureCounter >= maxFrames) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showValidatingState();
                    }
                });

            }
            // Crop the centre band of the frame
            double width = bitmap.getWidth();
            double height = bitmap.getHeight();
            // The crop keeps the middle 80% of the width and about 34% of the height: a 1080 x
            // 1920 frame gives an 864 x 651 region starting at (108, 635).
            double newWidth = width / 1.25;
            double margin = (width - newWidth) / 2;
            double newHeight = height / (2.95);
            double marginH = (height - newHeight) / 2;
            Bitmap modifiedBitmap = Bitmap.createBitmap(bitmap, (int) (Math.round(margin)), (int) (Math
                    .round(marginH)), (int) (Math.round(newWidth)), (int) Math
                    .round(newHeight));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Compressed at quality 100 and decoded again below, so the frame is scaled to fit
            // within 800 x 800 before it is saved and uploaded.
            modifiedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            imageBytes = bos.toByteArray();
            CameraUtils.BitmapCallback source = new CameraUtils.BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    Looper.myLooper().quit();
                    saveCapturedFrame(bitmap, frameIndex);
                }
            };
            // Decoding finishes asynchronously; its callback saves the frame and sends it for
            // detection.
            CameraUtils.decodeBitmap(imageBytes, 800, 800, source);
            Looper.loop();
        }
    }
}
