/*
 * Shows a full-screen camera preview with step zoom and a torch toggle, using the
 * android.hardware.Camera API. surfaceCreated opens the camera and starts the preview.
 * surfaceChanged then installs zoom-in and zoom-out handlers that move currentZoom in steps of 5
 * within 0..maxZoom and re-apply the parameters and preview on each step. The flash button checks
 * that the device reports a camera flash, then switches torch mode through turnOnFlash and
 * turnOffFlash. The camera is released and nulled in both onStop and surfaceDestroyed, so a later
 * surfaceCreated opens it again; onStop also resets the flash and zoom state.
 */
package com.app.chkfake.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import androidx.appcompat.app.AppCompatActivity;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.database.CountryDao;
import com.app.chkfake.utils.AppUtils;
import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.traceology.delarue.R;

public class ZoomCamera extends AppCompatActivity implements SurfaceHolder.Callback {

    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    /**
     * Shared by the surface callbacks, the zoom handlers and the flash methods. Each of them reads
     * it fresh from camera.getParameters() before changing it, so settings applied earlier, such
     * as zoom or torch, are carried along.
     */
    Camera.Parameters cameraParameters;
    /**
     * Read from the parameters in surfaceChanged. It stays 0 until then, which keeps the zoom-in
     * handler from acting.
     */
    int maxZoom = 0;
    Camera camera;
    /**
     * Zoom index kept within 0..maxZoom, changed in steps of 5 and reset to 0 in onStop.
     */
    int currentZoom = 0;
    /**
     * Read from the launching intent. When true, surfaceCreated turns the torch on right after
     * opening the camera.
     */
    boolean flashOffFirst;
    private ImageView backButton;
    /**
     * The torch state that the flash button's toggle relies on; set only by turnOnFlash,
     * turnOffFlash and onStop.
     */
    private boolean flashOn;
    private ImageView flashButton;
    /**
     * Result of the package manager's FEATURE_CAMERA_FLASH check. When false, the flash button
     * only shows a dialog.
     */
    private boolean hasFlash;
    Tracker tracker;
    AppEventsLogger appEventsLogger;
    CleverTapAPI cleverTapApi;
    FirebaseAnalytics firebaseAnalytics;

    /**
     * shows dialogue if user doesn't have flash support
     */
    public void showFlashUnsupportedDialog() {
        // The OK button's handler is empty; the dialog still closes on click, because AlertDialog
        // buttons dismiss it by default.
        final AlertDialog flashSupportDialog = new AlertDialog.Builder(
                ZoomCamera.this).create();
        flashSupportDialog.setTitle(R.string.flash_support_error);
        flashSupportDialog.setMessage(getString(R.string.flash_support_error_msg));
        flashSupportDialog.setButton(getString(R.string.ok_caps),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        final int which) {
                    }
                });
        flashSupportDialog.show();
    }

    /**
     * turns off flash light
     */
    public void turnOffFlash() {
        // Not wrapped in a try, so exceptions go to the caller; the flash button's click handler
        // catches them.
        cameraParameters = camera.getParameters();
        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(cameraParameters);
        flashOn = false;
    }

    /**
     * turns on flash light
     */
    public void turnOnFlash() {
        // The flash usage event is logged before the camera is touched, so it is recorded even if
        // enabling the torch then fails.
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,
                    getString(R.string.analytics_event_flash_used));
            firebaseAnalytics.logEvent(
                    getResources().getString(R.string.analytics_event_flash_used), bundle);
            cleverTapApi.event.push(
                    getResources().getString(R.string.analytics_event_flash_used));
            appEventsLogger.logEvent(getResources().getString(R.string.analytics_event_flash_used));
            // Reads fresh parameters from the camera so the zoom already applied is kept.
            cameraParameters = camera.getParameters();
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParameters);
            camera.startPreview();
            flashOn = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zoom_in_out);

        // Analytics and tracker setup share one try. A failure stops the later steps inside the
        // block but not the screen setup after it.
        try {
            this.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.setCurrentScreen(this,
                    getResources().getString(R.string.analytics_camera_zoom_title),
                    this.getClass().getName());
            cleverTapApi = CleverTapAPI.getDefaultInstance(this);
            appEventsLogger = AppEventsLogger.newLogger(this);
            // Obtain the shared Tracker instance.
            ApplicationController application = (ApplicationController) getApplication();

            tracker = application.getTracker(
                    ApplicationController.TrackerType.APP_TRACKER);
            tracker.setScreenName(
                    getResources().getString(R.string.analytics_camera_zoom_title));
            tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without extras, flashOffFirst keeps its default of false.
        if (getIntent().getExtras() != null) {
            flashOffFirst = getIntent().getExtras().getBoolean("flashOffFirst");
        }

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Needed by the camera preview on old platform versions; later versions set this type
        // automatically.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        backButton = (ImageView) findViewById(R.id.drawer_toggle);
        backButton.setImageResource(R.drawable.ic_back_white);
        flashButton = (ImageView) findViewById(R.id.flash_button);
        flashButton.setVisibility(View.VISIBLE);

        TextView headerTitle = (TextView) findViewById(R.id.header_center_image);
        headerTitle.setText("Verification");

        // Getting region
        CountryDao countryDao = new CountryDao(this);

        // checking phone has flashlight availability
        hasFlash = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        // setting region (if selected)
        String countryId = AppUtils.getPreferenceString(this,
                "prefs_region_country_id");
        countryDao.getCountryImageById(countryId);

        // on clicking back button, going one step back
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // handling flash on off case
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // first check if flash available
                    if (!hasFlash) {
                        showFlashUnsupportedDialog();
                    } else {
                        // turn flash on or off based on request and flash state
                        if (flashOn) {
                            // flashOn decides which way the toggle goes, so it has to match the
                            // real torch state; onStop resets it to false when it releases the
                            // camera.
                            turnOffFlash();
                        } else {
                            turnOnFlash();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The camera is released whenever the screen stops. It is nulled so that surfaceDestroyed
        // skips a second release and surfaceCreated opens it again.
        try {
            if (camera != null) {
                camera.cancelAutoFocus();
                camera.release();
                camera = null;
            }
            // The toggle and the zoom steps start again from off and 0 after the camera is
            // reopened.
            flashOn = false;
            currentZoom = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        final ZoomControls controls = (ZoomControls) findViewById(R.id.CAMERA_ZOOM_CONTROLS);
        // Null only if surfaceCreated never got parameters from an opened camera; in that case no
        // zoom handlers are installed.
        if (cameraParameters == null) {
            return;
        }
        // The handlers are set again on every surfaceChanged call, replacing the previous ones,
        // and maxZoom is refreshed from the stored parameters.
        maxZoom = cameraParameters.getMaxZoom();
        controls.setIsZoomInEnabled(true);
        controls.setIsZoomOutEnabled(true);
        controls.setOnZoomInClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Example with maxZoom 12: clicks move currentZoom 0→5→10→12. After that the
                    // check fails and further clicks do nothing.
                    if (maxZoom > currentZoom) {
                        currentZoom = Math.min(currentZoom + 5, maxZoom);
                        // if zoom is in
                        cameraParameters = camera.getParameters();
                        // Auto focus is set first and then overwritten with continuous-picture in
                        // both zoom-capable branches; the unsupported branch keeps auto.
                        cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        // To check If the device support zoom and not supporting smooth zoom
                        if (cameraParameters.isZoomSupported()
                                && !cameraParameters.isSmoothZoomSupported()) {
                            cameraParameters.setFocusMode(
                                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                            cameraParameters.setZoom(currentZoom);
                        } else if (cameraParameters.isZoomSupported()
                                && cameraParameters.isSmoothZoomSupported()) {
                            cameraParameters.setFocusMode(
                                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                            // Smooth zoom is started on the camera itself, so the parameters
                            // object gets no setZoom in this branch.
                            camera.startSmoothZoom(currentZoom);
                        } else {
                            Toast.makeText(ZoomCamera.this.getApplicationContext(),
                                    getString(R.string.zoom_not_supported), Toast.LENGTH_LONG).show();

                        }
                        // Applied after every branch, so the focus mode change takes effect even
                        // when zoom is unsupported; the preview is then rebound and restarted.
                        camera.setParameters(cameraParameters);
                        // Rotates the preview by 90 degrees, the same as in surfaceCreated.
                        camera.setDisplayOrientation(90);
                        camera.setPreviewDisplay(surfaceHolder);
                        camera.startPreview();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        controls.setOnZoomOutClickListener(new View.OnClickListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onClick(View v) {

                // if zoom is out
                if (currentZoom > 0) {
                    try {
                        // Example with maxZoom 12 and currentZoom 12: clicks move it 12→7→2→0. At
                        // 0 the outer check stops any further steps.
                        if (maxZoom >= currentZoom) {
                            currentZoom = Math.max(currentZoom - 5, 0);
                            cameraParameters = camera.getParameters();
                            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                            if (cameraParameters.isZoomSupported()
                                    && !cameraParameters.isSmoothZoomSupported()) {
                                cameraParameters.setFocusMode(
                                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                                cameraParameters.setZoom(currentZoom);
                            } else if (cameraParameters.isZoomSupported()
                                    && cameraParameters.isSmoothZoomSupported()) {
                                cameraParameters.setFocusMode(
                                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                                camera.startSmoothZoom(currentZoom);
                            } else {
                                Toast.makeText(ZoomCamera.this.getApplicationContext(),
                                        getString(R.string.zoom_not_supported), Toast.LENGTH_LONG).show();
                            }

                            camera.setParameters(cameraParameters);
                            camera.setDisplayOrientation(90);
                            camera.setPreviewDisplay(surfaceHolder);
                            camera.startPreview();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The camera is opened only when none is held or no parameters were ever read, so a
            // repeated surfaceCreated with a live camera does not open it twice.
            if (camera == null || cameraParameters == null) {
                camera = Camera.open();
                cameraParameters = camera.getParameters();

                // turnOnFlash replaces cameraParameters with fresh parameters that already include
                // torch mode, so the focus changes below are applied on top of the torch setting.
                if (flashOffFirst) {
                    turnOnFlash();
                }


                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                // To check If the device support Zoom and not supporting smooth zoom
                if (cameraParameters.isZoomSupported()
                        && !cameraParameters.isSmoothZoomSupported()) {
                    cameraParameters.setFocusMode(
                            Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else {
                    cameraParameters.setFocusMode(
                            Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }

                // The preview display is attached and the orientation set before startPreview.
                camera.setParameters(cameraParameters);
                camera.setPreviewDisplay(surfaceHolder);
                camera.setDisplayOrientation(90);
                camera.startPreview();

            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After onStop the camera is already null, so this branch is skipped and the camera is not
        // released twice.
        if (camera != null) {
            camera.cancelAutoFocus();
            camera.stopPreview();
            camera.release();
            // a released camera must be reopened when the surface comes back
            camera = null;
        }
    }

}
