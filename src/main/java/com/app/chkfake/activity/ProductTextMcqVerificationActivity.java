/*
 * Shows one text multiple-choice step of a product check, taking the step list from
 * ApplicationController and the step index and flow flags from the launching intent. setupViews
 * reads the extras and step data, sets up the media and buttons, then calls bindStepDetails.
 * bindStepDetails shows the question media (animated or still image through Glide, ".mp4" through
 * the VideoView), fills in the texts and builds one checkable row per answer. Tapping an answer
 * unchecks the others and calls submitAnswer, which records the choice on the step and in the
 * shared steps calculation. It then opens the next step, or, for a prime step answered with a
 * non-expected option, goes to navigateAfterVerification. The ready flag, cleared by submitAnswer
 * and reset in onResume, blocks repeat submissions, and pendingSteps is removed on exit and put
 * back when the exit dialog is cancelled.
 */
package com.app.chkfake.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Slide;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;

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
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.traceology.delarue.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Also serves as the click listener for the next, previous, play, pause and zoom views, and as a
 * video cache listener whose callback does nothing.
 */
public class ProductTextMcqVerificationActivity extends BaseActivity implements View.OnClickListener,
        com.danikula.videocache.CacheListener {
    private static final String TAG = ProductTextMcqVerificationActivity.class.getSimpleName();
    /**
     * Opened lazily by toggleFlash only to drive the torch, and released and set to null in
     * turnOffFlash, onPause and onStop, so a non-null value means a torch session is open.
     */
    private Camera camera;
    /**
     * Set in setupViews from the device's flash feature; when false, toggleFlash shows the
     * unsupported dialog and never opens the camera.
     */
    private boolean hasFlash;
    Camera.Parameters cameraParameters;
    /**
     * Offscreen preview target, because the torch is lit together with a running preview; created
     * once in turnOnFlash, reused by later sessions and released in onDestroy.
     */
    private SurfaceTexture mPreviewTexture;
    /**
     * Becomes true only after startPreview succeeds in turnOnFlash; it picks the toggle direction
     * and tells openZoomCamera whether the torch must be turned off first.
     */
    private boolean flashOn;
    private boolean zoomActive;
    Tracker tracker;
    ImageView productImage,loaderImage;
   /**
    * Media path of the current step, set in bindStepDetails. Whether it contains ".gif" or ".mp4"
    * picks the display route, and the ".mp4" check also gates video pause and restart in onPause
    * and onResume.
    */
   String questionImagePath;
   /**
    * Limits the error listener to a single retry through the cache proxy for the lifetime of this
    * activity.
    */
   private boolean videoFallbackTried;
    String productThumbnail;
    ProductDetailResult productDetails;
    StepDetailsResponse stepDetailsResponse;
    /**
     * Step entry at stepPosition read in setupViews; bindStepDetails, submitAnswer and the dialogs
     * fetch the same entry again from ApplicationController.
     */
    private StepDetailsResult currentStepDetails;
    VideoView videoView;
    ImageView progressBar;
    private LinearLayout mcqTableLayout,controlLayout;
    FirebaseAnalytics firebaseAnalytics;
    com.clevertap.android.sdk.CleverTapAPI clevertap;
    AppEventsLogger appEvents;
    private TextView headerText;
    private LocationTracker locationTracker;
    /**
     * The three flow flags come from intent extras and default to false. educationFlow decides
     * whether exit dialogs appear; skippedFlow and unverifiedFlow bypass the first-step exit
     * dialog and tie finishing to the pendingSteps count.
     */
    private boolean educationFlow;
    private boolean skippedFlow;
    private boolean unverifiedFlow;
    /**
     * Intent ints with default 0; zero hides the torch or magnifier button and any other value
     * shows it.
     */
    int showTorch,showMagnifier;
    private ImageView flashButton;
    private ImageView cameraButton;
    /**
     * Starts true and is cleared by submitAnswer, so further taps or Next presses do nothing until
     * onResume sets it again after returning to this screen.
     */
    private boolean ready = true;
    /**
     * Zero-based index into the step list, default 0; the on-screen counter shows it plus one.
     */
    private int stepPosition;
    /**
     * One view per answer, in list order; selectAnswer clears all of them before checking one, and
     * the Next handler scans them for the checked one.
     */
    ArrayList<CheckedTextView> answerViews = new ArrayList<>();
    /**
     * Shared calculation bean from ApplicationController; it may be null, so each use in this
     * class except submitAnswer checks for null first.
     */
    private StepsCalculationBean stepsCalculation;
    /**
     * Created in setupViews but started only for ".gif" questions in bindStepDetails, and stopped
     * in both Glide callbacks.
     */
    Trace gifLoadTrace;

    @Override
    public void onCacheAvailable(File file, String path, int event) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_product_verification_text_mcq;
    }

    /**
     * One-second slide used when this window exits; called only on Lollipop and later, where
     * window exit transitions are available.
     */
    private void setupExitTransition() {
        Slide slide = new Slide();
        slide.setDuration(1000);
        getWindow().setExitTransition(slide);
    }

    /**
     * Any exception in the body is printed and the rest of setup is skipped, so views wired after
     * the failing line get no listeners.
     */
    @Override
    public void setupViews() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setupExitTransition();
            }
            // The trace is only created here; it runs only if bindStepDetails finds a ".gif" path.
            gifLoadTrace = FirebasePerformance.getInstance().newTrace("gif_load");
            appEvents = AppEventsLogger.newLogger(this);
            clevertap = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(this);
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.setCurrentScreen(this, getResources().getString(R.string.analytics_product_text_mcq_title), getClass().getName());
            ApplicationController application = (ApplicationController) getApplication();
            tracker = application.getTracker(ApplicationController.TrackerType.APP_TRACKER);
            tracker.setScreenName(getResources().getString(R.string.analytics_product_text_mcq_title));
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
            stepsCalculation = ApplicationController.getInstance().getStepsCalculation();

            // With no extras the screen shows step 0, with all flows off and both the torch and
            // magnifier buttons hidden.
            stepPosition = getIntent().getIntExtra("extra_int_step_position_key", 0);
            educationFlow = getIntent().getBooleanExtra("is_education_flow", false);
            skippedFlow = getIntent().getBooleanExtra("is_skipped_flow", false);
            unverifiedFlow = getIntent().getBooleanExtra("is_unverified_flow", false);
            showTorch = getIntent().getIntExtra("extra_show_torch", 0);
            showMagnifier = getIntent().getIntExtra("extra_show_magnifier", 0);
            loaderImage = findViewById(R.id.product_img_loader);
            controlLayout = findViewById(R.id.control_layout);

            stepDetailsResponse = ApplicationController.getInstance().getStepDetails();
            // Without a stored step response the activity finishes and returns before any view is
            // wired.
            if (stepDetailsResponse != null) {
                productThumbnail = stepDetailsResponse.getProductDetails().getProductThumbnail();
                productDetails = stepDetailsResponse.getProductDetails();
                currentStepDetails = stepDetailsResponse.getStepDetailsResult().get(stepPosition);
            } else {
                finish();
                return;
            }
            videoView = findViewById(R.id.video_view);
            progressBar = findViewById(R.id.progress_bar);

            // For video steps the loader shows the step's thumbnail and the play and pause
            // controls are brought above the video. Otherwise the controls and zoom button are
            // hidden and the loader shows an animated raw resource.
            if (currentStepDetails.getQuestionImagePath().contains(".mp4")) {
                com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions()
                        .placeholder(R.drawable.ic_logoplaceholder);

                com.bumptech.glide.Glide.with(ProductTextMcqVerificationActivity.this).load(currentStepDetails.getQuestionThumbnailImagePath()).apply(requestOptions).into(loaderImage);
                controlLayout.setVisibility(View.VISIBLE);
                controlLayout.bringToFront();
            } else {
                controlLayout.setVisibility(View.GONE);
                findViewById(R.id.zoomBtn).setVisibility(View.GONE);

                // The Handler is created on the main thread in setupViews, so this load is queued
                // and runs after setupViews returns rather than inline.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions()
                                .placeholder(R.drawable.ic_logoplaceholder);
                        com.bumptech.glide.Glide.with(ProductTextMcqVerificationActivity.this).load(R.raw.loader1).
                                apply(requestOptions).into(loaderImage);
                    }
                });
            }
            headerText = findViewById(R.id.header_center_image);
            findViewById(R.id.image).setVisibility(View.GONE);
            headerText.setVisibility(View.VISIBLE);

            videoView.requestFocus();

            // On prepare the loader fades out and playback loops; buffering progress is received
            // but ignored.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    hideLoader();
                    mediaPlayer.setLooping(true);
                    mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                        public void onBufferingUpdate(MediaPlayer arg0, int percent) {

                        }
                    });

                }
            });
            // No built-in media controller, so playback is driven only by the custom play and
            // pause buttons.
            videoView.setMediaController(null);
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // On a playback error the player is pointed once at the path returned for
                    // questionImagePath and restarted. Returning true marks the error as handled,
                    // so the player does not go on to its completion callback.
                    if (videoFallbackTried) {
                        return true;
                    }
                    videoFallbackTried = true;
                    String path = ApplicationController.getInstance().getVideoCacheProxy().getProxyUrl(questionImagePath, true);
                    try {
                        videoView.setVideoPath(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    videoView.start();
                    return true;
                }
            });

            setLeftIconResource(R.drawable.ic_cancel_white);
            AppUtils utils = new AppUtils();
            setLeftIconResource(R.drawable.ic_cancel_white);
            findViewById(R.id.image_ver_next_tv).setOnClickListener(this);
            flashButton = findViewById(R.id.flashButton);
            cameraButton = findViewById(R.id.cameraButton);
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
            findViewById(R.id.image_ver_previous_tv).setOnClickListener(this);
            productImage = (ImageView) findViewById(R.id.product_detail_img);
            findViewById(R.id.playBtn).setOnClickListener(this);
            findViewById(R.id.pauseBtn).setOnClickListener(this);
            findViewById(R.id.zoomBtn).setOnClickListener(this);

            bindStepDetails();
            // Each touch flips the control bar between shown and hidden. Returning false leaves
            // the event unconsumed, so the VideoView still handles it.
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
            // Opens the large image view with questionImagePath, which bindStepDetails has already
            // set by the time a tap can arrive.
            productImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), LargeProductImageActivity.class);
                    intent.putExtra("largerImage", questionImagePath);
                    startActivity(intent);
                }
            });

            // Read once here; toggleFlash uses it to choose between the unsupported dialog and the
            // torch.
            hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            flashButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestFlashPermission();
                }
            });
            cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestCameraPermission();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The torch needs the CAMERA permission. Without it the request uses code 2, which
     * onRequestPermissionsResult routes back to toggleFlash on grant; with it the torch toggles at
     * once.
     */
    private void requestFlashPermission() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(ProductTextMcqVerificationActivity.this,
                android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(ProductTextMcqVerificationActivity.this,
                    new String[]{android.Manifest.permission.CAMERA},
                    2);
        } else {
            toggleFlash();
        }
    }

    /**
     * Every tap logs the flash event to all three analytics clients before anything else. Then: no
     * flash means the dialog, on means off (which also releases the camera), and off means open
     * the camera if needed and turn on. For example, tap one opens the camera, tap two turns off
     * and releases it, and tap three opens it again.
     */
    private void toggleFlash() {
        Bundle bundle = new Bundle();
        bundle.putString("item_name", getResources().getString(R.string.analytics_event_flash_used));
        firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_flash_used), bundle);
        clevertap.event.push(getResources().getString(R.string.analytics_event_flash_used));
        appEvents.logEvent(getResources().getString(R.string.analytics_event_flash_used));
        try {
            if (!hasFlash) {
                showFlashUnsupportedDialog();
            } else if (flashOn) {
                turnOffFlash();
            } else {
                if (camera == null) {
                    camera = Camera.open();
                    cameraParameters = camera.getParameters();
                }
                turnOnFlash();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs camera and cameraParameters from toggleFlash; sets torch mode and starts a preview on
     * the offscreen texture, and flashOn becomes true only if the preview starts.
     */
    public void turnOnFlash() {
        try {
            //cameraParameters (cameraParams) - initialised param of getParams()
            //camera - initialised Camera instance with open()
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParameters);
            // Created on first use and kept for later sessions; onDestroy releases it.
            if (mPreviewTexture == null) {
                mPreviewTexture = new SurfaceTexture(1);
            }

            try {
                camera.setPreviewTexture(mPreviewTexture);
                camera.startPreview();
                flashOn = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads fresh parameters, switches the flash off, then releases the camera, so each on and off
     * cycle reopens the camera.
     */
    public void turnOffFlash() {
        try {
            cameraParameters = camera.getParameters();
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(cameraParameters);
            flashOn = false;

            if (camera != null) {
                camera.release();
                camera = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sizes the media views to a 16:9 box, shows the question media by path type, fills the
     * counter, instruction, question and header texts, then builds the answer rows.
     */
    private void bindStepDetails() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // The height is 9/16 of the width less 16 px, in integer arithmetic; for example, a width
        // of 1080 gives 1064 * 9 / 16 = 598.
        int height = (width - 16) * 9 / 16;

        videoView.getLayoutParams().height = height;
        productImage.getLayoutParams().height = height;
        loaderImage.getLayoutParams().height = height;
        progressBar.getLayoutParams().height = height;

        StepDetailsResponse stepDetail = ApplicationController.getInstance().getStepDetails();
        StepDetailsResult details = stepDetail.getStepDetailsResult().get(stepPosition);
        questionImagePath = details.getQuestionImagePath();
        // ".gif" is tested before ".mp4", so a path containing both takes the image route. Both
        // Glide listeners return false, letting Glide set the image or error drawable on the view
        // as usual.
        if (questionImagePath.contains(".gif")) {
            gifLoadTrace.start();

            com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions()
                    .placeholder(R.drawable.ic_logoplaceholder).error(R.drawable.ic_logoplaceholder).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE);

            // The loader is hidden only when the image arrives; the trace is stopped whether the
            // load succeeds or fails.
            com.bumptech.glide.Glide.with(ProductTextMcqVerificationActivity.this).load(details.getQuestionImagePath()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    hideLoader();
                    gifLoadTrace.stop();
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                    gifLoadTrace.stop();
                    return false;
                }
            }).transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(700)).apply(requestOptions).into(productImage);
        } else if (questionImagePath.contains(".mp4")) {

            // The video URI is played directly here; the cache proxy is used only by the error
            // listener's retry. The controls stay hidden until the video is touched, and the
            // loader fades in onPrepared.
            productImage.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            Uri video = Uri.parse(questionImagePath);
            videoView.setVideoURI(video);
            videoView.start();
            controlLayout.setVisibility(View.GONE);
        } else {
            // Any path without ".gif" or ".mp4" is treated as a still image, and the loader is
            // hidden on success or on failure.
            com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions()
                    .placeholder(R.drawable.ic_logoplaceholder).error(R.drawable.ic_logoplaceholder).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE);

            com.bumptech.glide.Glide.with(ProductTextMcqVerificationActivity.this).load(details.getQuestionImagePath()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    hideLoader();
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                    hideLoader();
                    return false;
                }
            }).transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(700)).apply(requestOptions).into(productImage);

        }

        findViewById(R.id.current_step_position).setVisibility(View.VISIBLE);
        findViewById(R.id.total_steps).setVisibility(View.VISIBLE);
        // For example, stepPosition 2 in a list of 5 steps shows "3" and "/5".
        AppUtils.setTextSafely((TextView) findViewById(R.id.current_step_position), "" + (stepPosition + 1));
        AppUtils.setTextSafely((TextView) findViewById(R.id.total_steps), "/" + stepDetail.getStepDetailsResult().size());
        AppUtils.setTextSafely((TextView) findViewById(R.id.instruction_textview), details.getInstructionText());
        AppUtils.setTextSafely((TextView) findViewById(R.id.product_ver_image_question_tv), details.getQuestionText());

        // A null or empty display name falls back to the generic verification title.
        if (details.getDisplayName() != null && details.getDisplayName().length() > 0) {
            headerText.setText(details.getDisplayName());
        } else {
            headerText.setText(R.string.verification_title);

        }
        // A null or empty answer list leaves the table empty, so Next can only open the report
        // options dialog.
        mcqTableLayout = findViewById(R.id.verification_mcq_table_layout);
        ArrayList<StepAnswerList> answerLists = details.getAnswerList();
        if (answerLists != null && answerLists.size() > 0) {

            for (int i = 0; i < answerLists.size(); i++) {
                // Each answer gets its own row; the answer bean is stored as the view's tag, and
                // submitAnswer reads it back.
                View mcqRow = LayoutInflater.from(this).inflate(R.layout.layout_text_mcq_row, null);
                final CheckedTextView optionView = (CheckedTextView) mcqRow.findViewById(R.id.option_one_tv);
                optionView.setTag(answerLists.get(i));
                optionView.setText(answerLists.get(i).getAnswerText());

                optionView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/josefin-sans/JosefinSans-SemiBold.ttf"));
                answerViews.add(optionView);

                // If the step already holds a recorded answer, the option whose id matches it is
                // pre-checked, so a revisited step shows the earlier choice.
                if (details.getQuestionsArrayResult() != null && details.getQuestionsArrayResult().getAnswerId() == answerLists.get(i).getAnswerId()) {
                    optionView.setChecked(true);
                }
                // Tapping an option submits it at once; Next is not needed after a tap.
                optionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectAnswer(answerViews, optionView);
                    }
                });
                mcqTableLayout.addView(mcqRow);

            }
        }
        // Copies the country id from preferences into the shared bean on every bind.
        if (stepsCalculation != null) {
            stepsCalculation.setCountryId(AppUtils.getPreferenceString(ProductTextMcqVerificationActivity.this, "prefs_region_country_id"));
        }
    }

    /**
     * Keeps a single selection by clearing every option before checking the chosen one. A repeat
     * tap still reaches submitAnswer, where the ready flag ignores it.
     */
    private void selectAnswer(ArrayList<CheckedTextView> optionsViews, CheckedTextView selectedView) {
        for (int i = 0; i < optionsViews.size(); i++) {
            optionsViews.get(i).setChecked(false);
        }
        selectedView.setChecked(true);
        submitAnswer(selectedView);
    }

    /**
     * Toolbar navigation shows the exit dialog only in the education flow and otherwise does
     * nothing.
     */
    @Override
    protected void handleNavigationClick() {
        if (educationFlow) {
            showExitDialog();
        }
    }

    /**
     * On the first step of a normal flow, back shows the exit dialog even outside the education
     * flow; the previous button on the same step shows it only in the education flow.
     */
    @Override
    public void onBackPressed() {
        if (stepPosition == 0 && !skippedFlow && !unverifiedFlow) {
            showExitDialog();
        } else {
            exitStepFlow();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_ver_next_tv:
                // Takes the first checked option and submits it again; if none is checked, the
                // report options dialog lets the user skip the step.
                CheckedTextView selectedView = null;
                for (CheckedTextView checkedView : answerViews) {
                    if (checkedView.isChecked()) {
                        selectedView = checkedView;
                        break;
                    }
                }
                if (selectedView != null) {
                    if (selectedView.isChecked()) {
                        submitAnswer(selectedView);

                    } else {
                        ReportOptionsDialog reportOptionsDialog = new ReportOptionsDialog();
                        reportOptionsDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheet);
                        reportOptionsDialog.setOnOptionSelectedListener(new ReportOptionsDialog.OnOptionSelectedListener() {
                            @Override
                            public void onOptionSelected(int index) {
                                StepDetailsResult details = ApplicationController.getInstance().getStepDetails().getStepDetailsResult().get(stepPosition);
                                details.setSkipped(true);
                                AppUtils.markStepSkipped(index, stepPosition);
                                AppUtils.navigateToStep(ProductTextMcqVerificationActivity.this, stepPosition + 1, educationFlow, skippedFlow, unverifiedFlow);
                            }
                        });
                        reportOptionsDialog.show(getFragmentManager(), ReportOptionsDialog.class.getSimpleName());
                    }
                } else {

                    // The chosen report option marks the step skipped, records the option index
                    // for this position, and opens the next step with the same flow flags.
                    ReportOptionsDialog reportOptionsDialog = new ReportOptionsDialog();
                    reportOptionsDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheet);
                    reportOptionsDialog.setOnOptionSelectedListener(new ReportOptionsDialog.OnOptionSelectedListener() {
                        @Override
                        public void onOptionSelected(int index) {
                            StepDetailsResult details = ApplicationController.getInstance().getStepDetails().getStepDetailsResult().get(stepPosition);
                            details.setSkipped(true);
                            AppUtils.markStepSkipped(index, stepPosition);
                            AppUtils.navigateToStep(ProductTextMcqVerificationActivity.this, stepPosition + 1, educationFlow, skippedFlow, unverifiedFlow);
                        }
                    });
                    reportOptionsDialog.show(getFragmentManager(), ReportOptionsDialog.class.getSimpleName());
                }
                break;

            case R.id.image_ver_previous_tv:
                // Same condition as onBackPressed, but on a normal first step only the education
                // flow gets the exit dialog; otherwise the button does nothing.
                if (stepPosition == 0 && !unverifiedFlow && !skippedFlow) {
                    if (educationFlow) {
                        showExitDialog();
                    }
                } else {
                    exitStepFlow();
                }
                break;

            // Pause and play swap visibility, so only the button for the opposite action is shown.
            case R.id.pauseBtn:
                videoView.pause();
                findViewById(R.id.pauseBtn).setVisibility(View.GONE);
                findViewById(R.id.playBtn).setVisibility(View.VISIBLE);
                break;
            case R.id.playBtn:
                videoView.start();
                findViewById(R.id.pauseBtn).setVisibility(View.VISIBLE);
                findViewById(R.id.playBtn).setVisibility(View.GONE);
                break;

            // Opens the full-screen player with the current media path.
            case R.id.zoomBtn:
                Intent intent = new Intent(getApplicationContext(), FullscreenVideoActivity.class);
                intent.putExtra("imageUri", questionImagePath);
                startActivity(intent);

                break;
        }
    }

    private void exitStepFlow() {
        // Example: a skipped flow with one pending step left and no education flow shows nothing
        // and keeps the screen, yet the removal below still drops that step.
        if ((ApplicationController.getInstance().pendingSteps.size() <= 1) && (unverifiedFlow || skippedFlow)) {
            if (educationFlow) {
                showExitDialog();
            }
        } else {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        // Dialog.show() returns at once, so this removal runs even while the exit dialog is still
        // open. Cancelling that dialog in a skipped or unverified flow puts the entry back. The
        // size check above reads pendingSteps before this removal.
        ApplicationController.getInstance().pendingSteps.remove(ApplicationController.getInstance().getStepDetails().getStepDetailsResult().get(stepPosition).getId());
    }

    /**
     * Builds a result from the tapped answer's id, weight and text, stores it on the step and in
     * the shared answer map under stepPosition, and updates the incorrect and skipped flags. The
     * answer weight must parse as an integer.
     */
    private void submitAnswer(CheckedTextView view) {
        if (!ready) {
            return;
        }
        StepDetailsResult stepDetails = ApplicationController.getInstance().getStepDetails().getStepDetailsResult().get(stepPosition);
        StepQuestionsArrayResult questionsArrayResult = new StepQuestionsArrayResult();
        StepAnswerList answerList = (StepAnswerList) view.getTag();
        questionsArrayResult.setAnswerId(answerList.getAnswerId());
        questionsArrayResult.setAnswerWeight(answerList.getAnswerWeight());
        questionsArrayResult.setAnswer_text(answerList.getAnswerText());
        stepDetails.setQuestionsArrayResult(questionsArrayResult);
        ApplicationController.getInstance().getStepsCalculation().getAnswerList().put(stepPosition, AppUtils.toQuestionArray(stepDetails));
        // The step is flagged incorrect unless AppUtils reports this weight above all the step's
        // answer weights.
        stepDetails.setIncorrectlyAnswered(!AppUtils.isAboveAllAnswerWeights(stepDetails, Integer.parseInt(answerList.getAnswerWeight())));
        stepDetails.setSkipped(false);
        // Cleared before navigating, so further taps on this screen are ignored until it is
        // resumed again.
        ready = false;
        // A prime step answered with a non-expected option ends the check early: its reference
        // message and scenario, when present, are saved for this position before the results.
        if (stepDetails.getIsPrime() == 1 && answerList.getIsExpected() != 1) {
            if (stepDetails.getReferenceMsg() != null) {
                AppUtils.setStepReferenceMessage(stepDetails.getReferenceMsg(), stepPosition);
            }
            if (stepDetails.getScenario() != null) {
                AppUtils.setStepScenario(stepDetails.getScenario(), stepPosition);
            }
            navigateAfterVerification();
        } else {
            // Any saved reference message or scenario for this position is cleared, so changing to
            // an expected answer drops what an earlier wrong answer left behind.
            if (AppUtils.getStepReferenceMessage(stepPosition) != null && AppUtils.getStepReferenceMessage(stepPosition).length() > 0) {
                AppUtils.setStepReferenceMessage(null, stepPosition);
            }
            if (AppUtils.getStepScenario(stepPosition) != null && AppUtils.getStepScenario(stepPosition).length() > 0) {
                AppUtils.setStepScenario(null, stepPosition);
            }
            AppUtils.navigateToStep(ProductTextMcqVerificationActivity.this, stepPosition + 1, educationFlow, skippedFlow, unverifiedFlow);
        }
    }

    /**
     * Leaves the step flow, either back to home when nothing has been counted yet or on to the
     * results screen, logging an exit event to the analytics clients either way.
     */
    private void navigateAfterVerification() {
        int correctSteps = AppUtils.countCorrectSteps();
        int wrongSteps = AppUtils.countIncorrectSteps();
        Log.v("count verification ::", "" + AppUtils.countCorrectSteps());
        Log.v("count wrong ::", "" + AppUtils.countIncorrectSteps());

        // The bitwise OR is zero only when both counts are zero, so this branch needs the first
        // step, no counted steps and a normal flow; the session and dynamic infos are then
        // cleared.
        if (stepPosition == 0 && (correctSteps | wrongSteps) == 0 && !skippedFlow && !unverifiedFlow) {
            AppUtils.clearSession();
            ApplicationController.getInstance().getDynamicInfos().clear();
            Bundle bundle = new Bundle();
            bundle.putString("item_name", getResources().getString(R.string.analytics_event_exit_first_chk));
            if (stepsCalculation != null) {
                bundle.putString("product_id", stepsCalculation.getProductId());
            }
            firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_exit_first_chk), bundle);


            HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
            if (stepsCalculation != null) {
                prodViewedAction.put("product_id", stepsCalculation.getProductId());
            }
            clevertap.event.push(getResources().getString(R.string.analytics_event_exit_first_chk), prodViewedAction);
            appEvents.logEvent(getResources().getString(R.string.analytics_event_exit_first_chk), bundle);
            Intent homeActivityIntent = new Intent(getApplicationContext(), HomeActivity.class);
            // These flags clear the task, so home becomes the only activity left and the step
            // screens cannot be reached with back.
            homeActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            homeActivityIntent.putExtra("extra_string_data", true);
            startActivity(homeActivityIntent);
            overridePendingTransition(R.anim.animate_none, R.anim.bottom_sheet_hide);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("item_name", getResources().getString(R.string.analytics_event_exit_education_flow));
            bundle.putInt(getString(R.string.event_parameter_step_number), (stepPosition + 1));
            if (stepsCalculation != null) {
                bundle.putString("product_id", stepsCalculation.getProductId());
            }
            firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_exit_education_flow), bundle);

            HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
            prodViewedAction.put(getString(R.string.event_parameter_step_number), (stepPosition + 1));
            if (stepsCalculation != null) {
                prodViewedAction.put("product_id", stepsCalculation.getProductId());
            }
            clevertap.event.push(getResources().getString(R.string.analytics_event_exit_education_flow), prodViewedAction);
            appEvents.logEvent(getResources().getString(R.string.analytics_event_exit_education_flow), bundle);
            // The results screen gets the education flag, the thumbnail and the product id; this
            // activity finishes only in skipped or unverified flows and otherwise stays under the
            // results.
            Intent intent = new Intent(getApplicationContext(), EducationalResultScreen.class);
            intent.putExtra("isEducationalFlow", educationFlow);
            intent.putExtra("imageurl", productThumbnail);
            intent.putExtra("product_id", productDetails.getProductId());
            startActivity(intent);
            overridePendingTransition(R.anim.slide_to_bottom, R.anim.fade_out);
            if ((skippedFlow || unverifiedFlow)) {
                finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Releases the offscreen texture kept across torch sessions.
        ApplicationController.getInstance().getVideoCacheProxy().unregisterCacheListener(this);
        if (mPreviewTexture != null) {
            mPreviewTexture.release();
            mPreviewTexture = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Only video playback is paused on pause, and onResume restarts it under the same ".mp4"
        // check.
        if (questionImagePath != null && questionImagePath.contains(".mp4")) {
            videoView.pause();
        }
        // The tracker started in onResume is stopped here, so location is tracked only while the
        // screen is in front.
        if (locationTracker != null) {
            locationTracker.stopUsingGps();
        }
        try {
            // Releasing the camera also resets flashOn, so the next torch tap opens a new session.
            if (camera != null) {
                camera.release();
                camera = null;
                flashOn = false;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 1 comes from requestCameraPermission and code 2 from requestFlashPermission; a
        // denied or empty result does nothing.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openZoomCamera();
                }
                return;
            }
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toggleFlash();
                }
                return;
            }

        }
    }

    private void hideLoader() {
        // Zero-delay post on a Handler made on the calling thread, so the fade starts on a later
        // pass of that thread's loop. The loader fades over one second, drops by its own height at
        // once, and is then set to GONE.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loaderImage.animate()
                        .alpha(0f)
                        .setDuration(1000)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                loaderImage.animate()
                                        .translationY(loaderImage.getHeight())
                                        .setDuration(0L)
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);

                                                loaderImage.setVisibility(View.GONE);
                                            }
                                        });

                                super.onAnimationEnd(animation);
                            }
                        });
            }
        }, 0);


    }

    /**
     * The magnifier also needs CAMERA; it uses request code 1, which onRequestPermissionsResult
     * routes to openZoomCamera.
     */
    public void requestCameraPermission() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(ProductTextMcqVerificationActivity.this,
                android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(ProductTextMcqVerificationActivity.this,
                    new String[]{android.Manifest.permission.CAMERA},
                    1);
        } else {
            openZoomCamera();
        }

    }

    private void openZoomCamera() {
        Bundle bundle = new Bundle();
        bundle.putString("item_name", getResources().getString(R.string.analytics_event_magnifier_used));
        firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_magnifier_used), bundle);
        clevertap.event.push(getResources().getString(R.string.analytics_event_magnifier_used));
        appEvents.logEvent(getResources().getString(R.string.analytics_event_magnifier_used));
        try {
            zoomActive = false;
            Intent i = new Intent(ProductTextMcqVerificationActivity.this, ZoomCamera.class);
            // A lit torch is turned off, which also releases the camera, before the zoom screen
            // starts; the extra tells that screen the torch was switched off first.
            if (flashOn) {
                turnOffFlash();
                i.putExtra("flashOffFirst", true);

            }
            startActivity(i);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        ready = true;
        try {
            if (questionImagePath != null && questionImagePath.contains(".mp4")) {
                videoView.start();
            }
            // A new tracker is started on each resume and stopped in onPause.
            locationTracker = AppUtils.startLocationTracker(this, true);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the camera again if it was opened after onPause; otherwise it is already null
        // and nothing happens.
        if (camera != null) {
            camera.release();
            camera = null;
            flashOn = false;
        }


    }

    /**
     * OK runs navigateAfterVerification and closes the dialog; in skipped or unverified flows,
     * closing it by Cancel, back or a touch outside puts the current step back into pendingSteps.
     */
    public void showExitDialog() {

        final Dialog dialog = new Dialog(ProductTextMcqVerificationActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.educational_exit_dialog);
        TextView llOkBtn = dialog.findViewById(R.id.dialogTextViewOK);
        TextView llCancelBtn = dialog.findViewById(R.id.dialogTextViewCancel);

        llOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateAfterVerification();
                dialog.dismiss();
            }
        });
        llCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (skippedFlow || unverifiedFlow) {
                    StepDetailsResult stepDetails = ApplicationController.getInstance().getStepDetails().getStepDetailsResult().get(stepPosition);
                    // Re-adds the current step to pendingSteps, reversing the removal at the end of
                    // exitStepFlow, so the step still counts as pending.
                    ApplicationController.getInstance().pendingSteps.put(stepDetails.getId(), stepDetails.getQuestionType());
                }
            }
        });
        // dismiss() from the Cancel button does not fire the cancel listener, so back-key and
        // outside-touch cancels need this separate restore.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (skippedFlow || unverifiedFlow) {
                    StepDetailsResult stepDetails = ApplicationController.getInstance().getStepDetails().getStepDetailsResult().get(stepPosition);
                    ApplicationController.getInstance().pendingSteps.put(stepDetails.getId(), stepDetails.getQuestionType());
                }

            }
        });
        dialog.show();

    }

    /**
     * Shown when the device has no flash; its OK button only closes the dialog.
     */
    public void showFlashUnsupportedDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(ProductTextMcqVerificationActivity.this).create();
        alertDialog.setTitle(R.string.flash_support_error);
        alertDialog.setMessage(getString(R.string.flash_support_error_msg));
        alertDialog.setButton(getString(R.string.ok_caps), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();

    }
}
