/*
 * Runs one anti-counterfeit code step of a multi-step product check. The user types a code twice;
 * when both entries match, the code is posted to the server, the answer is written into the shared
 * step state held by ApplicationController, and the next step opens through
 * AppUtils.navigateToStep. setupViews reads the step position and flow flags from the Intent and
 * closes the screen when no step details are shared. It then wires the buttons and calls
 * bindStepContent, which must run before productImage gets its click listener. Leaving both fields
 * empty opens a report-options sheet that marks the step skipped instead, and a torch toggle opens
 * the device camera only to light its flash, with pause, resume and stop releasing it.
 */
package com.app.chkfake.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.beans.CommonResponseBean;
import com.app.chkfake.beans.productdetailbean.ProductDetailResult;
import com.app.chkfake.beans.stepdetailsbean.StepAnswerList;
import com.app.chkfake.beans.stepdetailsbean.StepDetailsResponse;
import com.app.chkfake.beans.stepdetailsbean.StepDetailsResult;
import com.app.chkfake.beans.stepdetailsbean.StepQuestionsArrayResult;
import com.app.chkfake.beans.stepdetailsbean.StepsCalculationBean;
import com.app.chkfake.fragments.ReportOptionsDialog;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.LocationTracker;
import com.app.chkfake.utils.SnackbarHelper;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.traceology.delarue.R;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

public class ProductCounterfeitActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in setupViews to the same shared step details as cachedStepDetails; bindStepContent
     * declares a local of the same name, which shadows this field there.
     */
    StepDetailsResponse stepDetailsResponse;
    private static final String TAG = ProductCounterfeitActivity.class
            .getSimpleName();
    private View rootView;
    /**
     * Zero-based index into the shared step list, read from the Intent. It is shown to users as
     * stepPosition + 1, and it is the key for the recorded answer and the step looked up in
     * goBackStep.
     */
    private int stepPosition;
    private TextView exitVerificationText;
    /**
     * Starts empty and is filled by bindStepContent from the shared product details;
     * verifyAntiCode sends whatever value it holds as product_id.
     */
    private String productId = "";
    private EditText antiCodeEditText;
    private EditText reEnterAntiCodeEditText;
    private ImageView tickImageView;
    private boolean isInitialized = true;
    private LinearLayout verificationParent;
    private LocationTracker locationTracker;
    private boolean isEducationFlow;
    /**
     * This flag and isUnverifiedFlow come from the Intent. They change what back and previous do
     * at the first step and in goBackStep, and they are passed on unchanged to each navigateToStep
     * call.
     */
    private boolean isSkippedFlow;
    private boolean isUnverifiedFlow;
    private ImageView flashButton;
    private ImageView cameraButton;
    /**
     * Opened only by the torch button and released by turnOffFlash, a failed turnOnFlash, onPause,
     * onResume and onStop.
     */
    private Camera camera;
    private boolean isFlashOn;
    /**
     * Preview target that turnOnFlash hands to the camera before starting the preview; it is
     * released together with the camera.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * Guards against overlapping verification requests. It is set just before a request is sent
     * and cleared by the success listener, by the error wrapper, or when building the request
     * throws.
     */
    private boolean isVerifying;
    private boolean zoomPending;
    private boolean hasFlash;
    /**
     * Intent values where 0 hides the torch button and the magnifier button respectively, and any
     * other value shows them.
     */
    private int showTorch;
    private int showMagnifier;
    Camera.Parameters cameraParameters;
    private ImageView productImage;
    Tracker tracker;
    ProductDetailResult productDetails;
    StepDetailsResponse cachedStepDetails;
    private StepsCalculationBean stepsCalculation;
    String questionImagePath;
    String productThumbnail;
    FirebaseAnalytics firebaseAnalytics;
    com.clevertap.android.sdk.CleverTapAPI clevertapApi;
    AppEventsLogger appEventsLogger;

    @Override
    public int getLayoutId() {
        return R.layout.activity_product_counterfeit;
    }

    /**
     * Shows a title-less confirm dialog. OK logs an exit event to three analytics services, then
     * opens either the home screen or the educational result screen; Cancel only dismisses.
     */
    public void showExitDialog() {

        final Dialog exitDialog = new Dialog(ProductCounterfeitActivity.this);

        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.educational_exit_dialog);

        TextView ok = (TextView) exitDialog.findViewById(R.id.dialogTextViewOK);
        TextView cancel = (TextView) exitDialog
                .findViewById(R.id.dialogTextViewCancel);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent;
                // At the first step the exit is logged as leaving the first check, and the home
                // screen opens in a fresh task that replaces the whole back stack.
                if (stepPosition == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.analytics_event_exit_first_chk));
                    bundle.putString("product_id", stepsCalculation.getProductId());
                    firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_exit_first_chk), bundle);
                    HashMap<String, Object> exitFirstCheckProps = new HashMap<String, Object>();
                    exitFirstCheckProps.put("product_id", stepsCalculation.getProductId());
                    clevertapApi.event.push(getResources().getString(R.string.analytics_event_exit_first_chk), exitFirstCheckProps);
                    appEventsLogger.logEvent(getResources().getString(R.string.analytics_event_exit_first_chk),bundle);
                    intent = new Intent(getApplicationContext(), HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                } else {

                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.analytics_event_exit_education_flow));
                    // The step number is logged one-based, so stepPosition 2 is reported as step
                    // 3.
                    bundle.putInt(getString(R.string.event_parameter_step_number), stepPosition + 1);
                    bundle.putString("product_id", stepsCalculation.getProductId());
                    firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_exit_education_flow), bundle);
                    HashMap<String, Object> exitEducationProps = new HashMap<String, Object>();
                    exitEducationProps.put(getString(R.string.event_parameter_step_number), stepPosition + 1);
                    exitEducationProps.put("product_id", stepsCalculation.getProductId());
                    clevertapApi.event.push(getResources().getString(R.string.analytics_event_exit_education_flow), exitEducationProps);

                    appEventsLogger.logEvent(getResources().getString(R.string.analytics_event_exit_education_flow),bundle);

                    // The result screen receives the education flag and the product thumbnail read
                    // in setupViews.
                    intent = new Intent(getApplicationContext(), EducationalResultScreen.class);
                    intent.putExtra("isEducationalFlow", isEducationFlow);
                    intent.putExtra("imageurl", productThumbnail);
                }

                startActivity(intent);
                exitDialog.dismiss();


            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        exitDialog.show();

    }

    /**
     * Tells the user the device has no flash; the OK button only closes the alert.
     */
    public void showFlashNotSupportedDialog() {

        AlertDialog alertDialog = new AlertDialog.Builder(ProductCounterfeitActivity.this)
                .create();
        alertDialog.setTitle(R.string.flash_support_error);
        alertDialog.setMessage(getString(R.string.flash_support_error_msg));
        alertDialog.setButton(getString(R.string.ok_caps),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing here
                    }
                });
        alertDialog.show();
    }

    /**
     * Precondition: camera must be open, because its parameters are read before the null check.
     * Callers invoke this only while isFlashOn is true, and that is set only after turnOnFlash
     * succeeds and cleared when onPause releases the camera. It also releases the camera and
     * texture, so the next torch tap opens the camera again.
     */
    public void turnOffFlash() {
        cameraParameters = camera.getParameters();
        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(cameraParameters);
        isFlashOn = false;

        if (camera != null) {
            camera.release();
            camera = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    /**
     * Needs camera and cameraParameters already set, which the torch button does just before
     * calling it. The torch mode takes effect with the preview running on a texture. On any
     * exception the camera is released and isFlashOn stays false, so the next tap starts over.
     */
    public void turnOnFlash() {

        try {
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParameters);
            if (surfaceTexture == null) {
                surfaceTexture = new SurfaceTexture(1);
            }
            camera.setPreviewTexture(surfaceTexture);

            camera.startPreview();
            isFlashOn = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }

    }

    @Override
    public void setupViews() {

        try {
            appEventsLogger = AppEventsLogger.newLogger(this);
            clevertapApi = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(this);
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.setCurrentScreen(this, getResources().getString(R.string.analytics_product_counterfeit_title), getClass().getName());
            tracker = ((ApplicationController) getApplication())
                    .getTracker(ApplicationController.TrackerType.APP_TRACKER);
            tracker.setScreenName(getResources().getString(R.string.analytics_product_counterfeit_title));
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        exitVerificationText = (TextView) findViewById(R.id.exit_verification_text);
        // Missing extras fall back to step 0, false for each flow flag, and 0 (hidden) for both
        // tool buttons.
        stepPosition = getIntent().getIntExtra("extra_int_step_position_key", 0);
        isEducationFlow = getIntent().getBooleanExtra("is_education_flow", false);
        isSkippedFlow = getIntent().getBooleanExtra("is_skipped_flow", false);
        isUnverifiedFlow = getIntent().getBooleanExtra("is_unverified_flow", false);
        showTorch = getIntent().getIntExtra("extra_show_torch", 0);
        showMagnifier = getIntent().getIntExtra("extra_show_magnifier", 0);
        // Both fields hold the same shared step details. Without them the screen closes.
        if (ApplicationController.getInstance().getStepDetails() == null) {
            finish();
            return;
        }
        // The chained assignment stores the shared step details in cachedStepDetails and keeps
        // their product details.
        productDetails = (cachedStepDetails = ApplicationController
                .getInstance().getStepDetails()).getProductDetails();
        // The shared calculation supplies the product id that the exit dialog sends with its
        // analytics events.
        stepsCalculation = ApplicationController.getInstance().getStepsCalculation();
        productThumbnail = (stepDetailsResponse = ApplicationController
                .getInstance().getStepDetails()).getProductDetails()
                .getProductThumbnail();

        verificationParent = (LinearLayout) findViewById(R.id.product_counterfeit_verification_parent);
        TextView headerTextView = (TextView) findViewById(R.id.header_center_image);
        View imageView = findViewById(R.id.image);
        imageView.setVisibility(View.GONE);
        headerTextView.setVisibility(View.VISIBLE);
        headerTextView.setText(R.string.verification_title);

        flashButton = (ImageView) findViewById(R.id.flashButton);
        cameraButton = (ImageView) findViewById(R.id.cameraButton);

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

        AppUtils appUtils = new AppUtils();
        // Top padding equal to the status bar height keeps the content below the status bar.
        verificationParent.setPadding(0,
                appUtils.getStatusBarHeight(this), 0,
                0);

        if (stepPosition == 0) {
            findViewById(R.id.counterfeit_previous_tv).setEnabled(false);
            findViewById(R.id.counterfeit_previous_tv).setClickable(false);
        }
        setLeftIconResource(R.drawable.ic_cancel_white);
        rootView = findViewById(R.id.product_counterfeit_verification_parent);
        findViewById(R.id.counterfeit_next_tv).setOnClickListener(this);
        findViewById(R.id.counterfeit_previous_tv).setOnClickListener(this);
        antiCodeEditText = findViewById(R.id.enter_anti_code_ed);
        reEnterAntiCodeEditText = findViewById(R.id.re_enter_anti_code_ed);
        tickImageView = findViewById(R.id.counterfeit_tick_iv);


        exitVerificationText.setVisibility(View.VISIBLE);

        // Taps on the exit text do nothing unless the screen is in the education flow.
        exitVerificationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEducationFlow) {
                    showExitDialog();
                }

            }
        });

        // Both fields call updateTickIcon after every edit, so the tick icon reflects the pair and
        // automatic verification can start from either field.
        antiCodeEditText
                .addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        updateTickIcon();
                    }

                    @Override
                    public void beforeTextChanged(
                            CharSequence s,
                            int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s,
                                              int start, int before, int count) {
                    }
                });

        reEnterAntiCodeEditText
                .addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        updateTickIcon();
                    }

                    @Override
                    public void beforeTextChanged(
                            CharSequence s,
                            int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s,
                                              int start, int before, int count) {
                    }
                });
        // Flash support is checked once here; the torch button only reads the stored result.
        hasFlash = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        flashButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    if (!hasFlash) {
                        // device doesn't support flash Show alert message
                        showFlashNotSupportedDialog();
                    } else {
                        // Toggle: when lit, turnOffFlash switches the torch off and releases the
                        // camera; otherwise the camera is opened and its parameters cached before
                        // turnOnFlash. Exceptions, such as the camera being unavailable, are
                        // caught and logged, leaving the torch off.
                        if (isFlashOn) {
                            turnOffFlash();

                        } else {
                            camera = Camera.open();
                            cameraParameters = camera.getParameters();
                            turnOnFlash();
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the torch is lit, the camera is released first and the zoom screen receives
                // flashOffFirst as true; otherwise it opens without that extra.
                if (!isFlashOn) {
                    zoomPending = false;

                    final Intent intent = new Intent(ProductCounterfeitActivity.this, ZoomCamera.class);
                    startActivity(intent);

                } else {
                    try {
                        turnOffFlash();
                        zoomPending = false;

                        final Intent intent = new Intent(ProductCounterfeitActivity.this, ZoomCamera.class);
                        intent.putExtra("flashOffFirst", true);
                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

            }
        });

        // Must run before the listener below, because bindStepContent is what assigns
        // productImage.
        bindStepContent();

        productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The full-size view shows the question image path stored by bindStepContent.
                Intent popUp = new Intent(getApplicationContext(), LargeProductImageActivity.class);
                popUp.putExtra("largerImage", questionImagePath);
                startActivity(popUp);
            }
        });

    }

    /**
     * The navigation icon acts only in the education flow, by offering the exit dialog.
     */
    @Override
    protected void handleNavigationClick() {
        if (isEducationFlow) {
            showExitDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // At the first step of a normal flow, back offers the exit dialog whatever the education
        // flag; in skipped or unverified flows, or at later steps, it goes back a step.
        if (stepPosition == 0 && !isSkippedFlow && !isUnverifiedFlow) {
            showExitDialog();
        } else {
            goBackStep();
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.counterfeit_next_tv:

                // Both entries are trimmed before comparison. With both empty the report sheet
                // opens; with equal entries the code is verified; mismatched entries, including
                // one empty field, do nothing. For example, "AB12" and "AB12 " compare equal and
                // trigger verification.
                String code = antiCodeEditText.getText().toString().trim();
                String reCode = reEnterAntiCodeEditText.getText().toString().trim();
                if (code.isEmpty() && reCode.isEmpty()) {
                    final ReportOptionsDialog reportOptionsDialog = new ReportOptionsDialog();
                    reportOptionsDialog.setStyle(0, R.style.BottomSheet);
                    reportOptionsDialog.setOnOptionSelectedListener(new ReportOptionsDialog.OnOptionSelectedListener() {
                        @Override
                        public void onOptionSelected(int position) {
                            (ApplicationController
                                    .getInstance().getStepDetails()).getStepDetailsResult().get(stepPosition).setSkipped(true);
                            AppUtils.markStepSkipped(position, stepPosition);
                            AppUtils.navigateToStep(ProductCounterfeitActivity.this, stepPosition + 1, isEducationFlow, isSkippedFlow, isUnverifiedFlow);
                        }
                    });
                    reportOptionsDialog.show(getFragmentManager(), ReportOptionsDialog.class.getSimpleName());
                } else if (reCode.equals(code)) {
                    verifyAntiCode();
                }

                break;
            case R.id.counterfeit_previous_tv:
                // At the first step of a normal flow, previous only offers the exit dialog, and
                // only in the education flow; otherwise it goes back a step.
                if (stepPosition == 0 && !isUnverifiedFlow && !isSkippedFlow) {
                    if (isEducationFlow) {
                        showExitDialog();
                    }
                } else {
                    goBackStep();
                }
                break;
        }
    }

    /**
     * Stops location tracking and releases the camera and texture. Clearing isFlashOn keeps a
     * later torch tap from calling turnOffFlash on a camera that is no longer open.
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
                isFlashOn = false;
            }
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new location tracker is started on each resume, matching the stop in onPause.
        locationTracker = AppUtils.startLocationTracker(this, true);

        try {
            if (camera != null) {
                camera.release();
                camera = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (camera != null) {
                camera.release();
                camera = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns at once while a request is pending. Offline, a snackbar with a retry action calls
     * this method again. Online, it posts the product id and the trimmed first code, with the
     * stored user id and token added as query parameters.
     */
    private void verifyAntiCode() {

        if (isVerifying) {
            return;
        }
        if (AppUtils.isNetworkConnected(this)) {
            try {

                isVerifying = true;
                showProgress(true);

                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("product_id", productId);
                jsonObject.put("code", antiCodeEditText.getText().toString().trim());

                final ApiService<CommonResponseBean> apiService = new ApiService<>();
                final Response.Listener<CommonResponseBean> responseListener = createVerifyListener();
                final Response.ErrorListener apiCallback = createApiCallback();
                // Wraps the shared error callback so that isVerifying is cleared first, letting a
                // later attempt send again.
                final Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isVerifying = false;
                        apiCallback.onErrorResponse(error);
                    }
                };
                final String urlSegments = "/wsapi/products/check/code?user_id="
                        + AppUtils.getPreferenceString(this, "user_id") + "&token="
                        + AppUtils.getPreferenceString(this, "token");


                apiService.sendRequest(CommonResponseBean.class, Request.Method.POST, null, jsonObject, responseListener, errorListener, TAG, urlSegments);
            } catch (Exception e) {
                // Clearing the flag here keeps a failure while building the request from blocking
                // all later attempts.
                isVerifying = false;
                e.printStackTrace();
            }
        } else {
            snackbar = SnackbarHelper.make(findViewById(R.id.counterfeit_layout), getString(R.string.no_internet_connection)).setActionTextColor(getResources().getColor(R.color.app_color_primary)).setActionText(getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verifyAntiCode();
                }
            }).show();
        }
    }

    /**
     * Clears the pending flag and the progress indicator first. A null response only shows an
     * invalid-request snackbar and stays on this step; any other response records an answer and
     * moves to the next step.
     */
    private Response.Listener<CommonResponseBean> createVerifyListener() {
        return new Response.Listener<CommonResponseBean>() {
            @Override
            public void onResponse(CommonResponseBean response) {
                isVerifying = false;
                showProgress(false);

                if (response != null) {

                    final StepDetailsResult stepDetailsResult = (ApplicationController
                            .getInstance().getStepDetails()).getStepDetailsResult().get(stepPosition);
                    final StepQuestionsArrayResult stepQuestionsArrayResult = new StepQuestionsArrayResult();
                    // The default answer id is the tag's text form; it stays only when the success
                    // value is neither 200 nor 204.
                    stepQuestionsArrayResult.setAnswerId(antiCodeEditText.getTag().toString());
                    // The tag is the step's first answer, set by bindStepContent.
                    final StepAnswerList answerList = (StepAnswerList) antiCodeEditText.getTag();
                    stepDetailsResult.setSkipped(false);
                    // On 200 the answer's own id and weight are recorded and the step counts as
                    // correct. On 204 the same id is kept with weight "0" and the step is marked
                    // incorrectly answered.
                    if (response.getSuccess() == HttpURLConnection.HTTP_OK) {
                        stepQuestionsArrayResult.setAnswerId(answerList.getAnswerId());
                        stepQuestionsArrayResult.setAnswerWeight(answerList.getAnswerWeight());
                        stepDetailsResult.setIncorrectlyAnswered(false);
                    } else if (response.getSuccess() == 204) {
                        stepQuestionsArrayResult.setAnswerId(answerList.getAnswerId());
                        stepDetailsResult.setIncorrectlyAnswered(true);
                        stepQuestionsArrayResult.setAnswerWeight("0");
                    }
                    // An answered step carries an empty skipped id, and the result is stored in
                    // the shared answer list under key stepPosition.
                    stepQuestionsArrayResult.setAnswerSkippedId("");
                    stepDetailsResult
                            .setQuestionsArrayResult(stepQuestionsArrayResult);
                    (ApplicationController
                            .getInstance().getStepsCalculation()).getAnswerList().put(stepPosition, AppUtils.toQuestionArray(stepDetailsResult));
                    AppUtils.navigateToStep(ProductCounterfeitActivity.this, stepPosition + 1, isEducationFlow, isSkippedFlow, isUnverifiedFlow);
                } else {
                    snackbar = SnackbarHelper.make(rootView, getString(R.string.invalid_request)).show();
                }
            }
        };
    }

    /**
     * Three icon states: both fields empty shows the unfilled icon, equal text shows success, and
     * different text shows error, including when only one field is filled.
     */
    private void updateTickIcon() {
        String mainCode = antiCodeEditText.getText().toString().trim();
        String reCode = reEnterAntiCodeEditText.getText().toString().trim();
        if (!(mainCode.isEmpty() && reCode.isEmpty())) {
            if (mainCode.equals(reCode)) {
                tickImageView.setImageResource(R.drawable.ic_codesuccess_blue);
                // Matching codes of at least 4 characters are sent for checking automatically.
                // Further edits do not send another request while one is pending. For
                // example, "ABCD" typed in both fields triggers the request.
                if (mainCode.length() > 3) {
                    verifyAntiCode();
                }

            } else {
                tickImageView.setImageResource(R.drawable.ic_codeerror_red);
            }
        } else {
            tickImageView.setImageResource(R.drawable.ic_codeunfilled_blue);
        }
    }

    /**
     * Closes this step and removes its id from the shared pendingSteps. When it is the last entry in a
     * skipped or unverified flow, it offers exit in the education flow instead of closing.
     */
    private void goBackStep() {
        // A size of 1 or less means this step is the only entry left in pendingSteps.
        if (ApplicationController.getInstance().pendingSteps
                .size() <= 1) {
            if ((isUnverifiedFlow || isSkippedFlow)) {
                if(isEducationFlow){
                    showExitDialog();
                }
                return;
            } else {
                finish();
            }
        } else {
            finish();
        }
        // finish() does not stop this method, so the step's id is removed from pendingSteps whenever
        // the step closes, but not when only the exit dialog is shown.
        ApplicationController
                .getInstance().pendingSteps.remove((ApplicationController
                .getInstance().getStepDetails()).getStepDetailsResult().get(stepPosition).getId());
    }

    /**
     * Reads the step at stepPosition from the shared details. It requires that index to exist and
     * the step to have at least one answer, because the first answer becomes the code field's tag.
     */
    private void bindStepContent() {
        StepDetailsResponse stepDetailsResponse = ApplicationController
                .getInstance().getStepDetails();
        productId = stepDetailsResponse.getProductDetails().getProductId();
        StepDetailsResult stepDetailsArrayResult = stepDetailsResponse.getStepDetailsResult().get(stepPosition);
        AppUtils.setTextSafely((TextView) findViewById(R.id.instruction_textview), stepDetailsArrayResult.getInstructionText());
        productImage = findViewById(R.id.product_detail_img);
        questionImagePath = stepDetailsArrayResult.getQuestionImagePath();
        // The placeholder logo is shown while loading and also when the load fails; the decoded
        // resource is cached on disk, and the image fades in over 700 ms.
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .placeholder(R.drawable.ic_logoplaceholder)
                .error(R.drawable.ic_logoplaceholder)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        com.bumptech.glide.Glide.with(this)
                .load(stepDetailsArrayResult.getQuestionImagePath())
                .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(700))
                .apply(options)
                .into(productImage);
        antiCodeEditText.setTag(stepDetailsArrayResult.getAnswerList().get(0));
        // The label is one-based over the total step count; for example, stepPosition 1 of five
        // steps reads "CHK 2 of 5".
        AppUtils.setTextSafely((TextView) findViewById(R.id.step_position), "CHK " + (stepPosition + 1) + " of " + stepDetailsResponse.getStepDetailsResult().size());
    }


}
