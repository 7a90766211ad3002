/*
 * Runs one verification step: it shows the step's question as an image or a looping video, then
 * captures or picks a photo, uploads it to blob storage and asks the server whether the code in it
 * is genuine. setupViews reads the step list from the ApplicationController singleton and requests
 * an upload token. The three token fields (uploadSas, containerName, fileName) must all be
 * non-empty before a capture or gallery pick can start. A capture then moves through
 * onPictureTaken, cropping, saveBitmapToFile, uploadImage and uploadToAzure on a background task,
 * checkCodeOnServer, and finally createScanCallback. That callback either saves the answer and
 * moves to the next step, or marks every step incorrect and leaves the flow. A separate torch path
 * drives the legacy Camera API while the question is still on screen.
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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.snackbar.Snackbar;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.CloudBlobClient;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.beans.cyphemeuploadtokenbean.CyphemeUploadTokenResponse;
import com.app.chkfake.beans.productdetailbean.ProductDetailResult;
import com.app.chkfake.beans.searchbyscanbean.CommonScanResponse;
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
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.Size;
import com.otaliastudios.cameraview.CameraUtils;
import com.otaliastudios.cameraview.Flash;
import com.traceology.delarue.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that the capture, gallery, flash, close, previous and next
 * controls all share one switch in onClick.
 */
public class ProductTypeCyphemeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Takes its value from ProductScanActivity's simple name, not this class's. It is passed as
     * the request tag with each network call sent from this screen.
     */
    private static final String TAG = ProductScanActivity.class.getSimpleName();
    private boolean autoPlay = true;
    private LinearLayout controlLayout;
    private ImageView flashButton;
    private ImageView cameraButton;
    private VideoView videoView;
    private ImageView playButton;
    private ImageView pauseButton;
    private ImageView zoomButton;
    private LinearLayout questionLayout;
    private RelativeLayout captureLayout;
    private CameraView cameraView;
    /**
     * Legacy camera handle, opened only to drive the torch. It is released in turnOffTorch,
     * onPause and onStop, and stays separate from the cameraView preview used for capture.
     */
    private Camera camera;
    /**
     * Off-screen preview target that turnOnTorch needs. It is released together with the camera.
     */
    private SurfaceTexture surfaceTexture;
    private ImageView loaderImage;
    private ImageView flashIcon;
    private ImageView closeIcon;
    private TextView actionText;

    /**
     * Filled by enableFlash when it opens the camera, then read by turnOnTorch. turnOffTorch
     * fetches it fresh.
     */
    Camera.Parameters cameraParams;
    /**
     * True only after turnOnTorch succeeds. enableFlash reads it to decide whether a press turns
     * the torch on or off.
     */
    private boolean torchOn;
    boolean hasFlash;

    private LocationTracker locationTracker;

    Tracker tracker;
    ImageView barcodeImage, productImgLoader;
    ProductDetailResult productDetail;
    StepDetailsResult currentStep;
    private StepsCalculationBean stepsCalculation;
    StepDetailsResponse stepDetailsResponse;
    /**
     * stepPosition is a zero-based index into the shared step list. A value of 0 for showTorch or
     * showMagnifier hides the matching button.
     */
    private int stepPosition, showTorch, showMagnifier;

    /**
     * Set from the current step in loadQuestion. A ".mp4" substring switches the screen to video
     * mode, and the same path goes to the full-screen image and video screens.
     */
    String questionImagePath;
    /**
     * Limits the video error handler to a single retry through the cache proxy.
     */
    private boolean videoFallbackTried;
    FirebaseAnalytics firebaseAnalytics;
    com.clevertap.android.sdk.CleverTapAPI clevertapInstance;
    AppEventsLogger facebookLogger;
    /**
     * productId is filled in loadQuestion and sent with the scan check. A non-empty skipReason
     * makes the next button do nothing.
     */
    private String productId = "", skipReason = "";
    private boolean isEducationalFlow, isSkippedFlow, isUnverifiedFlow;
    private TextView headerTitle;
    /**
     * Set to 1 when the server verifies the code and 2 otherwise. saveAnswer reads it to mark the
     * step correct or incorrect.
     */
    private int verifiedState;
    private String productThumbnail;
    Uri imageUri;

    /**
     * The upload SAS, container and blob name arrive together in the token response and are
     * cleared together by showUploadTokenError. All three must be non-empty before capture or
     * gallery actions go ahead.
     */
    private String uploadSas = null;
    private String containerName = null;
    private String fileName = null;
    private String scannedCode = null;

    /**
     * Records which action started the storage permission check: 1 for camera capture, 2 for
     * gallery. checkStoragePermission dispatches on it again after permission is granted, and 0
     * dispatches nothing.
     */
    private int pendingAction = 0;
    /**
     * Capture flash state for cameraView, 0 off and 1 on. It is independent of the torch state in
     * torchOn.
     */
    private int flashMode = 0;
    /**
     * Set when a capture starts and cleared in onPictureTaken and onResume. While it is set,
     * further captures and flash toggles are ignored.
     */
    private boolean isCapturing;
    private Size pictureSize;
    private View parentView;
    private View nextButton;

    /**
     * Written on the upload's background thread and read in onPostExecute. checkCodeOnServer runs
     * only when it is still false.
     */
    private boolean uploadFailed = false;

    /**
     * Holds the last picture bytes only weakly, so the garbage collector may clear them at any
     * time.
     */
    private static WeakReference<byte[]> cachedPictureData;

    @Override
    public int getLayoutId() {
        return R.layout.activity_product_type_cypheme;
    }

    /**
     * Confirmation dialog for leaving the flow. OK logs an exit event to Firebase, CleverTap and
     * the Facebook logger, then opens the next screen. Cancel only dismisses the dialog.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.educational_exit_dialog);
        TextView dialogTextViewOK = (TextView) dialog.findViewById(R.id.dialogTextViewOK);
        TextView dialogTextViewCancel = (TextView) dialog.findViewById(R.id.dialogTextViewCancel);

        dialogTextViewOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // On the first step the session is cleared and the user returns home. On any later
                // step the user goes to the educational result screen.
                if (stepPosition == 0) {
                    AppUtils.clearSession();
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.analytics_event_exit_first_chk));
                    bundle.putString("product_id", stepsCalculation.getProductId());
                    firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_exit_first_chk), bundle);
                    HashMap<String, Object> props = new HashMap<>();
                    props.put("product_id", stepsCalculation.getProductId());
                    clevertapInstance.event.push(getResources().getString(R.string.analytics_event_exit_first_chk), props);
                    facebookLogger.logEvent(getResources().getString(R.string.analytics_event_exit_first_chk), bundle);
                    intent = new Intent(getApplicationContext(), HomeActivity.class);
                    // CLEAR_TASK together with NEW_TASK empties the back stack, so HomeActivity
                    // becomes the only activity and back cannot return into the flow.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.analytics_event_exit_education_flow));
                    // The step number is reported one-based: index 2 is logged as step 3.
                    bundle.putInt(getString(R.string.event_parameter_step_number), stepPosition + 1);
                    bundle.putString("product_id", stepsCalculation.getProductId());
                    firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_exit_education_flow), bundle);
                    HashMap<String, Object> props = new HashMap<>();
                    props.put(getString(R.string.event_parameter_step_number), stepPosition + 1);
                    props.put("product_id", stepsCalculation.getProductId());
                    clevertapInstance.event.push(getResources().getString(R.string.analytics_event_exit_education_flow), props);
                    facebookLogger.logEvent(getResources().getString(R.string.analytics_event_exit_education_flow), bundle);
                    intent = new Intent(getApplicationContext(), EducationalResultScreen.class);
                    intent.putExtra("isEducationalFlow", isEducationalFlow);
                    intent.putExtra("imageurl", productThumbnail);
                }
                // Both branches assign intent, so it is never null here.
                startActivity(intent);
                dialog.dismiss();
            }
        });

        dialogTextViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Tells the user the device has no flash. The OK button only closes the dialog.
     */
    public void showFlashSupportError() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.flash_support_error);
        alertDialog.setMessage(getString(R.string.flash_support_error_msg));
        alertDialog.setCancelable(true);
        alertDialog.setButton(getString(R.string.ok_caps), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    @Override
    public void setupViews() {

        // Analytics setup sits in its own try block, so a failure there is printed and the rest of
        // the screen still sets up.
        try {
            facebookLogger = AppEventsLogger.newLogger(this);
            clevertapInstance = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(this);
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.setCurrentScreen(this, getResources().getString(R.string.analytics_cypheme_question_title), this.getClass().getName());
            // Analytics.
            tracker = ((ApplicationController) getApplication()).getTracker(ApplicationController.TrackerType.APP_TRACKER);
            tracker.setScreenName(getResources().getString(R.string.analytics_cypheme_question_title));
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        flashButton = (ImageView) findViewById(R.id.flashButton);
        cameraButton = (ImageView) findViewById(R.id.cameraButton);
        barcodeImage = (ImageView) findViewById(R.id.barcode_image);
        headerTitle = (TextView) findViewById(R.id.header_center_image);
        parentView = findViewById(R.id.parent_view);
        nextButton = findViewById(R.id.next_tv);
        productImgLoader = (ImageView) findViewById(R.id.product_img_loader);
        controlLayout = (LinearLayout) findViewById(R.id.control_layout);
        videoView = (VideoView) findViewById(R.id.video_view);
        playButton = (ImageView) findViewById(R.id.playBtn);
        pauseButton = (ImageView) findViewById(R.id.pauseBtn);
        zoomButton = (ImageView) findViewById(R.id.zoomBtn);
        questionLayout = (LinearLayout) findViewById(R.id.cypheme_question_layout);
        captureLayout = (RelativeLayout) findViewById(R.id.cypheme_capture_layout);
        actionText = (TextView) findViewById(R.id.action_tv);
        loaderImage = (ImageView) findViewById(R.id.loader_img);
        flashIcon = (ImageView) findViewById(R.id.flash_iv);
        closeIcon = (ImageView) findViewById(R.id.close_iv);
        cameraView = (CameraView) findViewById(R.id.camera);
        // Lets the camera view follow this activity's lifecycle instead of being started and
        // stopped by hand.
        cameraView.setLifecycleOwner(this);

        flashIcon.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        // The initial icon matches flashMode 0 (flash off).
        flashIcon.setImageResource(R.drawable.ic_video_flashoff_bpri);

        // Every extra has a default: step 0, all flow flags false, torch and magnifier hidden.
        stepPosition = getIntent().getIntExtra("extra_int_step_position_key", 0);
        isEducationalFlow = getIntent().getBooleanExtra("is_education_flow", false);
        isSkippedFlow = getIntent().getBooleanExtra("is_skipped_flow", false);
        isUnverifiedFlow = getIntent().getBooleanExtra("is_unverified_flow", false);
        showTorch = getIntent().getIntExtra("extra_show_torch", 0);
        showMagnifier = getIntent().getIntExtra("extra_show_magnifier", 0);

        // Both objects live in the application singleton and are shared with the other step
        // screens, so changes made here are seen by those screens.
        stepsCalculation = ApplicationController.getInstance().getStepsCalculation();
        stepDetailsResponse = ApplicationController.getInstance().getStepDetails();

        if (stepDetailsResponse != null) {
            productThumbnail = stepDetailsResponse.getProductDetails().getProductThumbnail();
            productDetail = stepDetailsResponse.getProductDetails();
            // Everything below, including the .mp4 check, needs stepDetailsResponse. If it is
            // null, the screen closes. stepPosition must also be a valid index into the step
            // list.
            currentStep = stepDetailsResponse.getStepDetailsResult().get(stepPosition);
        } else {
            finish();
            return;
        }
        findViewById(R.id.image).setVisibility(View.GONE);
        headerTitle.setVisibility(View.VISIBLE);
        setLeftIconResource(R.drawable.ic_cancel_white);

        // The torch and magnifier buttons appear only when the launching screen passed a non-zero
        // flag.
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
        new AppUtils();
        // On the first step there is no previous question, so the previous control is disabled.
        if (stepPosition == 0) {
            findViewById(R.id.previous_tv).setEnabled(false);
            findViewById(R.id.previous_tv).setClickable(false);
        }

        findViewById(R.id.capture_icon_img).setOnClickListener(this);
        findViewById(R.id.cypheme_capture_btn).setOnClickListener(this);
        nextButton.setOnClickListener(this);
        findViewById(R.id.previous_tv).setOnClickListener(this);

        // In video mode productImgLoader shows the video's thumbnail until the player is prepared.
        // In image mode it shows an animated loader instead.
        if (currentStep.getQuestionImagePath().contains(".mp4")) {
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.ic_logoplaceholder);
            com.bumptech.glide.Glide.with(this).load(currentStep.getQuestionThumbnailImagePath()).apply(options).into(productImgLoader);
            controlLayout.setVisibility(View.VISIBLE);
            controlLayout.bringToFront();
        } else {
            controlLayout.setVisibility(View.GONE);
            findViewById(R.id.zoomBtn).setVisibility(View.GONE);
            // Posted so the loader image is loaded after setupViews returns rather than in the
            // middle of view setup.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.ic_logoplaceholder);
                    com.bumptech.glide.Glide.with(ProductTypeCyphemeActivity.this).load(R.raw.loader1).apply(options).into(productImgLoader);
                }
            });
        }
        // Has to run after currentStep is assigned, because it reads the question path and texts
        // from it.
        loadQuestion();
        // Read by enableFlash, which shows an error dialog instead of opening the camera when the
        // device reports no flash.
        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        // The torch needs camera permission first, and checkCameraPermission calls enableFlash
        // once permission is held or granted.
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkCameraPermission();
            }
        });
        barcodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent larIntent = new Intent(getApplicationContext(), LargeProductImageActivity.class);
                larIntent.putExtra("largerImage", questionImagePath);
                startActivity(larIntent);
            }
        });

        /*For Video play*/
        videoView.requestFocus();
        // Once the video is ready, the thumbnail loader fades out and playback loops.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mediaPlayer) {
                hideLoaderWithFade();
                mediaPlayer.setLooping(true);
                // The buffering listener is deliberately empty.
                mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    }
                });
            }
        });
        videoView.setMediaController(null);
        // Retries playback once from the URL returned by the video cache proxy. Returning true marks
        // the error as handled.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                // After one retry, further errors are swallowed, so the player shows no error
                // dialog.
                if (videoFallbackTried) {
                    return true;
                }
                videoFallbackTried = true;
                // The retry plays the same question path through the application's video cache
                // proxy.
                String videoUrl = ApplicationController.getInstance().getVideoCacheProxy().getProxyUrl(questionImagePath, true);
                try {
                    videoView.setVideoURI(Uri.parse(videoUrl));
                    videoView.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        // Each touch shows or hides the play controls. Returning false lets the video view handle
        // the touch as well.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (controlLayout.getVisibility() == View.VISIBLE) {
                    controlLayout.setVisibility(View.GONE);
                } else {
                    controlLayout.setVisibility(View.VISIBLE);
                }

                return false;
            }
        });
        // Play and pause swap visibility, so only the action that applies is shown.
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

        // Opens the same video path in a full-screen player.
        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), FullscreenVideoActivity.class);
                intent.putExtra("imageUri", questionImagePath);
                startActivity(intent);
            }
        });
        // The token request starts as the screen opens, so the three upload fields are usually set
        // before the user taps capture.
        fetchUploadToken();
    }

    @Override
    protected void handleNavigationClick() {
        if (isEducationalFlow) {
            showExitDialog();
        }
    }

    /**
     * Uses request code 1. onRequestPermissionsResult shows the preview once permission is
     * granted.
     */
    public void checkCameraPermissionAndShow() {
        int cameraPermissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    1);
        } else {
            showPreview();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                    String imagePath = getPathFromUri(imageUri);
                    uploadImage(imagePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 2000) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {

                    Uri capturedFileUri = data.getData();

                    Bitmap galleryImage = null;
                    try {
                        galleryImage = MediaStore.Images.Media.getBitmap(this.getContentResolver(), capturedFileUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A new bitmap of the same size and config holds only default pixels. A picked
                    // image equal to it counts as blank and is rejected.
                    Bitmap blankBitmap = null;
                    if (galleryImage != null) {
                        blankBitmap = Bitmap.createBitmap(galleryImage.getWidth(), galleryImage.getHeight(), galleryImage.getConfig());
                    }

                    // Uploads only when the image decoded and is not blank. Example: if decoding
                    // failed, galleryImage is null, the inner expression is true, comparing it
                    // with false gives false, and the toast is shown.
                    if ((galleryImage == null || blankBitmap != null && galleryImage.sameAs(blankBitmap)) == false) {
                        // The picked image is re-encoded as a JPEG in the local folder, so the
                        // upload always reads a local file path.
                        String imagePath = saveBitmapToFile(galleryImage);
                        uploadImage(imagePath);
                    } else {
                        Toast.makeText(this, "Something is wrong with the selected image", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Returns the "_data" column of the first row for the URI. getColumnIndexOrThrow throws when
     * the provider has no such column.
     */
    private String getPathFromUri(Uri uri) {
        Cursor cursor = managedQuery(uri, new String[]{"_data"}, null, null, null);
        int columnIndex = cursor.getColumnIndexOrThrow("_data");
        cursor.moveToFirst();
        return cursor.getString(columnIndex);
    }

    @Override
    public void onBackPressed() {
        if (stepPosition == 0 && !isSkippedFlow && !isUnverifiedFlow) {
            if (isEducationalFlow) {
                showExitDialog();
            } else {
                // Both flow flags are false on this path, so handleBackOrExit always finishes
                // here.
                handleBackOrExit();
            }
        }
    }

    /**
     * Stays on this screen only when at most one question was visited in a skipped or unverified
     * flow; otherwise it finishes. The current step is removed from the visited list only when it
     * finishes.
     */
    private void handleBackOrExit() {
        // Example: in a skipped flow with three visited steps the screen finishes. With one
        // visited step it stays, showing the exit dialog only in the educational flow.
        if (ApplicationController.getInstance().pendingSteps.size() <= 1 && (isUnverifiedFlow || isSkippedFlow)) {
            if (isEducationalFlow) {
                showExitDialog();
            }
            return;
        } else {
            finish();
        }
        ApplicationController.getInstance().pendingSteps.remove(currentStep.getId());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.capture_icon_img:

                // pendingAction is set before the token check, so checkStoragePermission knows
                // what to resume after the permission dialog.
                pendingAction = 1;
                // Without all three token fields the upload cannot be addressed, so the user is
                // offered a retry of the token request instead.
                if (uploadSas != null && uploadSas.length() > 0
                        && containerName != null && containerName.length() > 0
                        && fileName != null && fileName.length() > 0) {
                    checkStoragePermission();
                } else {
                    snackbar = SnackbarHelper.make(parentView, "The upload token is not yet received or is invalid. Please try again")
                            .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                            .setActionText(getString(R.string.retry))
                            .setActionListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    fetchUploadToken();
                                }
                            }).show();
                }
                break;

            case R.id.upload_from_gallery:
                // Works like capture, except it leads to the gallery picker through pendingAction
                // 2.
                pendingAction = 2;
                if (uploadSas != null && uploadSas.length() > 0
                        && containerName != null && containerName.length() > 0
                        && fileName != null && fileName.length() > 0) {
                    checkStoragePermission();
                } else {
                    snackbar = SnackbarHelper.make(parentView, "The upload token is not yet received or is invalid. Please try again")
                            .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                            .setActionText(getString(R.string.retry))
                            .setActionListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    fetchUploadToken();
                                }
                            }).show();
                }
                break;

            case R.id.cypheme_capture_btn:
                // The photo is uploaded straight after capture, so capture is refused while
                // offline.
                if (AppUtils.isNetworkConnected(this)) {
                    captureImage();
                } else {
                    snackbar = SnackbarHelper.make(parentView, getString(R.string.no_internet_connection)).show();
                }
                break;

            case R.id.flash_iv:
                // The flash cannot change while a picture is being taken.
                if (!isCapturing) {
                    toggleFlash();
                }
                break;
            case R.id.close_iv:
                showExitDialog();
                break;

            case R.id.previous_tv:
                // On the first step of a normal flow, previous can only offer to exit. Otherwise
                // it goes through handleBackOrExit.
                if (stepPosition == 0 && (!isUnverifiedFlow && !isSkippedFlow)) {
                    if (isEducationalFlow) {
                        showExitDialog();
                    }
                } else {
                    handleBackOrExit();
                }
                break;

            case R.id.next_tv:
                // Next opens the skip-reason sheet. Picking a reason marks the step skipped,
                // records the reason for this position and opens step stepPosition + 1.
                if (skipReason != null && !skipReason.isEmpty()) {
                    return;
                }
                final ReportOptionsDialog dialog = new ReportOptionsDialog();
                dialog.setStyle(0, R.style.BottomSheet);
                dialog.setOnOptionSelectedListener(new ReportOptionsDialog.OnOptionSelectedListener() {
                    @Override
                    public void onOptionSelected(int answerId) {
                        currentStep.setSkipped(true);
                        AppUtils.markStepSkipped(answerId, stepPosition);
                        AppUtils.navigateToStep(ProductTypeCyphemeActivity.this, stepPosition + 1, isEducationalFlow, isSkippedFlow, isUnverifiedFlow);
                    }
                });
                dialog.show(getFragmentManager(), ReportOptionsDialog.class.getSimpleName());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deleteCacheFolder();
        cameraView.setFlash(Flash.OFF);
    }

    /**
     * Replaces the question with the camera capture layout, registers the picture callback and
     * hides the header.
     */
    private void showPreview() {
        if (videoView.getVisibility() == View.VISIBLE) {
            videoView.setVisibility(View.GONE);
        }
        captureLayout.setVisibility(View.VISIBLE);
        questionLayout.setVisibility(View.GONE);
        setupCameraCallback();
        findViewById(R.id.header).setVisibility(View.GONE);

        flashIcon.setVisibility(View.VISIBLE);
    }

    private void captureImage() {
        //Make sure camera is not already in the middle of a capture
        if (!isCapturing) {
            isCapturing = true;
            //Note: data will be received into onPictureTaken below.
            pictureSize = cameraView.getPictureSize();
            cameraView.capturePicture();
        }
    }

    private void setupCameraCallback() {
        // Forwards the captured JPEG bytes to the activity's own onPictureTaken.
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(byte[] jpeg) {
                super.onPictureTaken(jpeg);
                ProductTypeCyphemeActivity.this.onPictureTaken(jpeg);
            }
        });
        // The zoom value is on the camera view's 0 to 1 scale, so 0.05 is a slight zoom.
        cameraView.setZoom(0.05f);
    }

    private void stopCamera() {
        cameraView.stop();
    }

    private void onPictureTaken(byte[] jpeg) {
        // Clears the capture guard first, so even an empty result lets the user capture again.
        isCapturing = false;

        if (pictureSize == null) pictureSize = cameraView.getPictureSize();
        setPictureData(jpeg);
        // The bytes are taken from the local reference, so they stay reachable while they are
        // processed. If none arrived, nothing is processed and the activity closes.
        byte[] jpgByte = jpeg;
        if (jpgByte == null) {
            finish();
            return;
        }

        // Decodes the JPEG scaled to fit within 3000 by 3000 pixels, then stops the camera, shows
        // the uploading loader, crops and uploads.
        CameraUtils.decodeBitmap(jpgByte, 3000, 3000, new CameraUtils.BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {

                stopCamera();
                findViewById(R.id.cypheme_capture_btn).setVisibility(View.GONE);
                findViewById(R.id.instruction_tv).setVisibility(View.GONE);
                loaderImage.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(ProductTypeCyphemeActivity.this).load(R.raw.cypheme_loader).into(loaderImage);
                actionText.setVisibility(View.VISIBLE);
                actionText.setText("Uploading...");

                // Crop a centred region, shifted up by 7% of the height
                double cropWidth = bitmap.getWidth() / 1.87;
                double cropHeight = bitmap.getHeight() / 3.2;

                int cropStartX = (int) Math.round((bitmap.getWidth() - cropWidth) / 2);
                int cropStartY = (int) Math.round((bitmap.getHeight() - cropHeight) / 2 - (bitmap.getHeight() * 0.07));

                bitmap = Bitmap.createBitmap(bitmap, cropStartX, cropStartY, (int) Math.round(cropWidth), (int) Math.round(cropHeight));
                String imagePath = saveBitmapToFile(bitmap);
                uploadImage(imagePath);
            }
        });
        // Cleared for the next capture. The size is recorded again in captureImage or
        // onPictureTaken.
        pictureSize = null;
    }

    /**
     * A null argument clears the cache. Otherwise the bytes are held only weakly.
     */
    public static void setPictureData(byte[] data) {
        cachedPictureData = data != null ? new WeakReference<>(data) : null;
    }

    /**
     * Removes the same folder that saveBitmapToFile writes into.
     */
    private void deleteCacheFolder() {
        String path = Environment.getExternalStorageDirectory().toString();
        String scaleFolderPath = path + "/chkfake/cypheme/";
        File file = new File(scaleFolderPath);

        AppUtils.deleteRecursive(file);
    }

    /**
     * Uses request code 2, so the permission result turns the torch on.
     */
    private void checkCameraPermission() {
        int cameraPermissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    2);
        } else {
            enableFlash();
        }
    }


    /**
     * Uses request code 103. When permission is granted, onRequestPermissionsResult calls this
     * again, and the else branch then resumes the action in pendingAction.
     */
    private void checkStoragePermission() {
        int storagePermissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (storagePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    103);
        } else {
            if (pendingAction == 1) {
                checkCameraPermissionAndShow();
            } else if (pendingAction == 2) {
                pickImageFromGallery();
            }

        }
    }

    /**
     * The chooser result comes back to onActivityResult with request code 2000.
     */
    private void pickImageFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 2000);
    }

    /**
     * Writes the bitmap at JPEG quality 100 to a file named after the current time in whole
     * seconds. Two saves in the same second share a name, and the older file is deleted first.
     * Returns null when writing fails.
     */
    private String saveBitmapToFile(Bitmap imageToSave) {

        String path = Environment.getExternalStorageDirectory().toString();
        String scaleFolderPath = path + "/chkfake/cypheme/";
        File file = new File(scaleFolderPath);

        if (!file.exists()) {
            file.mkdirs();
        }
        String timestamp;
        timestamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();

        file = new File(scaleFolderPath, timestamp + ".jpg");

        if (file.exists()) {
            file.delete();
        }

        int originalWidth = imageToSave.getWidth();
        int originalHeight = imageToSave.getHeight();

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            imageToSave.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file.getAbsolutePath();
    }

    private void checkCodeOnServer() {

        if (AppUtils.isNetworkConnected(this)) {
            actionText.setText("Validating...");
            try {
                JSONObject paramsNew = new JSONObject();
                String country_id = AppUtils.getPreferenceString(this, "prefs_region_country_id");
                paramsNew.put("product_id", productId);
                // The code sent is fileName, the same blob name uploadToAzure wrote the picture
                // to.
                paramsNew.put("code", fileName);
                paramsNew.put("verification_id", stepsCalculation.getVerificationResultId());
                paramsNew.put("question_id", currentStep.getId());

                new ApiService<CommonScanResponse>().sendRequest(CommonScanResponse.class, Request.Method.POST,
                        null, paramsNew, createScanCallback(), createApiCallback(), TAG,
                        "/wsapi/products/check/code?user_id="
                                + AppUtils.getPreferenceString(ProductTypeCyphemeActivity.this, "user_id")
                                + "&token=" + AppUtils.getPreferenceString(ProductTypeCyphemeActivity.this, "token")
                                + "&country_id=" + country_id);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Offline, an indefinite snackbar offers a retry that runs the whole check again.
            snackbar = SnackbarHelper.make(parentView, getString(R.string.no_internet_connection)).setActionTextColor(getResources().getColor(R.color.app_color_primary)).setActionText(getString(R.string.retry))
                    .setDuration(Snackbar.LENGTH_INDEFINITE)
                    .setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkCodeOnServer();
                        }
                    }).show();
        }
    }

    private Response.Listener<CommonScanResponse> createScanCallback() {
        // A null response or a success value other than 200 only shows a message, leaving the
        // screen in its uploading state.
        return new Response.Listener<CommonScanResponse>() {
            @Override
            public void onResponse(CommonScanResponse response) {
                if (response == null) {
                    snackbar = SnackbarHelper.make(parentView, getString(R.string.invalid_request)).show();
                    return;
                }

                if (response.getSuccess() != HttpURLConnection.HTTP_OK) {
                    snackbar = SnackbarHelper.make(parentView, getString(R.string.something_went_wrong)).show();
                    return;
                }

                if (response.getScannedCode() != null && response.getScannedCode().length() > 0) {
                    scannedCode = response.getScannedCode();
                }

                // A verified code clears this step's reference message and scenario. An unverified
                // one stores whichever the server sent.
                if (response.getIsVerified() == 1) {
                    verifiedState = 1;

                    AppUtils.setVerificationResult(verifiedState);
                    AppUtils.setStepReferenceMessage(null, stepPosition);
                    AppUtils.setStepScenario(null, stepPosition);
                } else {
                    verifiedState = 2;

                    AppUtils.setVerificationResult(verifiedState);
                    if (response.getReferenceMsg() != null) {
                        AppUtils.setStepReferenceMessage(response.getReferenceMsg(), stepPosition);
                    }
                    if (response.getScenario() != null) {
                        AppUtils.setStepScenario(response.getScenario(), stepPosition);
                    }
                }

                // A non-prime step, or any verified code, saves the answer and moves on. Only an
                // unverified code on a prime step (isPrime 1, isVerified 0) marks every step
                // incorrect and leaves the flow.
                if (currentStep.getIsPrime() != 1 || response.getIsVerified() == 1) {
                    saveAnswer();
                } else {
                    markAllStepsUnverified();
                    navigateAfterScan();
                }

            }
        };
    }

    private void navigateAfterScan() {
        // The bitwise OR is non-zero when either count is non-zero. Example: on step 0 with no
        // correct or incorrect steps and neither special flow, the user goes home. With one
        // correct step the user goes to the results screen.
        if (stepPosition != 0 || (AppUtils.countCorrectSteps() | AppUtils.countIncorrectSteps()) != 0 || isSkippedFlow || isUnverifiedFlow) {

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.analytics_event_exit_education_flow));
            bundle.putInt(getString(R.string.event_parameter_step_number), stepPosition + 1);
            bundle.putString("product_id", stepsCalculation.getProductId());
            firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_exit_education_flow), bundle);
            HashMap<String, Object> props = new HashMap<>();
            props.put(getString(R.string.event_parameter_step_number), stepPosition + 1);
            props.put("product_id", stepsCalculation.getProductId());
            clevertapInstance.event.push(getResources().getString(R.string.analytics_event_exit_education_flow), props);
            facebookLogger.logEvent(getResources().getString(R.string.analytics_event_exit_education_flow), bundle);

            Intent intent = new Intent(getApplicationContext(), EducationalResultScreen.class);
            intent.putExtra("isEducationalFlow", isEducationalFlow);
            intent.putExtra("imageurl", productThumbnail);
            intent.putExtra("product_id", productDetail.getProductId());
            intent.putExtra("exitFrom", "productScan");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_to_bottom, R.anim.fade_out);
            // Only the skipped and unverified flows close this screen after opening the results.
            if (isSkippedFlow || isUnverifiedFlow) {
                finish();
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.analytics_event_exit_first_chk));
            bundle.putString("product_id", stepsCalculation.getProductId());
            firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_exit_first_chk), bundle);
            HashMap<String, Object> props = new HashMap<>();
            props.put("product_id", stepsCalculation.getProductId());
            clevertapInstance.event.push(getResources().getString(R.string.analytics_event_exit_first_chk), props);
            facebookLogger.logEvent(getResources().getString(R.string.analytics_event_exit_first_chk), bundle);

            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);

            // Sets the boolean extra "extra_string_data" on the home intent.
            intent.putExtra("extra_string_data", true);

            startActivity(intent);
            overridePendingTransition(R.anim.animate_none, R.anim.bottom_sheet_hide);
        }
    }

    /**
     * Flags every step in the shared list as answered incorrectly and not skipped, and it reuses
     * the currentStep field as the loop variable.
     */
    private void markAllStepsUnverified() {
        for (int i = 0; i < stepDetailsResponse.getStepDetailsResult().size(); i++) {
            currentStep = stepDetailsResponse.getStepDetailsResult().get(i);
            currentStep.setSkipped(false);
            currentStep.setIncorrectlyAnswered(true);
        }
    }

    private void showUploadTokenError() {
        // Clearing the token fields makes the capture and gallery checks fail until a new token
        // arrives.
        uploadSas = null;
        containerName = null;
        fileName = null;
        snackbar = SnackbarHelper.make(parentView, "Error in retrieving upload token. Please try again.")
                .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                .setActionText(getString(R.string.retry))
                .setActionListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fetchUploadToken();
                    }
                }).show();
    }

    private void uploadImage(String imagePath) {
        // A null path means saveBitmapToFile failed, so the error view comes back without an
        // upload.
        if (imagePath == null) {
            showUploadError();
            return;
        }
        try {
            URI uri = new URI(ApiService.host("https://uploads.example"));
            CloudBlobClient blobClient = new CloudBlobClient(uri);

            // Exceptions while building the client or the blob address are only printed, so the
            // loader stays on screen.
            uploadToAzure(containerName, uploadSas, blobClient, imagePath);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void uploadToAzure(final String containerName, final String uploadSas, CloudBlobClient blobClient, final String filePath) throws URISyntaxException, StorageException, FileNotFoundException, IOException {

        // The address is endpoint/container/blobName?SAS. The blob name comes from the fileName
        // field, not from the local file path.
        String fullPath = blobClient.getEndpoint().toString() + "/" + containerName + "/" + fileName + "?" + uploadSas;
        URI uri = new URI(fullPath);
        Log.v("CYPHEME::", "upload uri");
        // The query holds the SAS token, so only the path is logged
        Log.v("CYPHEME::", uri.getPath());
        // Reset before each upload, so a failure from an earlier attempt does not block this one.
        uploadFailed = false;
        final com.microsoft.azure.storage.blob.CloudBlockBlob blob = new com.microsoft.azure.storage.blob.CloudBlockBlob(uri);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    Log.v("CYPHEME::", "going to upload");
                    // Runs on the background thread. Both kinds of failure post showUploadError to
                    // the UI thread and set uploadFailed.
                    blob.uploadFromFile(filePath);
                    return "true";
                } catch (StorageException e) {
                    e.printStackTrace();
                    uploadFailed = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showUploadError();
                        }
                    });
                    return "true";
                } catch (IOException e) {
                    uploadFailed = true;
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showUploadError();
                        }
                    });
                    return "true";
                }
            }

            @Override
            protected void onPostExecute(String aBoolean) {
                super.onPostExecute(aBoolean);
                Log.v("CYPHEME::", "onPost execute");

                // onPostExecute runs on the UI thread after doInBackground, so the flag written
                // there is already set when it is read here.
                if (!uploadFailed) {
                    checkCodeOnServer();
                }
            }
        }.execute();
    }

    /**
     * Brings back the live camera, the capture button and the instructions, and hides the loader,
     * so the user can try again.
     */
    private void showUploadError() {
        snackbar = SnackbarHelper.make(parentView, getString(R.string.something_went_wrong)).setDuration(Snackbar.LENGTH_SHORT).show();
        cameraView.start();
        findViewById(R.id.cypheme_capture_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.instruction_tv).setVisibility(View.VISIBLE);
        loaderImage.setVisibility(View.GONE);
        actionText.setVisibility(View.GONE);
    }


    private Response.Listener<CyphemeUploadTokenResponse> createUploadTokenCallback() {
        return new Response.Listener<CyphemeUploadTokenResponse>() {
            @Override
            public void onResponse(CyphemeUploadTokenResponse response) {
                // Hides the progress shown by fetchUploadToken, whether the request succeeded or
                // not.
                showProgress(false);
                if (response == null || response.getSuccess() != HttpURLConnection.HTTP_OK) {
                    showUploadTokenError();
                } else {
                    CyphemeUploadTokenResponse.ResultEntity resultEntity = new CyphemeUploadTokenResponse.ResultEntity();
                    resultEntity = response.getResultEntity();

                    // All three fields come from the same result, so they always describe the same
                    // blob.
                    uploadSas = resultEntity.getContainerSAS();
                    containerName = resultEntity.getContainerName();
                    fileName = resultEntity.getFilename();
                }
            }
        };
    }


    private void fetchUploadToken() {
        // GET request. Offline, a snackbar offers a retry of the same request.
        if (AppUtils.isNetworkConnected(this)) {
            showProgress(true);
            new ApiService<CyphemeUploadTokenResponse>().sendRequest(CyphemeUploadTokenResponse.class, Request.Method.GET,
                    null, null, createUploadTokenCallback(), createApiCallback(), TAG,
                    "/wsapi/products/cypheme/uploadtoken?user_id="
                            + AppUtils.getPreferenceString(ProductTypeCyphemeActivity.this, "user_id")
                            + "&token=" + AppUtils.getPreferenceString(ProductTypeCyphemeActivity.this, "token"));

        } else {
            snackbar = SnackbarHelper.make(parentView, getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            fetchUploadToken();
                        }
                    }).show();
        }
    }

    private void saveAnswer() {
        // Builds the answer from the first entry of the step's answer list, so that list must not
        // be empty.
        StepQuestionsArrayResult answers = new StepQuestionsArrayResult();
        currentStep.setSkipped(false);
        answers.setAnswerId((currentStep.getAnswerList().get(0)).getAnswerId());
        answers.setAnswerWeight((currentStep.getAnswerList().get(0)).getAnswerWeight());

        // verifiedState 1 marks the step correct. Any other value marks it incorrect.
        if (verifiedState == 1) {
            currentStep.setIncorrectlyAnswered(false);
        } else {
            currentStep.setIncorrectlyAnswered(true);
        }

        // The answer text comes from AppUtils.getScannedCode().
        answers.setAnswer(AppUtils.getScannedCode());
        answers.setAnswerSkippedId("");
        currentStep.setQuestionsArrayResult(answers);
        // Stored in the shared answer list under stepPosition, then step stepPosition + 1 opens.
        stepsCalculation.getAnswerList().put(stepPosition, AppUtils.toQuestionArray(currentStep));
        AppUtils.navigateToStep(this, stepPosition + 1, isEducationalFlow, isSkippedFlow, isUnverifiedFlow);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != locationTracker) {
            locationTracker.stopUsingGps();
        }
        try {
            if (null != camera) {
                camera.release();
                camera = null;
                torchOn = false;
            }
            if (null != surfaceTexture) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showPreview();
                    return;
                }
            }
            break;

            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    enableFlash();
                }
                return;
            }

            case 103: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkStoragePermission();
                    return;
                }
            }
            break;

            default:
                return;
        }
        Toast.makeText(this, getString(R.string.permission_required), Toast.LENGTH_SHORT).show();
    }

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

        // Clearing the guard here keeps a capture interrupted by a pause from blocking the button
        // for good.
        isCapturing = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (null != camera) {
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the question as a video or an image, fills the step counter, instructions and title,
     * and sizes the media views to 16:9.
     */
    private void loadQuestion() {
        questionImagePath = currentStep.getQuestionImagePath();
        productId = stepDetailsResponse.getProductDetails().getProductId();

        if (questionImagePath.contains(".mp4")) {
            barcodeImage.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            Uri video = Uri.parse(questionImagePath);
            videoView.setVideoURI(video);
            videoView.start();
            // The video controls start hidden and appear when the video is touched.
            controlLayout.setVisibility(View.GONE);
        } else {
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                    .placeholder(R.drawable.ic_logoplaceholder)
                    .error(R.drawable.ic_logoplaceholder)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            // Images cross-fade in over 700 ms. The decoded resource is cached on disk, and the
            // placeholder also serves as the error image.
            com.bumptech.glide.Glide.with(this).load(questionImagePath).transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(700))
                    .apply(options)
                    .into(barcodeImage);
        }

        findViewById(R.id.current_step_position).setVisibility(View.VISIBLE);
        findViewById(R.id.total_steps).setVisibility(View.VISIBLE);
        // Example: index 2 of five steps shows "3" and "/5".
        AppUtils.setTextSafely((TextView) findViewById(R.id.current_step_position), "" + ((stepPosition + 1)));
        AppUtils.setTextSafely((TextView) findViewById(R.id.total_steps), "/" + (stepDetailsResponse.getStepDetailsResult().size()));
        AppUtils.setTextSafely((TextView) findViewById(R.id.instruction_textview), currentStep.getInstructionText());

        if (currentStep.getDisplayName() != null && currentStep.getDisplayName().length() > 0) {
            headerTitle.setText(currentStep.getDisplayName());
        } else {
            // An empty or missing display name falls back to the standard verification title.
            headerTitle.setText(R.string.verification_title);
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The media views are sized to 16:9 of the screen width minus 16 pixels: a width of 1080
        // gives (1064 × 9) / 16 = 598 in integer arithmetic.
        int height = (((dm.widthPixels - 16) * 9) / 16);

        videoView.getLayoutParams().height = height;
        barcodeImage.getLayoutParams().height = height;
        productImgLoader.getLayoutParams().height = height;
    }

    private void enableFlash() {

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.analytics_event_flash_used));
        firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_flash_used), bundle);

        clevertapInstance.event.push(getResources().getString(R.string.analytics_event_flash_used));

        facebookLogger.logEvent(getResources().getString(R.string.analytics_event_flash_used));

        try {
            if (!hasFlash) {
                showFlashSupportError();
            } else if (torchOn) {
                turnOffTorch();
            } else {
                if (null == camera) {
                    camera = Camera.open();
                    cameraParams = camera.getParameters();
                }
                turnOnTorch();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void turnOnTorch() {
        // Needs camera and cameraParams from enableFlash. The legacy API requires a preview
        // texture before startPreview, so an off-screen SurfaceTexture is used.
        try {
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParams);

            if (surfaceTexture == null) {
                surfaceTexture = new SurfaceTexture(1);
            }
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
            torchOn = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turn off flash
     */
    public void turnOffTorch() {
        // Turns the flash off, then releases the camera and texture, so the next enableFlash opens
        // the camera again.
        cameraParams = camera.getParameters();
        cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(cameraParams);
        torchOn = false;
        if (camera != null) {
            camera.release();
            camera = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    /*To show flash when camera pops up.*/
    public void toggleFlash() {

        if (flashMode == 0) {
            cameraView.setFlash(Flash.ON);
            flashIcon.setImageResource(R.drawable.ic_video_flashon_bpri);
            flashMode = 1;
        } else {
            cameraView.setFlash(Flash.OFF);
            flashIcon.setImageResource(R.drawable.ic_video_flashoff_bpri);
            flashMode = 0;
        }
    }

    /**
     * Fades the loader to transparent over one second, then moves it down by its own height at
     * once, and then removes it from layout.
     */
    private void hideLoaderWithFade() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                productImgLoader.animate().alpha(0.0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        productImgLoader.animate().translationY(productImgLoader.getHeight()).setDuration(0).setListener(new AnimatorListenerAdapter() {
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

}
