/*
 * Runs one verification step that asks a multiple-choice question with image answers. It fills the
 * question image, the instruction and a table of answer images from the step details held by
 * ApplicationController. Tapping an answer records it on the step and in the steps-calculation
 * answer map, then moves to the next step. Pressing Next with no answer opens a report-options
 * sheet that marks the step skipped instead. The flash and magnifier buttons ask for the camera
 * permission first and continue in onRequestPermissionsResult. Back, previous, exit and toolbar
 * navigation follow shared rules based on the step position and the education, skipped and
 * unverified flow flags.
 */
package com.app.chkfake.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.beans.productdetailbean.ProductDetailResult;
import com.app.chkfake.beans.stepdetailsbean.StepAnswerList;
import com.app.chkfake.beans.stepdetailsbean.StepDetailsResponse;
import com.app.chkfake.beans.stepdetailsbean.StepDetailsResult;
import com.app.chkfake.beans.stepdetailsbean.StepQuestionsArrayResult;
import com.app.chkfake.beans.stepdetailsbean.StepsCalculationBean;
import com.app.chkfake.fragments.ReportOptionsDialog;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.LocationTracker;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.traceology.delarue.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements OnClickListener so that the next and previous text views, which setupViews registers,
 * are handled in onClick by view id.
 */
public class ProductImageMcqVerificationActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ProductImageMcqVerificationActivity.class.getSimpleName();
    private LinearLayout parentLayout;
    private LocationTracker locationTracker;
    /**
     * Zero-based index into the step details result list, read from the intent extra with a
     * default of 0; the user sees position + 1, so 0 is shown as "CHK 1 of N".
     */
    private int stepPosition;
    /**
     * The three flow flags come from intent extras that default to false; together with
     * stepPosition they decide whether back and previous finish the screen or offer the exit
     * dialog.
     */
    private boolean educationFlow;
    private boolean skippedFlow;
    private boolean unverifiedFlow;
    private View parentView;
    /**
     * A value of 0 hides the matching button in setupViews; any other value shows it.
     */
    private int showTorch;
    private int showMagnifier;
    private StepsCalculationBean stepsCalculation;
    private ImageView flashButton;
    private ImageView cameraButton;
    private ImageView productImage;
    TextView exitTextView;
    ProductDetailResult productDetails;
    StepDetailsResponse stepResponse;
    StepDetailsResponse cachedStepResponse;
    String productThumbnail;
    private boolean hasFlash;
    String largeImagePath;
    /**
     * Becomes true only after turnOnFlash finishes without an exception; turnOffFlash and onPause
     * set it back to false.
     */
    private boolean torchOn;
    Camera.Parameters cameraParameters;
    private Camera camera;
    /**
     * Preview target for the torch, created the first time it is needed and released together with
     * the camera.
     */
    private SurfaceTexture dummyTexture;
    /**
     * Holds one tick per answer, in answer-list order; the tag of each tick is its StepAnswerList,
     * and a tap leaves at most one tick visible.
     */
    ArrayList<ImageView> answerTicks = new ArrayList<>();
    private TableLayout mcqTable;
    FirebaseAnalytics firebaseAnalytics;
    com.clevertap.android.sdk.CleverTapAPI clevertapApi;
    AppEventsLogger facebookLogger;
    Tracker gaTracker;
    private boolean magnifierPending = false;
    /**
     * Ensures that submitAnswer records and navigates only once per resume; the first submission
     * clears it and onResume sets it again, so a second quick tap is ignored.
     */
    private boolean answersEnabled = true;

    /**
     * Reads the step at stepPosition from the global step details, so both must exist and the
     * index must be in range; setupViews calls this inside its try block.
     */
    private void loadStepContent() {
        StepDetailsResponse stepDetailsResponse = ApplicationController.getInstance().getStepDetails();
        StepDetailsResult stepsData = stepDetailsResponse.getStepDetailsResult().get(stepPosition);
        // Kept so that a tap on productImage can open the same image full size in
        // LargeProductImageActivity.
        largeImagePath = stepsData.getQuestionImagePath();
        // The placeholder is shown while the image loads and again if loading fails; RESOURCE disk
        // caching stores the decoded, transformed image rather than the source data.
        com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions()
                .placeholder(R.drawable.ic_logoplaceholder)
                .error(R.drawable.ic_logoplaceholder)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        com.bumptech.glide.Glide.with(ProductImageMcqVerificationActivity.this)
                .load(stepsData.getQuestionImagePath())
                .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(700))
                .apply(requestOptions)
                .into(productImage);
        // For example, stepPosition 2 in a list of 5 steps shows "CHK 3 of 5".
        AppUtils.setTextSafely((TextView) findViewById(R.id.step_position), "CHK " + (stepPosition + 1) + " of " + stepDetailsResponse.getStepDetailsResult().size());
        AppUtils.setTextSafely((TextView) findViewById(R.id.instruction_textview), stepsData.getInstructionText());
        AppUtils.setTextSafely((TextView) findViewById(R.id.product_ver_image_question_tv), stepsData.getQuestionText());

        mcqTable = findViewById(R.id.verification_mcq_table_layout);
        ArrayList<StepAnswerList> answerList = stepsData.getAnswerList();
        // A null or empty answer list leaves the table and answerTicks empty, so Next can only
        // open the report dialog.
        if (answerList != null && answerList.size() > 0) {
            // Two answers per table row
            for (int i = 0; i < answerList.size(); i += 2) {
                TableRow row = new TableRow(this);
                View rowView = LayoutInflater.from(this).inflate(R.layout.layout_mcq_row, null);
                ImageView tickView = rowView.findViewById(R.id.image_one_img_tick);
                // Storing the answer as the tag lets submitAnswer read the answer data back from
                // whichever tick was chosen.
                tickView.setTag(answerList.get(i));
                answerTicks.add(tickView);
                ImageView imgView = rowView.findViewById(R.id.image_one_img);
                TextView counterTv = rowView.findViewById(R.id.mcq_counter_tv);
                // The label is the one-based position of the answer in the list.
                counterTv.setText("" + (i + 1));
                // A tap on the answer image, not on the tick itself, selects the answer.
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleAnswerTick(answerTicks, tickView);
                    }
                });
                com.bumptech.glide.request.RequestOptions mcqImageOptions = new com.bumptech.glide.request.RequestOptions()
                        .placeholder(R.drawable.ic_imageplaceholder)
                        .error(R.drawable.ic_imageplaceholder)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                com.bumptech.glide.Glide.with(this)
                        .load(answerList.get(i).getImagePath())
                        .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(700))
                        .apply(mcqImageOptions)
                        .into(imgView);
                row.addView(rowView);
                // A second cell is added only when a partner answer exists; its label is i + 2.
                if (i + 1 < answerList.size()) {
                    View rowViewTwo = LayoutInflater.from(this).inflate(R.layout.layout_mcq_row, null);
                    ImageView tickViewTwo = rowViewTwo.findViewById(R.id.image_one_img_tick);
                    tickViewTwo.setTag(answerList.get(i + 1));
                    answerTicks.add(tickViewTwo);
                    ImageView imgViewTwo = rowViewTwo.findViewById(R.id.image_one_img);
                    TextView counterTvTwo = rowViewTwo.findViewById(R.id.mcq_counter_tv);
                    counterTvTwo.setText("" + (i + 2));
                    imgViewTwo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            toggleAnswerTick(answerTicks, tickViewTwo);
                        }
                    });
                    com.bumptech.glide.request.RequestOptions mcqImageOptionsTwo = new com.bumptech.glide.request.RequestOptions()
                            .placeholder(R.drawable.ic_imageplaceholder)
                            .error(R.drawable.ic_imageplaceholder)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                    com.bumptech.glide.Glide.with(this)
                            .load(answerList.get(i + 1).getImagePath())
                            .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(700))
                            .apply(mcqImageOptionsTwo)
                            .into(imgViewTwo);
                    row.addView(rowViewTwo);
                }
                mcqTable.addView(row);
            }
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_product_verification_image_mcq;
    }

    /**
     * Turns the flash mode off, then releases the camera and the preview texture, so the next
     * flash tap reopens the camera in handleFlashClick. Both callers reach this only when torchOn
     * is true.
     */
    public void turnOffFlash() {
        cameraParameters = camera.getParameters();
        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(cameraParameters);
        torchOn = false;
        if (camera != null) {
            camera.release();
            camera = null;
        }
        if (dummyTexture != null) {
            dummyTexture.release();
            dummyTexture = null;
        }
    }

    /**
     * Needs the camera and cameraParameters that handleFlashClick prepares. If any step throws,
     * the stack trace is printed and torchOn stays false, so the next tap tries again.
     */
    public void turnOnFlash() {
        try {
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParameters);
            // A preview target is required to keep the torch lit
            if (dummyTexture == null) {
                // Created once and reused until turnOffFlash or onPause releases it.
                dummyTexture = new SurfaceTexture(1);
            }
            camera.setPreviewTexture(dummyTexture);
            camera.startPreview();
            torchOn = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setupViews() {
        try {
            facebookLogger = AppEventsLogger.newLogger(this);
            clevertapApi = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(this);
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.setCurrentScreen(this, getResources().getString(R.string.analytics_product_image_mcq_title), this.getClass().getName());
            ApplicationController application = (ApplicationController) getApplication();
            gaTracker = application.getTracker(ApplicationController.TrackerType.APP_TRACKER);
            gaTracker.setScreenName(getResources().getString(R.string.analytics_product_image_mcq_title));
            gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            exitTextView = findViewById(R.id.exit_verification_text);
            TextView headerUniqueText = findViewById(R.id.header_center_image);
            findViewById(R.id.image).setVisibility(View.GONE);
            headerUniqueText.setVisibility(View.VISIBLE);
            headerUniqueText.setText(R.string.verification_title);
            // Each missing extra falls back to its default: position 0, all flow flags false, and
            // the torch and magnifier buttons hidden.
            this.stepPosition = getIntent().getIntExtra("extra_int_step_position_key", 0);
            this.educationFlow = getIntent().getBooleanExtra("is_education_flow", false);
            this.skippedFlow = getIntent().getBooleanExtra("is_skipped_flow", false);
            this.unverifiedFlow = getIntent().getBooleanExtra("is_unverified_flow", false);
            this.showTorch = getIntent().getIntExtra("extra_show_torch", 0);
            this.showMagnifier = getIntent().getIntExtra("extra_show_magnifier", 0);
            stepResponse = ApplicationController.getInstance().getStepDetails();
            // With no step details there is nothing to show, so the screen closes before any view
            // uses them.
            if (stepResponse == null) {
                finish();
                return;
            }
            this.productDetails = stepResponse.getProductDetails();
            this.parentLayout = findViewById(R.id.product_verification_parent);
            this.productImage = findViewById(R.id.product_detail_img);
            this.stepsCalculation = ApplicationController.getInstance().getStepsCalculation();
            cachedStepResponse = ApplicationController.getInstance().getStepDetails();
            productThumbnail = cachedStepResponse.getProductDetails().getProductThumbnail();
            AppUtils appUtils = new AppUtils();
            // Top padding equal to the status bar height makes the content start below the status
            // bar.
            int statusBarHeight = appUtils.getStatusBarHeight(this);
            parentLayout.setPadding(0, statusBarHeight, 0, 0);

            // setOnClickListener below marks the view clickable again, which undoes
            // setClickable(false); the disabled state is what keeps clicks from reaching onClick.
            if (stepPosition == 0) {
                View previous = findViewById(R.id.image_ver_previous_tv);
                previous.setEnabled(false);
                previous.setClickable(false);
            }

            setLeftIconResource(R.drawable.ic_cancel_white);
            findViewById(R.id.image_ver_next_tv).setOnClickListener(this);
            findViewById(R.id.image_ver_previous_tv).setOnClickListener(this);

            parentView = findViewById(R.id.product_verification_parent);
            flashButton = findViewById(R.id.flashButton);
            cameraButton = findViewById(R.id.cameraButton);
            if (this.showTorch == 0) {
                flashButton.setVisibility(View.GONE);
            } else {
                flashButton.setVisibility(View.VISIBLE);
            }
            if (this.showMagnifier == 0) {
                cameraButton.setVisibility(View.GONE);
            } else {
                cameraButton.setVisibility(View.VISIBLE);
            }
            exitTextView.setVisibility(View.VISIBLE);
            exitTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Outside the education flow, a tap on the exit text does nothing.
                    if (educationFlow) {
                        showExitDialog();
                    }
                }
            });
            // Must run after productImage is found, because it loads the question image into that
            // view.
            loadStepContent();

            productImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent largeImageIntent = new Intent(getApplicationContext(), LargeProductImageActivity.class);
                    largeImageIntent.putExtra("largerImage", largeImagePath);
                    startActivity(largeImageIntent);
                }
            });
            // Records whether the device reports a camera flash; handleFlashClick uses this to
            // choose between the torch and the not-supported dialog.
            this.hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            flashButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both camera buttons go through the permission request, which either
                    // continues at once or waits for onRequestPermissionsResult.
                    requestFlashCameraPermission();
                }
            });
            cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestMagnifierCameraPermission();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void handleNavigationClick() {
        if (educationFlow) {
            showExitDialog();
        }
    }


    @Override
    public void onBackPressed() {
        if (stepPosition == 0 && !skippedFlow && !unverifiedFlow) {
            showExitDialog();
        } else {
            exitCurrentStep();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_ver_next_tv: {
                // The first visible tick is taken as the chosen answer; if no answer has been
                // tapped, or there are no answers, the report sheet opens instead.
                ImageView selectedTick = null;
                for (ImageView tick : answerTicks) {
                    if (tick.getVisibility() == View.VISIBLE) {
                        selectedTick = tick;
                        break;
                    }
                }
                if (selectedTick != null && selectedTick.getVisibility() == View.VISIBLE) {
                    submitAnswer(selectedTick);
                } else {
                    // The option value the user picks is passed to AppUtils.markStepSkipped; the
                    // step is flagged skipped in the global details and the flow moves on to the
                    // next step, and this path does not check answersEnabled.
                    ReportOptionsDialog reportOptionsDialog = new ReportOptionsDialog();
                    reportOptionsDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheet);
                    reportOptionsDialog.setOnOptionSelectedListener(new ReportOptionsDialog.OnOptionSelectedListener() {
                        @Override
                        public void onOptionSelected(int value) {
                            StepDetailsResponse stepDetailsResponse = ApplicationController.getInstance().getStepDetails();
                            StepDetailsResult stepsData = stepDetailsResponse.getStepDetailsResult().get(stepPosition);
                            stepsData.setSkipped(true);
                            AppUtils.markStepSkipped(value, stepPosition);
                            AppUtils.navigateToStep(ProductImageMcqVerificationActivity.this, stepPosition + 1, educationFlow, skippedFlow, unverifiedFlow);
                        }
                    });
                    reportOptionsDialog.show(getFragmentManager(), ReportOptionsDialog.class.getSimpleName());
                }
                break;
            }
            case R.id.image_ver_previous_tv:
                // Follows the same rule as onBackPressed, except that on the first normal step the
                // exit dialog appears only in the education flow.
                if (stepPosition == 0 && !unverifiedFlow && !skippedFlow) {
                    if (educationFlow) {
                        showExitDialog();
                    }
                } else {
                    exitCurrentStep();
                }
                break;
        }
    }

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
                torchOn = false;
            }
            if (dummyTexture != null) {
                dummyTexture.release();
                dummyTexture = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Every tick is hidden first, so tickView is always GONE when checked and the else branch
     * shows it; the answer is then submitted at once, so one tap both marks the answer and
     * advances.
     */
    private void toggleAnswerTick(ArrayList<ImageView> ticks, ImageView tickView) {
        for (int i = 0; i < ticks.size(); i++) {
            ticks.get(i).setVisibility(View.GONE);
        }
        if (tickView.getVisibility() == View.VISIBLE) {
            tickView.setVisibility(View.GONE);
        } else {
            tickView.setVisibility(View.VISIBLE);
        }
        submitAnswer(tickView);
    }

    /**
     * Copies the chosen answer into a new StepQuestionsArrayResult stored on the current step,
     * flags the step correct or incorrect and not skipped, saves it in the answer map, then opens
     * the next step.
     */
    private void submitAnswer(ImageView selectedTick) {
        if (!answersEnabled) {
            return;
        }
        StepDetailsResponse stepDetailsResponse = ApplicationController.getInstance().getStepDetails();
        StepDetailsResult stepsData = stepDetailsResponse.getStepDetailsResult().get(stepPosition);
        StepQuestionsArrayResult questionAnswer = new StepQuestionsArrayResult();
        StepAnswerList answer = (StepAnswerList) selectedTick.getTag();
        questionAnswer.setAnswerId(answer.getAnswerId());
        questionAnswer.setAnswerWeight(answer.getAnswerWeight());
        questionAnswer.setAnswer_text(answer.getAnswerText());
        questionAnswer.setImage_path(answer.getImagePath());
        // Clears any skipped-reason id that an earlier skip of this step may have left.
        questionAnswer.setAnswerSkippedId("");
        stepsData.setQuestionsArrayResult(questionAnswer);
        // The answer counts as incorrect when AppUtils.isAboveAllAnswerWeights returns false for
        // its weight; a weight that is not numeric makes parseInt throw after the answer is stored
        // but before the flags and map are updated.
        boolean isIncorrect = !AppUtils.isAboveAllAnswerWeights(stepsData, Integer.parseInt(answer.getAnswerWeight()));
        stepsData.setIncorrectlyAnswered(isIncorrect);
        stepsData.setSkipped(false);
        // The map is keyed by stepPosition, so answering the same step again replaces the earlier
        // entry.
        ApplicationController.getInstance().getStepsCalculation().getAnswerList().put(stepPosition, AppUtils.toQuestionArray(stepsData));
        // Cleared before navigating so that a repeated tap while the next screen opens does
        // nothing.
        answersEnabled = false;
        AppUtils.navigateToStep(this, stepPosition + 1, educationFlow, skippedFlow, unverifiedFlow);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openMagnifier();
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleFlashClick();
                }
                break;
            }
        }
        return;
    }

    /**
     * Logs the magnifier event to Firebase, CleverTap and Facebook, then opens ZoomCamera; if the
     * torch is on, it is turned off first and the camera released, and the flashOffFirst extra is
     * set to true.
     */
    private void openMagnifier() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.analytics_event_magnifier_used));
        firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_magnifier_used), bundle);
        clevertapApi.event.push(getResources().getString(R.string.analytics_event_magnifier_used));
        facebookLogger.logEvent(getResources().getString(R.string.analytics_event_magnifier_used));

        try {
            magnifierPending = false;
            Intent magnifierIntent = new Intent(this, ZoomCamera.class);
            if (torchOn) {
                turnOffFlash();
                magnifierIntent.putExtra("flashOffFirst", true);
            }
            startActivity(magnifierIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        answersEnabled = true;
        this.locationTracker = AppUtils.startLocationTracker(this, true);
    }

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
     * Finishes the screen when more than one step is pending or when the flow is neither
     * unverified nor skipped; otherwise the screen stays, and only the education flow offers the
     * exit dialog.
     */
    private void exitCurrentStep() {
        // For example, with unverifiedFlow true and one pending step, the condition fails and the
        // method returns without removing anything.
        if (ApplicationController.getInstance().pendingSteps.size() > 1 || !(unverifiedFlow || skippedFlow)) {
            finish();
        } else {
            if (educationFlow) {
                showExitDialog();
            }
            return;
        }
        // This step's id is removed from pendingSteps only when the screen finishes above.
        ApplicationController.getInstance().pendingSteps.remove(ApplicationController.getInstance().getStepDetails().getStepDetailsResult().get(stepPosition).getId());
    }

    /**
     * A plain dialog without a title. Yes leaves the verification, and what happens depends on
     * whether this is the first step; No only closes the dialog. Neither button finishes this
     * activity directly.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.educational_exit_dialog);
        TextView dialogYesButton = dialog.findViewById(R.id.dialogTextViewOK);
        TextView dialogNoButton = dialog.findViewById(R.id.dialogTextViewCancel);
        dialogYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // On the first step, the session and dynamic infos are cleared and the exit-first
                // event is logged with the product id before going home.
                if (stepPosition == 0) {

                    AppUtils.clearSession();
                    ApplicationController.getInstance().getDynamicInfos().clear();

                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.analytics_event_exit_first_chk));
                    bundle.putString("product_id", stepsCalculation.getProductId());
                    firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_exit_first_chk), bundle);

                    HashMap<String, Object> clevertapEventParams = new HashMap<String, Object>();
                    clevertapEventParams.put("product_id", stepsCalculation.getProductId());
                    clevertapApi.event.push(getResources().getString(R.string.analytics_event_exit_first_chk), clevertapEventParams);
                    facebookLogger.logEvent(getResources().getString(R.string.analytics_event_exit_first_chk), bundle);

                    intent = new Intent(getApplicationContext(), HomeActivity.class);
                    // NEW_TASK combined with CLEAR_TASK starts HomeActivity as the only activity
                    // in a new task, removing this screen and every earlier step screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.analytics_event_exit_education_flow));
                    // The step number is logged one-based, so stepPosition 3 is logged as 4.
                    bundle.putInt(getString(R.string.event_parameter_step_number), stepPosition + 1);
                    bundle.putString("product_id", stepsCalculation.getProductId());
                    firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_exit_education_flow), bundle);

                    HashMap<String, Object> clevertapEventParams = new HashMap<String, Object>();
                    clevertapEventParams.put(getString(R.string.event_parameter_step_number), stepPosition + 1);
                    clevertapEventParams.put("product_id", stepsCalculation.getProductId());
                    clevertapApi.event.push(getResources().getString(R.string.analytics_event_exit_education_flow), clevertapEventParams);
                    facebookLogger.logEvent(getResources().getString(R.string.analytics_event_exit_education_flow), bundle);
                    intent = new Intent(getApplicationContext(), EducationalResultScreen.class);
                    intent.putExtra("isEducationalFlow", educationFlow);
                    intent.putExtra("imageurl", productThumbnail);
                }
                startActivity(intent);

                dialog.dismiss();
            }
        });
        dialogNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Logs the flash event, then uses hasFlash and torchOn to choose among the not-supported
     * dialog, turning the torch off, and opening the camera to turn it on.
     */
    private void handleFlashClick() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.analytics_event_flash_used));
        firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_flash_used), bundle);
        clevertapApi.event.push(getResources().getString(R.string.analytics_event_flash_used));
        facebookLogger.logEvent(getResources().getString(R.string.analytics_event_flash_used));
        try {
            if (!hasFlash) {
                showFlashNotSupportedDialog();
            } else {
                if (torchOn) {
                    turnOffFlash();
                } else {
                    if (camera == null) {
                        // The camera opens only when none is held; Camera.open throws a
                        // RuntimeException when the camera is busy, and the catch below prints it.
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

    public void showFlashNotSupportedDialog() {
        // The OK button's empty listener only closes the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.flash_support_error);
        alertDialog.setMessage(getString(R.string.flash_support_error_msg));
        alertDialog.setButton(getString(R.string.ok_caps), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * Checks the camera permission; if it is granted, the flash toggles at once, and otherwise it
     * is requested with code 2 and handled in onRequestPermissionsResult.
     */
    private void requestFlashCameraPermission() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
        } else {
            handleFlashClick();
        }
    }

    /**
     * Works like requestFlashCameraPermission but uses request code 1 and continues with
     * openMagnifier.
     */
    public void requestMagnifierCameraPermission() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            openMagnifier();
        }
    }
}
