/*
 * Runs one code-verification step of a multi-step product check. It shows the step's question
 * media (an image, or a looping video), takes a product code either from the barcode scanner or
 * typed twice, and posts that code to a check endpoint. The response's verification result and
 * code are stored through AppUtils and shown in a result dialog. The dialog writes the step's
 * answer into the shared StepsCalculationBean, then moves on to the next step or, when a prime
 * step fails, ends the flow. Step data come from ApplicationController. The torch and the
 * magnifier share the camera, which onPause and onStop release.
 */
package com.app.chkfake.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.beans.productdetailbean.ProductDetailResult;
import com.app.chkfake.beans.searchbyscanbean.CommonScanResponse;
import com.app.chkfake.beans.stepdetailsbean.StepDetailsResponse;
import com.app.chkfake.beans.stepdetailsbean.StepDetailsResult;
import com.app.chkfake.beans.stepdetailsbean.StepQuestionsArrayResult;
import com.app.chkfake.beans.stepdetailsbean.StepsCalculationBean;
import com.app.chkfake.fragments.ReportOptionsDialog;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.utils.DebugLog;
import com.app.chkfake.utils.LocationTracker;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.SnackbarHelper;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.traceology.delarue.R;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

public class ProductScanActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ProductScanActivity.class.getSimpleName();
    /**
     * Parameters of the torch camera. toggleFlash sets them when it opens the camera, and
     * turnOffFlash reads them again before it switches the torch off.
     */
    Camera.Parameters params;
    Tracker tracker;
    ImageView barcodeImage;
    ImageView productImgLoader;
    ProductDetailResult productDetail;
    /**
     * Set by bindStepContent. An ".mp4" substring anywhere in it selects video mode here, in
     * onResume and in the layout setup. It is also the path passed to the large-image and
     * fullscreen-video screens and to the cache proxy.
     */
    String questionImagePath;
    /**
     * Limits the playback error listener to one retry from the cache path. Nothing resets it, so a
     * second failure in the same activity instance is only swallowed.
     */
    private boolean videoFallbackTried;
    String productThumbnail;
    StepDetailsResponse stepDetailsResponse;
    StepDetailsResult currentStep;
    private StepsCalculationBean stepsCalculation;
    FirebaseAnalytics firebaseAnalytics;
    com.clevertap.android.sdk.CleverTapAPI cleverTapApi;
    AppEventsLogger facebookLogger;
    private boolean active = true;
    /**
     * Holds only codes returned by the scanner. While it is empty, Next opens the report options
     * sheet. Typed codes go into enteredCode instead, so they never fill this field.
     */
    private String scannedCode = "";
    /**
     * Intent flag. The value 0 hides the torch button and any other value shows it. showMagnifier
     * below follows the same rule for the magnifier button.
     */
    private int showTorch;
    private int showMagnifier;
    private View parentScanView;
    private RelativeLayout parentLayout;
    private EditText enterCodeInput;
    private EditText reenterCodeInput;
    private LinearLayout scanLayout;
    private LinearLayout codeLayout;
    private ImageView flashButton;
    private ImageView cameraButton;
    /**
     * Read from the device features in setupViews. When it is false, toggleFlash shows an error
     * dialog instead of opening the camera.
     */
    private boolean hasFlash = false;
    /**
     * True only after turnOnFlash gets as far as starting the preview. turnOffFlash and onPause
     * set it back to false.
     */
    private boolean flashOn;
    /**
     * Opened lazily by toggleFlash and set back to null whenever it is released, so a null camera
     * means the torch is not held.
     */
    private Camera camera;
    /**
     * Preview target created once and reused. The camera's preview runs against this texture, so
     * no visible surface is needed while the torch is on.
     */
    private SurfaceTexture mPreviewTexture;
    private boolean zoomActive;
    private boolean isEducationFlow;
    private boolean skippedFlow;
    private boolean unverifiedFlow;
    /**
     * Expected values are 1 (valid), 2 (invalid) and 3 (attempts exceeded). The dialog and
     * submitAnswer branch on them. A response with no result is treated as 1.
     */
    private int verificationResult;
    private String enteredCode;
    private String productId = "";
    /**
     * Null until a check succeeds or a stored code is restored in setupViews. It is the code shown
     * in the result dialog and saved as the step's answer.
     */
    private String verifiedCode = null;
    private VideoView videoView;
    private LinearLayout controlLayout;
    private ImageView playButton, pauseButton, zoomButton;
    private TextView headerTitle;
    private View nextView;
    /**
     * Zero-based index into the step list, shown to the user as stepPosition + 1. Answers are
     * keyed by it in the shared answer list.
     */
    private int stepPosition;
    /**
     * Started in every onResume and stopped in onPause, so it only tracks while the screen is in
     * the foreground.
     */
    private LocationTracker locationTracker;

    @Override
    public int getLayoutId() {
        return R.layout.activity_product_scan;
    }

    /**
     * Builds the success callback for one verifyCode call. The code that was sent is captured so
     * it can stand in when the response does not echo a code. For example, if the server returns
     * success with an empty scanned code and no verification result, verifiedCode becomes the sent
     * code and the result becomes 1. The step's reference message and scenario are cleared, and
     * the dialog then shows the code as valid.
     */
    private Response.Listener<CommonScanResponse> createResponseListener(final String code) {
        return new Response.Listener<CommonScanResponse>() {
            @Override
            public void onResponse(CommonScanResponse response) {
                // Hidden first, on every outcome, so the progress indicator that verifyCode showed
                // never stays up after a response.
                showProgress(false);
                if (response != null) {
                    // Success is judged by the body's success field equalling 200. The HTTP status
                    // that Volley saw is not checked here.
                    if (response.getSuccess() == HttpURLConnection.HTTP_OK) {
                        if (response.getScannedCode() != null && response.getScannedCode().length() > 0) {
                            verifiedCode = response.getScannedCode();
                        } else {
                            verifiedCode = code;
                        }

                        // Only a non-empty list replaces the controller's dynamic info. An empty
                        // or missing one keeps whatever was stored earlier.
                        if (response.getDynamicInfo() != null && response.getDynamicInfo().size() > 0) {
                            ApplicationController.getInstance().setDynamicInfos(response.getDynamicInfo());
                        }

                        // Persisted before the dialog opens. setupViews checks this stored code on
                        // a later creation of the screen and reopens the dialog from it.
                        AppUtils.setScannedCode(verifiedCode);

                        //Checking Verification Result
                        if (response.getVerificationResult() != null) {
                            // Stored both on the field, which the dialog reads, and through
                            // AppUtils. setupViews restores it from AppUtils together with the
                            // code.
                            verificationResult = response.getVerificationResult();
                            AppUtils.setVerificationResult(verificationResult);
                            if (response.getReferenceMsg() != null) {
                                AppUtils.setStepReferenceMessage(response.getReferenceMsg(), stepPosition);
                            }
                            if (response.getScenario() != null) {
                                AppUtils.setStepScenario(response.getScenario(), stepPosition);
                            }

                        } else {
                            // A missing result counts as valid. The step's stored message and
                            // scenario are nulled so values from an earlier check of this step do
                            // not remain.
                            verificationResult = 1;
                            AppUtils.setVerificationResult(verificationResult);
                            AppUtils.setStepReferenceMessage(null, stepPosition);
                            AppUtils.setStepScenario(null, stepPosition);
                        }

                        //Showing Already Scanned Dialog
                        showAlreadyScannedDialog();

                    } else {
                        // The body reported a failure code. The snackbar is kept in the inherited
                        // snackbar field.
                        snackbar = SnackbarHelper.make(parentScanView, getString(R.string.something_went_wrong)).show();
                    }
                } else {
                    snackbar = SnackbarHelper.make(parentScanView, getString(R.string.invalid_request)).show();
                }
            }
        };
    }

    @Override
    public void setupViews() {
        // Analytics setup sits in its own try. If it throws, the stack trace is printed and view
        // setup still continues.
        try {
            facebookLogger = AppEventsLogger.newLogger(this);
            cleverTapApi = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(this);

            //FireBase Analytics
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.setCurrentScreen(this, getResources().getString(R.string.analytics_scan_title), this.getClass().getName());

            //Google Analytics
            ApplicationController application = (ApplicationController) getApplication();
            tracker = application.getTracker(ApplicationController.TrackerType.APP_TRACKER);
            tracker.setScreenName(getResources().getString(R.string.analytics_scan_title));
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Views are bound before the step data are read. That order lets the early finish below
        // return before any listener is attached.
        enterCodeInput = (EditText) findViewById(R.id.enter_code);
        reenterCodeInput = (EditText) findViewById(R.id.reenter_code);
        scanLayout = (LinearLayout) findViewById(R.id.scan_layout);
        codeLayout = (LinearLayout) findViewById(R.id.code_layout);
        flashButton = (ImageView) findViewById(R.id.flashButton);
        cameraButton = (ImageView) findViewById(R.id.cameraButton);
        barcodeImage = (ImageView) findViewById(R.id.barcode_image);
        headerTitle = (TextView) findViewById(R.id.header_center_image);
        parentScanView = findViewById(R.id.parent_scan_view);
        nextView = findViewById(R.id.next_tv);
        productImgLoader = (ImageView) findViewById(R.id.product_img_loader);
        controlLayout = (LinearLayout) findViewById(R.id.control_layout);
        videoView = (VideoView) findViewById(R.id.video_view);
        playButton = (ImageView) findViewById(R.id.playBtn);
        pauseButton = (ImageView) findViewById(R.id.pauseBtn);
        zoomButton = (ImageView) findViewById(R.id.zoomBtn);

        // Each extra falls back to a default: position 0, every flow flag false, and 0 for torch
        // and magnifier, which hides both buttons.
        stepPosition = getIntent().getIntExtra("extra_int_step_position_key", 0);
        isEducationFlow = getIntent().getBooleanExtra("is_education_flow", false);
        skippedFlow = getIntent().getBooleanExtra("is_skipped_flow", false);
        unverifiedFlow = getIntent().getBooleanExtra("is_unverified_flow", false);
        showTorch = getIntent().getIntExtra("extra_show_torch", 0);
        showMagnifier = getIntent().getIntExtra("extra_show_magnifier", 0);
        // Shared answer accumulator. verifyCode reads its verification id, and each answer is put
        // into its answer list keyed by stepPosition.
        stepsCalculation = ApplicationController.getInstance().getStepsCalculation();
        stepDetailsResponse = ApplicationController.getInstance().getStepDetails();
        if (stepDetailsResponse != null) {
            // Product details are read without a null check. The thumbnail is passed on to the
            // educational result screen when the flow exits.
            productThumbnail = stepDetailsResponse.getProductDetails().getProductThumbnail();
            productDetail = stepDetailsResponse.getProductDetails();
            // stepPosition indexes the step list. Code below uses currentStep without a null
            // check, so without step details the screen closes. The list must have more than
            // stepPosition entries.
            currentStep = stepDetailsResponse.getStepDetailsResult().get(stepPosition);
        } else {
            finish();
            return;
        }

        // The header image gives way to a text title, which bindStepContent fills from the step's
        // display name.
        findViewById(R.id.image).setVisibility(View.GONE);
        headerTitle.setVisibility(View.VISIBLE);

        // The keyboard stays hidden on entry, even when the code-entry fields are shown, until a
        // field is tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setLeftIconResource(R.drawable.ic_cancel_white);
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
        parentLayout = (RelativeLayout) parentScanView;
        AppUtils appUtils = new AppUtils();
        // Top padding equal to the status bar height keeps the content below the status bar.
        parentLayout.setPadding(0, appUtils.getStatusBarHeight(this), 0, 0);

        // On the first step, Previous is disabled so its click handler is not reached through it.
        // The back key goes through onBackPressed instead.
        if (stepPosition == 0) {
            findViewById(R.id.previous_tv).setEnabled(false);
            findViewById(R.id.previous_tv).setClickable(false);
        }
        findViewById(R.id.barcode_button_img).setOnClickListener(this);
        nextView.setOnClickListener(this);
        findViewById(R.id.previous_tv).setOnClickListener(this);

        // Video steps show the step's thumbnail in the loader image, which hideLoaderAnimated
        // fades once the video is prepared. bindStepContent, called just below, hides
        // controlLayout again for video, so the controls appear only after the video is touched.
        if (currentStep.getQuestionImagePath().contains(".mp4")) {
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                    .placeholder(R.drawable.ic_logoplaceholder);
            com.bumptech.glide.Glide.with(ProductScanActivity.this)
                    .load(currentStep.getQuestionThumbnailImagePath())
                    .apply(options)
                    .into(productImgLoader);
            controlLayout.setVisibility(View.VISIBLE);
            controlLayout.bringToFront();
        } else {
            controlLayout.setVisibility(View.GONE);
            findViewById(R.id.zoomBtn).setVisibility(View.GONE);
            // Post loader
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                            .placeholder(R.drawable.ic_logoplaceholder);
                    com.bumptech.glide.Glide.with(ProductScanActivity.this)
                            .load(R.raw.loader1)
                            .apply(options)
                            .into(productImgLoader);
                }
            });
        }
        // Fills questionImagePath and productId. verifyCode, onResume and the media listeners rely
        // on both.
        bindStepContent();

        // Screen type "5" shows the typed-code layout next to the scanner. Any other value, or no
        // value, shows the scanner only.
        if (getIntent().getExtras().containsKey("extra_screen_type") && getIntent().getStringExtra("extra_screen_type").equals("5")) {
            scanLayout.setVisibility(View.VISIBLE);
            codeLayout.setVisibility(View.VISIBLE);
        } else {
            scanLayout.setVisibility(View.VISIBLE);
            codeLayout.setVisibility(View.GONE);
        }
        hasFlash = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkFlashPermission();
            }

        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMagnifierPermission();
            }

        });

        barcodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent largeImageIntent = new Intent(getApplicationContext(),
                        LargeProductImageActivity.class);
                largeImageIntent.putExtra("largerImage", questionImagePath);
                startActivity(largeImageIntent);
            }
        });

        //first edit text
        enterCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            // Fires on edits to the first field and compares it with the confirmation field. When
            // they match and are non-empty, verifyCode is called right away. If the second field
            // already holds "AB12", changing the first to "AB12" sends a request; changing it
            // further to "AB123" shows the error icon instead.
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                enteredCode = reenterCodeInput.getText().toString();
                if (enteredCode != null
                        && enteredCode.length() > 0) {
                    if (enteredCode.equals(enterCodeInput.getText()
                            .toString())) {
                        reenterCodeInput.setCompoundDrawablesWithIntrinsicBounds(
                                0, 0, R.drawable.ic_codesuccess_blue, 0);
                        verifyCode(enteredCode);
                    } else {
                        reenterCodeInput.setCompoundDrawablesWithIntrinsicBounds(
                                0, 0, R.drawable.ic_codeerror_red, 0);
                    }
                } else {
                    reenterCodeInput.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.drawable.ic_codeerror_red, 0);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //second edit text
        reenterCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            // Mirrors the first watcher for the confirmation field, but an empty field shows the
            // unfilled icon. For example, with "X9" in the first field, typing "X" shows the error
            // icon and typing "9" next shows success and sends a request.
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                enteredCode = reenterCodeInput.getText().toString();
                if (enteredCode != null
                        && enteredCode.length() == 0) {
                    reenterCodeInput.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.drawable.ic_codeunfilled_blue, 0);
                } else if (enteredCode != null
                        && enteredCode.length() > 0) {
                    if (enteredCode.equals(enterCodeInput.getText()
                            .toString())) {
                        reenterCodeInput.setCompoundDrawablesWithIntrinsicBounds(
                                0, 0, R.drawable.ic_codesuccess_blue, 0);
                        verifyCode(enteredCode);
                    } else {
                        reenterCodeInput.setCompoundDrawablesWithIntrinsicBounds(
                                0, 0, R.drawable.ic_codeerror_red, 0);
                    }
                } else {
                    reenterCodeInput.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.drawable.ic_codeerror_red, 0);

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Done hides the keyboard and verifies again when both fields are equal and non-empty. A
        // watcher has usually already sent the same code, so this is another request. Only Done is
        // consumed; other actions return false.
        reenterCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    AppUtils.hideKeyboardForView(getApplicationContext(), reenterCodeInput);
                    //verification if entered both codes are same or not
                    if (enterCodeInput.getText() != null
                            && reenterCodeInput.getText() != null
                            && reenterCodeInput.getText().length() > 0) {
                        if (enterCodeInput.getText().toString()
                                .equals(reenterCodeInput.getText().toString())) {
                            verifyCode(reenterCodeInput.getText().toString());
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        videoView.requestFocus();
        // Once the video is prepared, the loader overlay fades out and playback loops. The
        // buffering listener is empty.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                hideLoaderAnimated();
                mp.setLooping(true);
                mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    public void onBufferingUpdate(MediaPlayer arg0, int arg1) {

                    }
                });
            }
        });

        // No built-in controller is attached. Playback is driven by the play and pause buttons,
        // which swap visibility with each other.
        videoView.setMediaController(null);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // If playback fails, the same media is retried once from the video cache proxy's local cache
                // path. Returning true marks the error as handled, so MediaPlayer does not go on
                // to call the completion listener.
                if (videoFallbackTried) {
                    return true;
                }
                videoFallbackTried = true;
                String cacheFilePath = ApplicationController.getInstance().getVideoCacheProxy().getProxyUrl(questionImagePath, true);
                try {
                    videoView.setVideoPath(cacheFilePath);
                    videoView.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

        });

        // Each touch event flips the control bar's visibility. Returning false leaves the event to
        // the VideoView as well.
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

        // Opens the question media in the fullscreen video screen, using the same path the inline
        // player uses.
        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent largeImageIntent = new Intent(getApplicationContext(),
                        FullscreenVideoActivity.class);
                largeImageIntent.putExtra("imageUri", questionImagePath);
                startActivity(largeImageIntent);
            }
        });

        // A code stored by an earlier check is restored with its result, and the dialog is shown
        // again. That dialog records this step's answer once more before anything else happens.
        if (AppUtils.getScannedCode() != null) {
            verifiedCode = AppUtils.getScannedCode();
            verificationResult = AppUtils.getVerificationResult();
            showAlreadyScannedDialog();
        }
    }

    /**
     * The toolbar's left icon acts only in the education flow. Elsewhere it does nothing.
     */
    @Override
    protected void handleNavigationClick() {
        if (isEducationFlow) {
            showExitDialog();
        }
    }

    /**
     * Request code 12345 is the scanner launch used in onClick and in onRequestPermissionsResult.
     * The scanned text is stored as scannedCode, so Next can resend it, and it is verified at
     * once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // check if the request code is same as what is passed as well as resultCode is RESULT_OK
        if (resultCode == Activity.RESULT_OK && requestCode == 12345) {
            String scanContent;
            scanContent = data.getStringExtra("extra_string_name_key");
            scannedCode = scanContent;
            verifyCode(scannedCode);
            DebugLog.info("BarCode", scannedCode);
        }
    }

    /**
     * On the first step of a plain flow, back never reaches super. It shows the exit dialog in the
     * education flow and otherwise does nothing. Every other case goes through
     * handleBackNavigation.
     */
    @Override
    public void onBackPressed() {
        if (stepPosition == 0 && !skippedFlow
                && !unverifiedFlow) {
            if (isEducationFlow) {
                showExitDialog();
            }
        } else {
            handleBackNavigation();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Logs the scan tap to all three analytics services. It then either asks for the
            // camera permission with code 101 or opens the scanner for code 12345.
            case R.id.barcode_button_img:
                Bundle bnd = new Bundle();
                bnd.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.analytics_event_scan_icon_within_flow_clicked));
                firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_scan_icon_within_flow_clicked), bnd);
                cleverTapApi.event.push(getResources().getString(R.string.analytics_event_scan_icon_within_flow_clicked));
                facebookLogger.logEvent(getResources().getString(R.string.analytics_event_scan_icon_within_flow_clicked));

                if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 101);

                } else {
                    Intent simpleScannerIntent = new Intent(this, SimpleScannerActivity.class);
                    startActivityForResult(simpleScannerIntent, 12345);
                }
                break;
            case R.id.next_tv:
                // With no scanned code, Next opens the report options sheet. The option chosen is
                // recorded as the skip reason, and the next step opens. With a code, Next sends
                // that code for checking again.
                if (scannedCode == null || scannedCode.isEmpty()) {
                    final ReportOptionsDialog reportOptionsDialog = new ReportOptionsDialog();
                    reportOptionsDialog.setStyle(0, R.style.BottomSheet);
                    reportOptionsDialog.setOnOptionSelectedListener(new ReportOptionsDialog.OnOptionSelectedListener() {
                        @Override
                        public void onOptionSelected(int code) {
                            currentStep.setSkipped(true);
                            AppUtils.markStepSkipped(code, stepPosition);
                            AppUtils.navigateToStep(ProductScanActivity.this, stepPosition + 1, isEducationFlow, skippedFlow, unverifiedFlow);
                        }
                    });
                    reportOptionsDialog.show(getFragmentManager(), ReportOptionsDialog.class.getSimpleName());
                } else {
                    verifyCode(scannedCode);
                }
                break;
            case R.id.previous_tv:
                // Same rule as onBackPressed: the first step of a plain flow can only raise the
                // exit dialog.
                if (stepPosition == 0 && !unverifiedFlow
                        && !skippedFlow) {
                    if (isEducationFlow) {
                        showExitDialog();
                    }
                } else {
                    handleBackNavigation();
                }
                break;
        }
    }

    /**
     * Releasing the camera here frees it for other apps while paused. flashOn is reset so the next
     * torch tap opens the camera afresh.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (locationTracker != null) {
            locationTracker.stopUsingGps();
        }
        try {
            if (camera != null) {
                camera.release();
                camera = null;
                flashOn = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request codes match their callers: 1 opens the magnifier, 2 toggles the torch and 101
     * launches the scanner. A denied or cancelled request does nothing further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // if request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openMagnifier();

                }
            }
            break;
            case 2: {
                // if request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toggleFlash();

                }
            }
            break;
            case 101: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent simpleScannerIntent = new Intent(this, SimpleScannerActivity.class);
                    startActivityForResult(simpleScannerIntent, 12345);
                }
            }
        }
    }

    /**
     * The location tracker is restarted on each resume, matching the stop in onPause. Video steps
     * restart playback, and the try catches a null questionImagePath.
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
     * onPause has normally released the camera already. This covers a camera still held when the
     * screen stops.
     */
    @Override
    protected void onStop() {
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
     * Chooses where the flow goes after a failed prime step. The OR of the two counts is zero only
     * when both counts are zero. So first-step exits with no counted answers go home: counts 0 and
     * 0 give 0. Counts 0 and 2 give 2, which goes to the educational result screen.
     */
    private void exitFlow() {
        if (stepPosition == 0 && (AppUtils.countCorrectSteps() | AppUtils.countIncorrectSteps()) == 0 && !skippedFlow
                && !unverifiedFlow) {

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources()
                    .getString(R.string.analytics_event_exit_first_chk));
            bundle.putString("product_id", stepsCalculation.getProductId());
            firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_exit_first_chk), bundle);

            HashMap<String, Object> eventValues = new HashMap<String, Object>();
            eventValues.put("product_id", stepsCalculation.getProductId());
            cleverTapApi.event.push(getResources().getString(R.string.analytics_event_exit_first_chk), eventValues);

            facebookLogger.logEvent(getResources().getString(R.string.analytics_event_exit_first_chk), bundle);

            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            // These flags clear the whole task, so the home screen becomes the only activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("extra_string_data", true);
            startActivity(intent);

            overridePendingTransition(R.anim.animate_none,
                    R.anim.bottom_sheet_hide);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources()
                    .getString(R.string.analytics_event_exit_education_flow));
            bundle.putInt(getString(R.string.event_parameter_step_number), stepPosition + 1);
            bundle.putString("product_id", stepsCalculation.getProductId());
            firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_exit_education_flow), bundle);

            HashMap<String, Object> eventValues = new HashMap<String, Object>();
            eventValues.put(getString(R.string.event_parameter_step_number), stepPosition + 1);
            eventValues.put("product_id", stepsCalculation.getProductId());
            cleverTapApi.event.push(getResources()
                    .getString(R.string.analytics_event_exit_education_flow), eventValues);

            facebookLogger.logEvent(getResources().getString(R.string.analytics_event_exit_education_flow), bundle);
            Intent intent = new Intent(getApplicationContext(), EducationalResultScreen.class);
            intent.putExtra("isEducationalFlow", isEducationFlow);
            intent.putExtra("imageurl", productThumbnail);
            intent.putExtra("product_id", productDetail.getProductId());
            intent.putExtra("exitFrom", "productScan");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_to_bottom,
                    R.anim.fade_out);
            // The screen stays in the back stack after the result screen opens, except in skipped
            // or unverified flows.
            if (skippedFlow || unverifiedFlow) {
                finish();
            }
        }
    }

    /**
     * Records the answer from the last result and moves to the next step. Index 0 of the answer
     * list is used as the correct answer and index 1 as the incorrect one. Results 2 and 3
     * therefore need at least two answers. The entry for this step overwrites the one the dialog
     * stored.
     */
    private void submitAnswer() {
        //Making Question Answer Object and submitting Result
        StepQuestionsArrayResult stepQuestionArray = new StepQuestionsArrayResult();
        currentStep.setSkipped(false);
        if (verificationResult == 3 || verificationResult == 2) {
            currentStep.setIncorrectlyAnswered(true);
            stepQuestionArray.setAnswerId(currentStep.getAnswerList().get(1).getAnswerId());
            stepQuestionArray.setAnswerWeight(currentStep.getAnswerList().get(1).getAnswerWeight());
        } else {
            currentStep.setIncorrectlyAnswered(false);
            stepQuestionArray.setAnswerId(currentStep.getAnswerList().get(0).getAnswerId());
            stepQuestionArray.setAnswerWeight(currentStep.getAnswerList().get(0).getAnswerWeight());
        }
        // The answer text comes from the persisted code, which the response listener set to the
        // same value as verifiedCode.
        stepQuestionArray.setAnswer(AppUtils.getScannedCode());
        stepQuestionArray.setAnswerSkippedId("");
        currentStep.setQuestionsArrayResult(stepQuestionArray);
        stepsCalculation.getAnswerList().put(stepPosition, AppUtils.toQuestionArray(currentStep));
        AppUtils.navigateToStep(ProductScanActivity.this, stepPosition + 1, isEducationFlow, skippedFlow, unverifiedFlow);
    }

    /**
     * Fades the loader out over one second, moves it down by its own height with no delay, and
     * then hides it. The zero-delay post still runs only after the current message has finished.
     */
    private void hideLoaderAnimated() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                productImgLoader.animate()
                        .alpha(0f)
                        .setDuration(1000)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                productImgLoader.animate().translationY(productImgLoader.getHeight()).setDuration(0)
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
     * Logs the magnifier use. If the torch is on, it is switched off first, which releases the
     * camera, and an extra tells ZoomCamera that the flash was turned off.
     */
    private void openMagnifier() {
        Bundle bnd = new Bundle();
        bnd.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources()
                .getString(R.string.analytics_event_magnifier_used));

        firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_magnifier_used), bnd);
        cleverTapApi.event.push(getResources().getString(R.string.analytics_event_magnifier_used));
        facebookLogger.logEvent(getResources().getString(R.string.analytics_event_magnifier_used));
        try {
            zoomActive = false;
            Intent largeImageIntent = new Intent(this, ZoomCamera.class);
            if (flashOn) {
                turnOffFlash();
                largeImageIntent.putExtra("flashOffFirst", true);
            }
            startActivity(largeImageIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleBackNavigation() {
        // In a skipped or unverified flow with at most one entry left in pendingSteps, back does not
        // finish. It shows the exit dialog in the education flow and otherwise does nothing. The
        // current step's id is removed from pendingSteps only when the screen finishes.
        if (!(ApplicationController.getInstance().pendingSteps.size() > 1) && (skippedFlow || unverifiedFlow)) {
            if (isEducationFlow) {
                showExitDialog();
            }
            return;
        } else {
            finish();
        }
        // finish() only schedules the close, so this removal still runs after it. The code returns
        // early in the branch that does not finish.
        ApplicationController.getInstance().pendingSteps.remove(currentStep.getId());
    }

    /**
     * Request code 2 sends a grant on to toggleFlash in onRequestPermissionsResult.
     */
    private void checkFlashPermission() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.CAMERA},
                    2);
        } else {
            toggleFlash();
        }
    }

    /**
     * Marks every step in the list as answered incorrectly and not skipped. The loop leaves
     * currentStep pointing at the last step, and exitFlow, called next, does not read it.
     */
    private void markAllStepsIncorrect() {
        for (int i = 0; i < stepDetailsResponse.getStepDetailsResult().size(); i++) {
            currentStep = stepDetailsResponse.getStepDetailsResult().get(i);
            currentStep.setSkipped(false);
            currentStep.setIncorrectlyAnswered(true);
        }
    }

    /**
     * Shows the current step's media, counters, instruction and title, and sizes the media views.
     * It must run before verifyCode, because productId is set here.
     */
    private void bindStepContent() {
        questionImagePath = currentStep.getQuestionImagePath();
        productId = stepDetailsResponse.getProductDetails().getProductId();
        // Video starts playing at once from the remote URI. The controls stay hidden until the
        // video is touched.
        if (questionImagePath.contains(".mp4")) {
            barcodeImage.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            Uri myUri = Uri.parse(questionImagePath);
            videoView.setVideoURI(myUri);
            videoView.start();
            controlLayout.setVisibility(View.GONE);
        } else {
            // Image steps use the placeholder for both the loading and the error state. Decoded
            // resources are cached on disk, and each new image cross-fades in over 700 ms.
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                    .placeholder(R.drawable.ic_logoplaceholder)
                    .error(R.drawable.ic_logoplaceholder)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            com.bumptech.glide.Glide.with(ProductScanActivity.this)
                    .load(questionImagePath)
                    .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(700))
                    .apply(options)
                    .into(barcodeImage);
        }
        findViewById(R.id.current_step_position).setVisibility(View.VISIBLE);
        findViewById(R.id.total_steps).setVisibility(View.VISIBLE);
        // For step index 2 of 5 steps, the counters read "3" and "/5".
        AppUtils.setTextSafely((TextView) findViewById(R.id.current_step_position), "" + (stepPosition + 1));
        AppUtils.setTextSafely((TextView) findViewById(R.id.total_steps), "/" + stepDetailsResponse.getStepDetailsResult().size());
        AppUtils.setTextSafely((TextView) findViewById(R.id.instruction_textview), currentStep.getInstructionText());
        // A missing or empty display name falls back to the generic verification title.
        if (currentStep.getDisplayName() != null && currentStep.getDisplayName().length() > 0) {
            headerTitle.setText(currentStep.getDisplayName());
        } else {
            headerTitle.setText(R.string.verification_title);
        }

        // 16:9 media area sized from the screen width
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Example: a 1080-pixel-wide screen gives a width of 1064 and a height of 1064 * 9 / 16 =
        // 598 (integer division drops the .5). That height is applied to all three media views.
        int width = displaymetrics.widthPixels - 16;
        int height = width * 9 / 16;
        videoView.getLayoutParams().height = height;
        barcodeImage.getLayoutParams().height = height;
        productImgLoader.getLayoutParams().height = height;
    }

    /**
     * Every tap is logged, even on devices without a flash. The camera is opened only on the first
     * switch-on. Any exception, such as the camera being held elsewhere, is printed and leaves
     * flashOn unchanged.
     */
    private void toggleFlash() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources()
                .getString(R.string.analytics_event_flash_used));

        firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_flash_used), bundle);
        cleverTapApi.event.push(getResources().getString(R.string.analytics_event_flash_used));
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
                        params = camera.getParameters();
                    }
                    turnOnFlash();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offline, an indefinite snackbar offers a retry that calls this method again with the same
     * code. Online, it shows progress and POSTs product, code, verification id and question id to
     * the check endpoint, with the stored user id, token and region country in the query. Success
     * is handled by createResponseListener, and failures go to the inherited createApiCallback.
     */
    public void verifyCode(final String code) {
        if(AppUtils.isNetworkConnected(this)) {
            try {
                showProgress(true);
                JSONObject source = new JSONObject();
                String regionCountryCode=AppUtils.getPreferenceString(this,"prefs_region_country_id");
                source.put("product_id", productId);
                source.put("code", code);
                source.put("verification_id", stepsCalculation.getVerificationResultId());
                source.put("question_id", currentStep.getId());
                ApiService<CommonScanResponse> request = new ApiService<>();
                Response.Listener<CommonScanResponse> responseListener = createResponseListener(code);
                Response.ErrorListener errorListener = createApiCallback();
                request.sendRequest(CommonScanResponse.class, Request.Method.POST, null, source, responseListener,
                        errorListener, TAG, "/wsapi/products/check/code?user_id=" + AppUtils.getPreferenceString(this, "user_id") + "&token=" + AppUtils.getPreferenceString(this, "token") + "&country_id=" + regionCountryCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            snackbar = SnackbarHelper.make(parentScanView, getString(R.string.no_internet_connection)).setActionTextColor(getResources().getColor(R.color.app_color_primary)).setActionText(getString(R.string.retry)).setDuration(Snackbar.LENGTH_INDEFINITE)
                    .setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            verifyCode(code);
                        }
                    })
                    .show();

        }
    }

    /**
     * OK on the first step clears the dynamic infos and the session and returns home with the task
     * cleared. On later steps it opens the educational result screen and leaves this screen in the
     * stack. Cancel only dismisses the dialog.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.educational_exit_dialog);
        TextView dialogTextViewOK = (TextView) dialog.findViewById(R.id.dialogTextViewOK);
        TextView dialogTextViewCancel = (TextView) dialog.findViewById(R.id.dialogTextViewCancel);
        dialogTextViewOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent intent;
                if (stepPosition == 0) {
                    ApplicationController.getInstance().getDynamicInfos().clear();
                    AppUtils.clearSession();
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources()
                            .getString(R.string.analytics_event_exit_first_chk));
                    bundle.putString("product_id", stepsCalculation.getProductId());
                    firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_exit_first_chk), bundle);

                    HashMap<String, Object> eventValues = new HashMap<String, Object>();

                    eventValues.put("product_id", stepsCalculation.getProductId());
                    cleverTapApi.event.push(getResources()
                            .getString(R.string.analytics_event_exit_first_chk), eventValues);

                    facebookLogger.logEvent(getResources()
                            .getString(R.string.analytics_event_exit_first_chk), bundle);

                    intent = new Intent(getApplicationContext(), HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources()
                            .getString(R.string.analytics_event_exit_education_flow));
                    bundle.putInt(getString(R.string.event_parameter_step_number), stepPosition + 1);
                    bundle.putString("product_id", stepsCalculation.getProductId());
                    firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_exit_education_flow), bundle);

                    HashMap<String, Object> eventValues = new HashMap<String, Object>();
                    eventValues.put(getString(R.string.event_parameter_step_number), stepPosition + 1);
                    eventValues.put("product_id", stepsCalculation.getProductId());
                    cleverTapApi.event.push(getResources()
                            .getString(R.string.analytics_event_exit_education_flow), eventValues);

                    facebookLogger.logEvent(getResources()
                            .getString(R.string.analytics_event_exit_education_flow), bundle);
                    intent = new Intent(getApplicationContext(), EducationalResultScreen.class);
                    intent.putExtra("isEducationalFlow", isEducationFlow);
                    intent.putExtra("imageurl", productThumbnail);
                }
                startActivity(intent);
                dialog.dismiss();
            }
        });

        dialogTextViewCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The OK button has an empty handler. The AlertDialog closes itself when the button is
     * pressed.
     */
    public void showFlashError() {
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
     * Request code 1 sends a grant on to openMagnifier in onRequestPermissionsResult.
     */
    public void checkMagnifierPermission() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.CAMERA},
                    1);
        } else {
            openMagnifier();
        }
    }

    /**
     * Builds the result message and records the step's answer before the user acts. For example,
     * result 2 with code "AB12" reads as the product-code text, then AB12, then the invalid text,
     * with the red icon. For a result other than 1, 2 or 3, the dialog shows the bare code with no
     * icon and sets no answer id. Closing it then only dismisses it.
     */
    public void showAlreadyScannedDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.already_scanned_dialog);
        TextView alreadyScannedCloseButton = (TextView) dialog.findViewById(R.id.close_already_scanned_dialog);
        TextView alreadyVerified = (TextView) dialog.findViewById(R.id.already_verified_tv);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.img_view);
        String message = null;
        String messagePrefix, messageSuffix;
        messagePrefix = "";
        messageSuffix = "";
        message = verifiedCode;
        //Making Question Answer Object and submitting Result
        StepQuestionsArrayResult stepQuestionArray = new StepQuestionsArrayResult();
        currentStep.setSkipped(false);
        switch (verificationResult) {
            case 1:
                messagePrefix = getString(R.string.product_code) + " ";
                messageSuffix = " " + getString(R.string.is_valid);
                imageView.setImageResource(R.drawable.ic_circletick_green);
                stepQuestionArray.setAnswerId(currentStep.getAnswerList().get(0).getAnswerId());
                stepQuestionArray.setAnswerWeight(currentStep.getAnswerList().get(0).getAnswerWeight());
                currentStep.setIncorrectlyAnswered(false);
                break;

            case 2:
                messagePrefix = getString(R.string.product_code) + " ";
                messageSuffix = " " + getString(R.string.is_invalid);
                imageView.setImageResource(R.drawable.ic_circlecancel_red);
                stepQuestionArray.setAnswerId(currentStep.getAnswerList().get(1).getAnswerId());
                currentStep.setIncorrectlyAnswered(true);
                stepQuestionArray.setAnswerWeight(currentStep.getAnswerList().get(1).getAnswerWeight());
                break;
            case 3:
                // Result 3 leaves messageSuffix empty, so the message is this text followed directly by
                // the code.
                messagePrefix = getString(R.string.validation_attempts_exceeded) + " ";
                imageView.setImageResource(R.drawable.ic_circlecaution_bsec);
                stepQuestionArray.setAnswerId(currentStep.getAnswerList().get(1).getAnswerId());
                currentStep.setIncorrectlyAnswered(true);
                stepQuestionArray.setAnswerWeight(currentStep.getAnswerList().get(1).getAnswerWeight());
                break;
        }
        message = messagePrefix + message + messageSuffix;

        if (message != null) {
            alreadyVerified.setText(message);
        }

        stepQuestionArray.setAnswer(verifiedCode);
        stepQuestionArray.setAnswerSkippedId("");
        currentStep.setQuestionsArrayResult(stepQuestionArray);
        // Stored now, so the answer exists even if the flow ends with exitFlow. submitAnswer later
        // overwrites this same key.
        stepsCalculation.getAnswerList().put(stepPosition, AppUtils.toQuestionArray(currentStep));
        alreadyScannedCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Case 1 falls through to case 3, so both submit the answer and advance. Case 2 on
                // a prime step marks every step incorrect and exits the flow. On any other step,
                // case 2 advances like the rest.
                switch (verificationResult) {
                    case 1:

                    case 3:
                        submitAnswer();
                        break;
                    case 2:
                        if (currentStep.getIsPrime() == 1) {
                            markAllStepsIncorrect();
                            exitFlow();
                        } else {
                            submitAnswer();
                        }
                        break;
                }
            }

        });

        // Back and outside touches cannot dismiss the dialog, so the close button is the only way
        // forward.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Must be called only while the camera is open, because the parameters are read before the
     * null check. The camera is released completely, so the next switch-on opens it again.
     */
    public void turnOffFlash() {
        params = camera.getParameters();
        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(params);
        flashOn = false;
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Relies on camera and params having been set by toggleFlash. It sets torch mode and then
     * starts a preview on the offscreen texture. flashOn becomes true only if every step succeeds;
     * otherwise the exception is printed and the flag stays false.
     */
    public void turnOnFlash() {
        try {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(params);
            if (mPreviewTexture == null) {
                mPreviewTexture = new SurfaceTexture(1);
            }
            camera.setPreviewTexture(mPreviewTexture);
            camera.startPreview();
            flashOn = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
