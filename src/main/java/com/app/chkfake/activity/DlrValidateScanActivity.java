/*
 * Runs one code-scanning step of a multi-step product check. It reads the step index and flow
 * flags from the launching intent, takes the shared step list and score holder from the
 * application controller, and shows the next step's question as a looping video or a still image.
 * A code decoded by the scanner fragment arrives in onScanResult and is posted to the check-code
 * endpoint. The reply's verification result is kept both in fields and in AppUtils, then
 * showAlreadyScannedDialog writes the answer into the shared answer map and moves on either to the
 * next step or to the educational result screen. The torch and magnifier buttons open the legacy
 * Camera only after a runtime camera permission, and onPause releases it again; setupViews fills
 * the step fields that every other method reads.
 */
package com.app.chkfake.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.app.chkfake.ApplicationController;
import com.app.chkfake.beans.productdetailbean.ProductDetailResult;
import com.app.chkfake.beans.searchbyscanbean.CommonScanResponse;
import com.app.chkfake.beans.stepdetailsbean.StepDetailsResponse;
import com.app.chkfake.beans.stepdetailsbean.StepDetailsResult;
import com.app.chkfake.beans.stepdetailsbean.StepQuestionsArrayResult;
import com.app.chkfake.beans.stepdetailsbean.StepsCalculationBean;
import com.app.chkfake.listeners.ScannerCallbacks;
import com.app.chkfake.fragments.ScannerFragment;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.utils.LocationTracker;
import com.app.chkfake.utils.DebugLog;
import com.app.chkfake.utils.SnackbarHelper;
import com.app.chkfake.utils.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.Result;
import com.traceology.delarue.R;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements ScannerCallbacks so the embedded ScannerFragment can hand each decoded code to
 * onScanResult. The View.OnClickListener side handles only the scan button and the header torch
 * button, which are routed through onClick by view id.
 */
public class DlrValidateScanActivity extends BaseActivity implements View.OnClickListener, ScannerCallbacks {
    private static final String TAG = DlrValidateScanActivity.class.getSimpleName();
    private String scannedBarcode = "";
    /**
     * Stays empty until bindStepContent copies it from the step response; submitBarcode sends it
     * as product_id.
     */
    private String productId = "";
    /**
     * Code shown in the result dialog. It is the server's returned code when that is non-empty,
     * otherwise the raw scan, or the value already held by AppUtils when setupViews reopens the
     * dialog.
     */
    private String scannedCode = null;
    /**
     * These three flags are forwarded unchanged to navigateToStep; isEducationFlow also decides
     * whether back and the navigation icon do anything.
     */
    private boolean isEducationFlow;
    private boolean isSkippedFlow;
    private boolean isUnverifiedFlow;

    private ImageView flashButton, cameraButton;
    private RelativeLayout scanContainer;
    private LocationTracker locationTracker;
    private View parentScanView;
    /**
     * Both are intent extras where 0 hides the matching button and any other value shows it.
     */
    private int showTorch;
    private int showMagnifier;
    /**
     * Tracks the header torch icon as 0 for off or 1 for on, flipped on each drawer_right click
     * alongside scannerFragment.toggleTorch.
     */
    private int flashToggled = 0;
    /**
     * Legacy camera used only for the torch button: opened lazily by toggleFlash and released by
     * turnOffFlash, onPause and onStop.
     */
    private Camera camera;
    /**
     * Set to true only at the end of turnOnFlash, after the preview has started in torch mode.
     */
    private boolean flashOn;
    private boolean hasFlash;
    ImageView barcodeImage, productImgLoader;
    private ImageView drawerRightButton;
    private TextView headerTitle;
    private boolean flashSuppressed;

    private VideoView videoView;
    private LinearLayout controlLayout;
    private ImageView playButton, pauseButton, zoomButton;
    /**
     * Index of this scan step in the step list. The question shown comes from the entry after it,
     * while answers, reference messages and scenarios are stored under this index.
     */
    private int stepPosition;
    ProductDetailResult productDetails;
    private StepsCalculationBean stepsCalculation;
    private String questionImagePath;
    /**
     * Lets the video error listener swap in the cache proxy URL once; every later error is
     * swallowed without another retry.
     */
    private boolean videoFallbackTried;
    /**
     * Result code from the server: 1 valid, 2 invalid, 3 attempts exceeded. It becomes 1 when a
     * successful reply carries no result.
     */
    private int verificationResult;
    /**
     * Passed to the educational result screen as the imageurl extra.
     */
    private String productThumbnail;

    ScannerFragment scannerFragment;
    FirebaseAnalytics firebaseAnalytics;
    CleverTapAPI clevertapApi;
    AppEventsLogger facebookLogger;
    StepDetailsResponse stepDetailsResponse;
    StepDetailsResult currentStep;
    StepDetailsResult questionStepDetails;

    Tracker tracker;

    Camera.Parameters cameraParameters;
    /**
     * Off-screen texture handed to the torch camera so startPreview has a target without any
     * visible surface; created once and reused until released.
     */
    private SurfaceTexture cameraPreviewTexture;

    @Override
    public int getLayoutId() {
        return R.layout.activity_dlr_validate_scan;
    }

    /**
     * Performs all screen setup in order: analytics, view binding, intent extras, step data, media
     * listeners, and finally reopening the result dialog if a code was already scanned.
     */
    @Override
    public void setupViews() {
        // Analytics setup failures are caught and printed so the rest of the screen still builds.
        try {
            facebookLogger = AppEventsLogger.newLogger(this);
            clevertapApi = CleverTapAPI.getDefaultInstance(this);
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.setCurrentScreen(this, getResources().getString(R.string.analytics_dlr_scan_title), getClass().getName());

            tracker = ((ApplicationController) getApplication()).getTracker(ApplicationController.TrackerType.APP_TRACKER);
            tracker.setScreenName(getResources().getString(R.string.analytics_dlr_scan_title));
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Views must be bound before the listener below and before any later step touches a view
        // field.
        bindViews();
        drawerRightButton.setOnClickListener(this);

        stepPosition = getIntent().getIntExtra("extra_int_step_position_key", 0);
        isEducationFlow = getIntent().getBooleanExtra("is_education_flow", false);
        isSkippedFlow = getIntent().getBooleanExtra("is_skipped_flow", false);
        isUnverifiedFlow = getIntent().getBooleanExtra("is_unverified_flow", false);
        showTorch = getIntent().getIntExtra("extra_show_torch", 0);
        showMagnifier = getIntent().getIntExtra("extra_show_magnifier", 0);

        // Shared score holder: its answer map is written by saveAnswerAndAdvance and
        // showAlreadyScannedDialog, and its verification id goes out with each scan.
        stepsCalculation = ApplicationController.getInstance().getStepsCalculation();

        stepDetailsResponse = ApplicationController.getInstance().getStepDetails();

        // Without step details the screen cannot be built, so it finishes and returns, skipping
        // the rest of setup. With them, the list must hold at least stepPosition + 2 entries,
        // since the question comes from the next entry; index 3, for example, needs five,
        // otherwise get throws.
        if (stepDetailsResponse != null) {
            productThumbnail = stepDetailsResponse.getProductDetails().getProductThumbnail();
            productDetails = stepDetailsResponse.getProductDetails();

            currentStep = stepDetailsResponse.getStepDetailsResult().get(stepPosition);
            questionStepDetails = stepDetailsResponse.getStepDetailsResult().get(stepPosition + 1);
        } else {
            finish();
            return;
        }

        findViewById(R.id.image).setVisibility(View.GONE);
        headerTitle.setVisibility(View.VISIBLE);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setLeftIconResource(R.drawable.ic_cancel_white);

        if (showTorch == 0)
            flashButton.setVisibility(View.GONE);
        else
            flashButton.setVisibility(View.VISIBLE);
        if (showMagnifier == 0)
            cameraButton.setVisibility(View.GONE);
        else
            cameraButton.setVisibility(View.VISIBLE);

        // parent_scan_view must be a RelativeLayout; it is padded by the status bar height so its
        // content starts below the bar.
        scanContainer = (RelativeLayout) parentScanView;

        AppUtils appUtils = new AppUtils();
        scanContainer.setPadding(0, appUtils.getStatusBarHeight(this), 0, 0);

        findViewById(R.id.barcode_button_img).setOnClickListener(this);

        // Step details are loaded here, as the screen closes above without them. Video is
        // detected by ".mp4" appearing anywhere in the path.
        if (questionStepDetails.getQuestionImagePath().contains(".mp4")) {
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.ic_logoplaceholder);

            Glide.with(this)
                    .load(questionStepDetails.getQuestionThumbnailImagePath())
                    .apply(requestOptions)
                    .into(productImgLoader);

            controlLayout.setVisibility(View.VISIBLE);
            controlLayout.bringToFront();
        } else {
            controlLayout.setVisibility(View.GONE);
            findViewById(R.id.zoomBtn).setVisibility(View.GONE);
            // For a still image there are no video controls, so the placeholder view shows the
            // loader1 raw resource instead, loaded in a later message on this thread's looper.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    RequestOptions requestOptions = new RequestOptions()
                            .placeholder(R.drawable.ic_logoplaceholder);
                    Glide.with(DlrValidateScanActivity.this)
                            .load(R.raw.loader1)
                            .apply(requestOptions)
                            .into(productImgLoader);
                }
            });

        }

        // The header torch button stays hidden until showScanView switches to scanning.
        drawerRightButton.setVisibility(View.GONE);

        // Sets questionImagePath and productId, which the listeners below, onResume and
        // submitBarcode all read, and starts playback when the path is a video.
        bindStepContent();

        // Checked once here; toggleFlash shows an error dialog instead of opening the camera when
        // this is false.
        hasFlash = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        // Both camera buttons check the permission first; request codes 2 and 1 bring a later
        // grant back through onRequestPermissionsResult to the same action.
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCameraPermissionForFlash();
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCameraPermission();
            }
        });

        // Opens the question image full size; the path is passed as the largerImage extra.
        barcodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent zoomIntent = new Intent(getApplicationContext(), LargeProductImageActivity.class);
                zoomIntent.putExtra("largerImage", questionImagePath);
                startActivity(zoomIntent);
            }
        });

        videoView.requestFocus();

        // Once the video is ready, the loader image fades out and the video loops, so it keeps
        // playing until paused or the screen pauses.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaPlayer) {
                fadeOutProductImage();

                mediaPlayer.setLooping(true);
                mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    }
                });
            }
        });
        // No stock media controller; the custom play, pause and zoom buttons in controlLayout take
        // its place.
        videoView.setMediaController(null);
        // On a playback error, retries with the video cache proxy's URL for the same path.
        // Returning true marks the error as handled, so VideoView shows no error dialog and no
        // completion callback fires.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (videoFallbackTried) {
                    return true;
                }
                // Set before retrying so an error raised by the proxy URL itself stops at the
                // check above instead of retrying forever.
                videoFallbackTried = true;
                String localCachedVideoUrl = ApplicationController.getInstance().getVideoCacheProxy().getProxyUrl(questionImagePath, true);
                try {
                    videoView.setVideoURI(Uri.parse(localCachedVideoUrl));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                videoView.start();
                return true;
            }
        });
        // Each touch shows or hides the control bar; returning false lets the VideoView keep
        // handling the same touch.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (controlLayout.getVisibility() == View.VISIBLE)
                    controlLayout.setVisibility(View.GONE);
                else
                    controlLayout.setVisibility(View.VISIBLE);

                return false;
            }
        });
        // Play and pause swap which of the two buttons is visible, so only the action that applies
        // is offered.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoView.start();
                findViewById(R.id.pauseBtn).setVisibility(View.VISIBLE);
                findViewById(R.id.playBtn).setVisibility(View.GONE);
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoView.pause();
                findViewById(R.id.pauseBtn).setVisibility(View.GONE);
                findViewById(R.id.playBtn).setVisibility(View.VISIBLE);
            }
        });
        // Opens the same video path full screen through the imageUri extra.
        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent detailsIntent = new Intent(getApplicationContext(), FullscreenVideoActivity.class);
                detailsIntent.putExtra("imageUri", questionImagePath);
                startActivity(detailsIntent);
            }
        });

        // A code already held by AppUtils reopens the result dialog with its stored result, so
        // returning to this screen shows the same outcome instead of asking for another scan.
        if (AppUtils.getScannedCode() != null) {
            scannedCode = AppUtils.getScannedCode();
            verificationResult = AppUtils.getVerificationResult();
            showAlreadyScannedDialog();
        }
    }

    /**
     * Looks up the scanner fragment and every view field used later; setupViews calls it before
     * any of those fields are read.
     */
    private void bindViews() {
        scannerFragment = (ScannerFragment) getSupportFragmentManager().findFragmentById(R.id.scanner_fragment);
        flashButton = (ImageView) findViewById(R.id.flashButton);
        cameraButton = (ImageView) findViewById(R.id.cameraButton);
        barcodeImage = (ImageView) findViewById(R.id.barcode_image);
        headerTitle = (TextView) findViewById(R.id.header_center_image);
        parentScanView = findViewById(R.id.parent_scan_view);
        productImgLoader = (ImageView) findViewById(R.id.product_img_loader);
        controlLayout = (LinearLayout) findViewById(R.id.control_layout);
        videoView = (VideoView) findViewById(R.id.video_view);
        playButton = (ImageView) findViewById(R.id.playBtn);
        pauseButton = (ImageView) findViewById(R.id.pauseBtn);
        zoomButton = (ImageView) findViewById(R.id.zoomBtn);
        drawerRightButton = (ImageView) findViewById(R.id.drawer_right);
    }

    /**
     * Back only acts in the education flow, where it asks to confirm leaving; in any other flow it
     * does nothing and the screen stays.
     */
    private void handleBackPressed() {
        if (isEducationFlow) {
            showExitDialog();
        }
    }

    /**
     * super is not called, so the system back key never closes this screen on its own.
     */
    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    /**
     * The toolbar navigation icon follows the same rule as back.
     */
    @Override
    protected void handleNavigationClick() {
        if (isEducationFlow) {
            showExitDialog();
        }
    }

    /**
     * barcode_button_img switches to scanning when camera permission is held and requests it with
     * code 101 otherwise. drawer_right flips the header torch icon and the fragment's torch
     * together.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.barcode_button_img:
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    showScanView();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                            101);
                }
                break;
            case R.id.drawer_right:
                if (flashToggled == 0) {
                    flashToggled = 1;
                    drawerRightButton.setImageResource(R.drawable.ic_video_flashon_bpri);
                } else {
                    flashToggled = 0;
                    drawerRightButton.setImageResource(R.drawable.ic_video_flashoff_bpri);
                }
                scannerFragment.toggleTorch();
                break;
        }
    }

    /**
     * Swaps the question layout for the scanning layout, hiding the video, step counter and title,
     * and shows the header torch button with its off icon.
     */
    private void showScanView() {
        if (videoView.getVisibility() == View.VISIBLE)
            videoView.setVisibility(View.GONE);

        findViewById(R.id.scan_dlr_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.scan_question_layout).setVisibility(View.GONE);
        headerTitle.setVisibility(View.GONE);
        drawerRightButton.setVisibility(View.VISIBLE);
        findViewById(R.id.total_steps).setVisibility(View.GONE);
        findViewById(R.id.current_step_position).setVisibility(View.GONE);

        drawerRightButton.setImageResource(R.drawable.ic_video_flashoff_bpri);
    }

    /**
     * Posts the scanned code with the product id, verification id and the current step's question
     * id; user id, token and country come from preferences and go in the query string. With no
     * network, an indefinite snackbar offers a retry that calls this method again with the same
     * code.
     */
    public void submitBarcode(final String barcode) {
        if (AppUtils.isNetworkConnected(this)) {
            try {
                // The progress indicator is hidden again by the response listener.
                showProgress(true);
                JSONObject jsonObject = new JSONObject();
                String prefCountry = AppUtils.getPreferenceString(DlrValidateScanActivity.this, "prefs_region_country_id");

                jsonObject.put("product_id", productId);
                jsonObject.put("code", barcode);
                jsonObject.put("verification_id", stepsCalculation.getVerificationResultId());
                jsonObject.put("question_id", currentStep.getId());

                ApiService<CommonScanResponse> checkCodeService = new ApiService<>();
                Response.Listener<CommonScanResponse> responseListener = createScanResponseListener(barcode);
                Response.ErrorListener errorListener = createApiCallback();

                String userId = AppUtils.getPreferenceString(DlrValidateScanActivity.this, "user_id");
                String token = AppUtils.getPreferenceString(DlrValidateScanActivity.this, "token");
                checkCodeService.sendRequest(CommonScanResponse.class, Request.Method.POST, null, jsonObject, responseListener, errorListener, TAG, "/wsapi/products/check/code?user_id=" + userId + "&token=" + token + "&country_id=" + prefCountry);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            snackbar = SnackbarHelper.make(parentScanView, getString(R.string.no_internet_connection)).setActionTextColor(getResources().getColor(R.color.app_color_primary)).setActionText(getString(R.string.retry)).setDuration(Snackbar.LENGTH_INDEFINITE).setActionListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitBarcode(barcode);
                }
            }).show();
        }
    }

    /**
     * Builds the success listener for one scan; the barcode is captured so it can stand in when
     * the server returns no code of its own.
     */
    private Response.Listener<CommonScanResponse> createScanResponseListener(final String barcode) {
        return new Response.Listener<CommonScanResponse>() {
            @Override
            public void onResponse(CommonScanResponse response) {
                showProgress(false);
                if (response != null) {
                    // success carries an HTTP status number, and only 200 counts; any other value
                    // shows a generic error snackbar and no dialog.
                    if (response.getSuccess() == HttpURLConnection.HTTP_OK) {
                        // An empty or missing returned code falls back to the raw scan; a server
                        // value of "" keeps the barcode, for example.
                        if (response.getScannedCode() != null && response.getScannedCode().length() > 0) {
                            scannedCode = response.getScannedCode();
                        } else {
                            scannedCode = barcode;
                        }

                        // Dynamic info is replaced only when the list is non-empty, so an empty
                        // list keeps whatever was stored before.
                        if (response.getDynamicInfo() != null && response.getDynamicInfo().size() > 0) {
                            ApplicationController.getInstance().setDynamicInfos(response.getDynamicInfo());
                        }

                        AppUtils.setScannedCode(scannedCode);
                        // With a server result, its reference message and scenario are saved for
                        // this step when present. Without one the scan is treated as valid (1) and
                        // both per-step values are cleared to null.
                        if (response.getVerificationResult() != null) {
                            verificationResult = response.getVerificationResult();
                            AppUtils.setVerificationResult(verificationResult);

                            if (response.getReferenceMsg() != null) {
                                AppUtils.setStepReferenceMessage(response.getReferenceMsg(), stepPosition);
                            }

                            if (response.getScenario() != null) {
                                AppUtils.setStepScenario(response.getScenario(), stepPosition);
                            }

                        } else {
                            verificationResult = 1;
                            AppUtils.setVerificationResult(verificationResult);

                            AppUtils.setStepReferenceMessage(null, stepPosition);
                            AppUtils.setStepScenario(null, stepPosition);
                        }

                        showAlreadyScannedDialog();
                    } else {
                        snackbar = SnackbarHelper.make(parentScanView, getString(R.string.something_went_wrong)).show();
                    }
                } else {
                    snackbar = SnackbarHelper.make(parentScanView, getString(R.string.invalid_request)).show();
                }
            }
        };
    }

    /**
     * Builds a non-cancelable confirm dialog: OK leaves for home through exitToHome, Cancel only
     * closes it.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.educational_exit_dialog);

        TextView textViewOK = (TextView) dialog.findViewById(R.id.dialogTextViewOK);
        TextView textViewCancel = (TextView) dialog.findViewById(R.id.dialogTextViewCancel);

        textViewOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitToHome();
                dialog.dismiss();
            }
        });

        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The OK handler is empty; the AlertDialog closes itself when any of its buttons is pressed.
     */
    public void showFlashError() {
        AlertDialog alertDialog = new AlertDialog.Builder(DlrValidateScanActivity.this).create();
        alertDialog.setTitle(R.string.flash_support_error);
        alertDialog.setMessage(getString(R.string.flash_support_error_msg));
        alertDialog.setButton(getString(R.string.ok_caps), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * Request code 1 routes a later grant back to openMagnifier.
     */
    public void requestCameraPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA},
                    1);
        } else {
            openMagnifier();
        }
    }

    /**
     * Request code 2 routes a later grant back to toggleFlash.
     */
    private void requestCameraPermissionForFlash() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA},
                    2);
        } else {
            toggleFlash();
        }
    }

    /**
     * Logs the magnifier event to Firebase, CleverTap and Facebook, then opens ZoomCamera. When
     * the torch is on it is switched off and the camera released before the launch, and the
     * flashOffFirst extra records that it was on.
     */
    private void openMagnifier() {
        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.analytics_event_magnifier_used));
        firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_magnifier_used), analyticsBundle);
        clevertapApi.event.push(getResources().getString(R.string.analytics_event_magnifier_used));
        facebookLogger.logEvent(getResources().getString(R.string.analytics_event_magnifier_used));
        try {
            flashSuppressed = false;
            Intent magnifierIntent = new Intent(DlrValidateScanActivity.this, ZoomCamera.class);
            if (flashOn) {
                turnOffFlash();
                magnifierIntent.putExtra("flashOffFirst", true);
            }
            startActivity(magnifierIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs flash usage, then shows an error dialog on devices without a flash, or switches the
     * torch. Turning it on opens the camera once and caches its parameters; turnOffFlash releases
     * it, so the next tap opens it again.
     */
    private void toggleFlash() {
        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.analytics_event_flash_used));
        firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_flash_used), analyticsBundle);
        clevertapApi.event.push(getResources().getString(R.string.analytics_event_flash_used));
        facebookLogger.logEvent(getResources().getString(R.string.analytics_event_flash_used));
        try {
            if (!hasFlash) {
                showFlashError();
            } else {
                if (flashOn) {
                    turnOffFlash();
                } else {
                    if (camera == null) {
                        // Camera.open() with no argument opens the first back-facing camera.
                        camera = Camera.open();
                        cameraParameters = camera.getParameters();
                    }
                    turnOnFlash();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets torch mode, then starts a preview on the off-screen texture, creating it only when none
     * is held. Any exception is printed and skips the last assignment, so flashOn stays false
     * unless every step succeeded.
     */
    public void turnOnFlash() {
        try {
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParameters);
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
     * Expects the camera to be open. It reads fresh parameters, switches the torch off, then
     * releases both camera and texture so toggleFlash reopens them the next time.
     */
    public void turnOffFlash() {
        cameraParameters = camera.getParameters();
        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(cameraParameters);
        flashOn = false;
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
     * Marks every step as not skipped and answered incorrectly before the educational result
     * screen opens. currentStep serves as the loop variable, so afterwards it refers to the last
     * step in the list.
     */
    private void resetStepAnswers() {
        for (int i = 0; i < stepDetailsResponse.getStepDetailsResult().size(); i++) {
            currentStep = stepDetailsResponse.getStepDetailsResult().get(i);
            currentStep.setSkipped(false);
            currentStep.setIncorrectlyAnswered(true);
        }
    }

    /**
     * Request code 103. onRequestPermissionsResult calls this again after a grant, so the check
     * then passes and reaches saveAnswerAndAdvance.
     */
    public void requestStoragePermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    103);
        } else {
            saveAnswerAndAdvance();
        }
    }

    /**
     * Records the first answer option with the code held by AppUtils as this step's answer, stores
     * it under stepPosition in the shared answer map, then navigates to stepPosition + 1 with the
     * same flow flags.
     */
    private void saveAnswerAndAdvance() {
        StepQuestionsArrayResult arrayResult = new StepQuestionsArrayResult();
        currentStep.setSkipped(false);
        // The step's answer list needs at least one entry here.
        arrayResult.setAnswerId(currentStep.getAnswerList().get(0).getAnswerId());
        arrayResult.setAnswerWeight(currentStep.getAnswerList().get(0).getAnswerWeight());
        if (verificationResult == 1) {
            currentStep.setIncorrectlyAnswered(false);
        } else {
            currentStep.setIncorrectlyAnswered(true);
        }
        arrayResult.setAnswer(AppUtils.getScannedCode());
        arrayResult.setAnswerSkippedId("");
        currentStep.setQuestionsArrayResult(arrayResult);
        stepsCalculation.getAnswerList().put(stepPosition, AppUtils.toQuestionArray(currentStep));
        AppUtils.navigateToStep(DlrValidateScanActivity.this, stepPosition + 1, isEducationFlow, isSkippedFlow, isUnverifiedFlow);
    }

    /**
     * Builds the result dialog and, before showing it, writes this step's answer into the shared
     * answer map: answer 0 for a valid code, answer 1 for an invalid code or exceeded attempts.
     * The dialog cannot be cancelled, so its close button is the way forward.
     */
    public void showAlreadyScannedDialog() {
        final Dialog alreadyScannedDialog;
        alreadyScannedDialog = new Dialog(DlrValidateScanActivity.this);
        alreadyScannedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alreadyScannedDialog.setContentView(R.layout.already_scanned_dialog);
        TextView closeDialog = (TextView) alreadyScannedDialog.findViewById(R.id.close_already_scanned_dialog);

        TextView textView = (TextView) alreadyScannedDialog.findViewById(R.id.already_verified_tv);

        ImageView resultIcon = (ImageView) alreadyScannedDialog.findViewById(R.id.img_view);

        String message = null;
        String input = scannedCode;
        String messagePrefix = "";
        String messageSuffix = "";
        // A new result object on every call, so reopening the dialog rebuilds the answer from the
        // current verificationResult.
        StepQuestionsArrayResult arrayResult = new StepQuestionsArrayResult();
        currentStep.setSkipped(false);

        // 1 = valid code, 2 = invalid code, 3 = too many validation attempts
        switch (verificationResult) {
            case 1:
                resultIcon.setImageResource(R.drawable.ic_circletick_green);
                messagePrefix = getString(R.string.product_code) + " ";
                messageSuffix = " " + getString(R.string.is_valid);
                // Case 1 reads answer index 0, while cases 2 and 3 read index 1, so a step must
                // carry two answers before a failed code can be recorded.
                arrayResult.setAnswerId(currentStep.getAnswerList().get(0).getAnswerId());
                arrayResult.setAnswerWeight(currentStep.getAnswerList().get(0).getAnswerWeight());
                currentStep.setIncorrectlyAnswered(false);
                break;
            case 2:
                resultIcon.setImageResource(R.drawable.ic_circlecancel_red);
                messagePrefix = getString(R.string.product_code) + " ";
                messageSuffix = " " + getString(R.string.is_invalid);
                arrayResult.setAnswerId(currentStep.getAnswerList().get(1).getAnswerId());
                currentStep.setIncorrectlyAnswered(true);
                arrayResult.setAnswerWeight(currentStep.getAnswerList().get(1).getAnswerWeight());
                break;
            case 3:
                messagePrefix = getString(R.string.validation_attempts_exceeded) + " ";
                resultIcon.setImageResource(R.drawable.ic_circlecaution_bsec);
                arrayResult.setAnswerId(currentStep.getAnswerList().get(1).getAnswerId());
                currentStep.setIncorrectlyAnswered(true);
                arrayResult.setAnswerWeight(currentStep.getAnswerList().get(1).getAnswerWeight());
                break;
        }
        // Case 3 leaves messageSuffix empty, so the text is the attempts message followed by the code.
        // Any other value shows only the code, and no answer id or weight is set.
        message = messagePrefix + input + messageSuffix;

        if (message != null) {
            textView.setText(message);
        }

        arrayResult.setAnswer(scannedCode);
        arrayResult.setAnswerSkippedId("");
        currentStep.setQuestionsArrayResult(arrayResult);
        // Keyed by stepPosition, so a later scan on the same step is stored under the same key.
        stepsCalculation.getAnswerList().put(stepPosition, AppUtils.toQuestionArray(currentStep));

        // A valid code goes through the storage permission to saveAnswerAndAdvance; any other
        // result resets every step and opens the educational result screen.
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verificationResult == 1) {
                    requestStoragePermission();
                } else {
                    resetStepAnswers();
                    openEducationalResult();
                }
            }
        });

        // Returning true consumes every key, so back never closes the dialog; on back key-up the
        // same education-flow exit prompt runs.
        alreadyScannedDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    handleBackPressed();
                }
                return true;
            }
        });

        alreadyScannedDialog.setCancelable(false);

        alreadyScannedDialog.show();
    }

    /**
     * Opens the educational result screen with the flow flag, thumbnail and product id, and marks
     * productScan as the screen it came from.
     */
    private void openEducationalResult() {
        Intent educationalIntent = new Intent(getApplicationContext(), EducationalResultScreen.class);
        educationalIntent.putExtra("isEducationalFlow", isEducationFlow);
        educationalIntent.putExtra("imageurl", productThumbnail);
        educationalIntent.putExtra("product_id", productDetails.getProductId());
        educationalIntent.putExtra("exitFrom", "productScan");
        startActivity(educationalIntent);
        overridePendingTransition(R.anim.slide_to_bottom, R.anim.fade_out);
    }

    /**
     * Clears dynamic info and the AppUtils session, logs the exit with the product id to Firebase,
     * CleverTap and Facebook, then starts HomeActivity in a new task. FLAG_ACTIVITY_CLEAR_TASK
     * with NEW_TASK removes every activity in the current task, this one included.
     */
    private void exitToHome() {
        ApplicationController.getInstance().getDynamicInfos().clear();

        AppUtils.clearSession();

        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.analytics_event_exit_first_chk));
        analyticsBundle.putString("product_id", stepsCalculation.getProductId());
        firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_exit_first_chk), analyticsBundle);

        HashMap<String, Object> exitProps = new HashMap<String, Object>();
        exitProps.put("product_id", stepsCalculation.getProductId());
        clevertapApi.event.push(getResources().getString(R.string.analytics_event_exit_first_chk), exitProps);

        facebookLogger.logEvent(getResources().getString(R.string.analytics_event_exit_first_chk), analyticsBundle);

        Intent homeIntent = new Intent(getApplicationContext(), HomeActivity.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        homeIntent.putExtra("extra_string_data", true);
        startActivity(homeIntent);
        overridePendingTransition(R.anim.animate_none, R.anim.bottom_sheet_hide);
    }

    /**
     * Shows the question of the step after stepPosition. A path containing .mp4 plays in the
     * VideoView with the still image hidden; any other path loads into barcodeImage with a 700 ms
     * cross-fade and the placeholder on error. It also fills the counter, instruction, question
     * text and title, and sizes the media views to 16:9.
     */
    private void bindStepContent() {
        questionImagePath = questionStepDetails.getQuestionImagePath();

        productId = stepDetailsResponse.getProductDetails().getProductId();

        if (questionImagePath.contains(".mp4")) {
            barcodeImage.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);

            Uri vidUri = Uri.parse(questionImagePath);
            videoView.setVideoURI(vidUri);

            videoView.start();

            controlLayout.setVisibility(View.GONE);

        } else {
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.ic_logoplaceholder)
                    .error(R.drawable.ic_logoplaceholder)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

            Glide.with(this)
                    .load(questionImagePath)
                    .transition(new DrawableTransitionOptions().crossFade(700))
                    .apply(requestOptions)
                    .into(barcodeImage);
        }

        findViewById(R.id.current_step_position).setVisibility(View.VISIBLE);
        findViewById(R.id.total_steps).setVisibility(View.VISIBLE);

        // The counter shows stepPosition + 1 over size - 1; position 2 in a list of 6 gives 3 and
        // /5, so one entry is left out of the total.
        AppUtils.setTextSafely((TextView) findViewById(R.id.current_step_position), "" + (stepPosition + 1));
        AppUtils.setTextSafely((TextView) findViewById(R.id.total_steps),
                "/" + (stepDetailsResponse.getStepDetailsResult().size() - 1));
        AppUtils.setTextSafely((TextView) findViewById(R.id.instruction_textview),
                questionStepDetails.getInstructionText());

        // The question text and title are set only when non-empty; otherwise the layout text stays
        // and the title falls back to the generic verification title.
        if (questionStepDetails.getQuestionText() != null && questionStepDetails.getQuestionText().length() > 0) {
            AppUtils.setTextSafely((TextView) findViewById(R.id.dlr_scan_question_tv),
                    questionStepDetails.getQuestionText());
        }
        if (questionStepDetails.getDisplayName() != null && questionStepDetails.getDisplayName().length() > 0) {
            headerTitle.setText(questionStepDetails.getDisplayName());
        } else {
            headerTitle.setText(R.string.verification_title);
        }

        // Height is 9/16 of the screen width less 16 px, in integer math: a 1080 px screen gives
        // width 1064 and height 1064 * 9 / 16 = 598.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int width = metrics.widthPixels - 16;
        final int height = width * 9 / 16;

        int availableHeight = height;

        // All three media views take the same height, so the loader image and the video or still
        // image line up in size.
        videoView.getLayoutParams().height = availableHeight;
        barcodeImage.getLayoutParams().height = availableHeight;
        productImgLoader.getLayoutParams().height = availableHeight;
    }

    /**
     * Maps request codes back to the action that asked: 101 scanning, 1 magnifier, 2 torch, 103
     * storage. An empty grantResults, as with a cancelled request, counts as denial. A denied
     * camera for magnifier or torch does nothing, denied scanning shows a toast, and denied
     * storage shows a toast and finishes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showScanView();
                } else {
                    Toast.makeText(this, getString(R.string.permission_required), Toast.LENGTH_SHORT).show();
                }
                break;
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
            case 103:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Calling requestStoragePermission again now finds the permission granted and
                    // proceeds to saveAnswerAndAdvance.
                    requestStoragePermission();
                } else {
                    Toast.makeText(this, getString(R.string.permission_required), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }

    /**
     * Starts location tracking on every resume, matched by stopUsingGps in onPause, and restarts
     * playback for video steps. Exceptions from playback are printed so they do not end the
     * resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        locationTracker = AppUtils.startLocationTracker(this, true);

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

    /**
     * Stops GPS tracking and releases the torch camera and its texture while the screen is not in
     * front. flashOn is reset so the next torch tap opens the camera again.
     */
    @Override
    protected void onPause() {
        Log.v("DETECT::", "onPause product scan");
        super.onPause();
        if (locationTracker != null)
            locationTracker.stopUsingGps();
        try {
            if (camera != null) {
                camera.release();
                camera = null;
                flashOn = false;
            }
            if (cameraPreviewTexture != null) {
                cameraPreviewTexture.release();
                cameraPreviewTexture = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onPause already clears the camera, so this release only matters if the camera was opened
     * again after that.
     */
    @Override
    protected void onStop() {
        Log.v("DETECT::", "onStop Product scan");
        super.onStop();
        try {
            if (camera != null) {
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the scanner fragment with each decoded code; every result goes to the server at
     * once, with no check for repeats here.
     */
    @Override
    public void onScanResult(Result result) {
        scannedBarcode = result.getText();
        submitBarcode(scannedBarcode);
        DebugLog.info("BarCode", scannedBarcode);
    }

    /**
     * Fades the loader image to transparent over one second, then moves it down by its own height
     * and hides it. The zero-delay post starts the animation in a later message rather than inside
     * onPrepared.
     */
    private void fadeOutProductImage() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                productImgLoader.animate()
                        .alpha(0f)
                        .setDuration(1000)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator a) {
                                productImgLoader.animate().translationY(productImgLoader.getHeight()).setDuration(0)
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                productImgLoader.setVisibility(View.GONE);
                                            }
                                        });
                                super.onAnimationEnd(a);
                            }
                        });
            }
        }, 0);
    }
}
