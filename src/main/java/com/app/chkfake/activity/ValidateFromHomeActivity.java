/*
 * Runs one camera check of an item and reports whether it was recognised. After start, eight crops
 * of the live preview are taken half a second apart; each is saved to disk, base64-encoded and
 * posted as a form to a detection endpoint under one batch id. The first reply whose batch
 * confidence is exactly 1.0 sets result 1; if that never happens, result 3 is set once eight
 * replies or errors are counted. The activity then gets a location fix, builds an address from the
 * platform Geocoder plus a reverse-geocoding web service, posts the result, and opens the result
 * screen. A second layout plays an instruction video; handlers and the request queue are torn down
 * in onStop and rebuilt in onResume.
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

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.beans.CommonResponseBean;
import com.app.chkfake.beans.dlrvalidatedetectbean.DlrValidateDetectResponse;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.LocationTracker;
import com.app.chkfake.utils.SnackbarHelper;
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

public class ValidateFromHomeActivity extends BaseActivity implements View.OnClickListener, TextureView.SurfaceTextureListener, LocationListener {

    private static final String TAG = ValidateFromHomeActivity.class.getSimpleName();
    /**
     * Counts capture tasks that have begun running and drives the capture progress bar and the
     * switch to the processing state. It is static, so every instance of this activity shares it;
     * startCapture resets it to 0.
     */
    static int captureCount = 0;
    /**
     * capturedFrames counts capture tasks scheduled by captureRunnable, and processedFrames counts
     * detection replies plus request errors. They are floats so that dividing by maxFrames gives a
     * fraction rather than an integer.
     */
    float capturedFrames = 0, processedFrames = 0;
    private View backgroundView;
    private TextureView textureView;
    private ImageView productImageLoader, flashButton, playButton, pauseButton, zoomButton;
    private TextView scanInstructionText, ongoingText, dotsText, headerCenterText;
    ProgressBar captureProgress, responseProgress;
    /**
     * Both handlers bind to the thread that builds the activity, which is the main thread. onStop
     * sets them to null and onResume creates new ones.
     */
    Handler timerHandler = new Handler(), dotsHandler = new Handler();
    private VideoView videoView;
    private LinearLayout controlLayout;
    private boolean hasFlash, flashOn, scanLayoutVisible;
    private Camera camera;
    private Camera.Parameters cameraParams;
    /**
     * 0 means the scan layout is showing and 1 means the question layout with the video. onResume
     * uses it to decide whether to restart the video or reopen the camera.
     */
    private int layoutMode = 0;
    /**
     * batchId is built in startCapture. It names the folder that holds the saved frames, is
     * appended to the batch log, and is sent with every detection request of the run.
     */
    private String thumbnailUrl, base64Image, videoUrl, batchId, className;
    /**
     * Written by every capture thread in turn; each thread hands its own array straight to the
     * decoder, so only the most recent one stays in this field.
     */
    byte[] imageBytes;
    private ImageView barcodeImage;
    private int dotIndex = 1;
    private ArrayList<DlrValidateDetectResponse.ResultEntity> resultEntities = new ArrayList<>();
    private DlrValidateDetectResponse response;
    /**
     * Both the number of frames captured and the number of replies needed before the run is
     * decided. Progress is a share of it: after 3 frames, round(3 / 8 * 100) = round(37.5) = 38
     * percent.
     */
    float maxFrames = 8;
    /**
     * Stays 0 until a reply reports a batch confidence of exactly 1.0, which sets it to 1.
     */
    private int successCount = 0;
    /**
     * stopped becomes true in onStop, so onResume can tell a return from a first start.
     * detectionDone makes replies that arrive after the decision be ignored.
     */
    private boolean stopped = false, detectionDone = false;
    /**
     * Allows a single retry of the video through the cache proxy URL; any later playback error is
     * swallowed.
     */
    private boolean videoFallbackTried = false;
    RequestQueue requestQueue;
    LocationManager locationManager;
    /**
     * Boxed so that null means no fix has been taken yet; loadAddressFromLocation does nothing
     * until both are set.
     */
    private Double latitude, longitude;
    private Address address;
    private JSONObject addressJson;
    /**
     * placementId and detectionId come from the matching reply and are only sent when
     * verificationResult is 1. verificationResult is 1 for a match and 3 for no match.
     */
    private Integer placementId, detectionId, verificationResult;

    /**
     * Cycles the dots text every 250 ms. dotIndex 1 to 4 shows one to four dots, then a tick with
     * dotIndex 5 only resets it to 1, so four dots stay on screen for two ticks. A full cycle is
     * five ticks, or 1.25 s.
     */
    Runnable dotsRunnable = new Runnable() {
        @Override
        public void run() {
            if (dotIndex <= 4) {
                switch (dotIndex) {
                    case 1:
                        dotsText.setText(".");
                        break;
                    case 2:
                        dotsText.setText("..");
                        break;
                    case 3:
                        dotsText.setText("...");
                        break;
                    default:
                        dotsText.setText("....");
                        break;
                }
                dotIndex++;
            } else {
                dotIndex = 1;
            }
            // Re-posts itself through the dotsHandler field, so the loop stops only when onStop
            // removes this callback.
            dotsHandler.postDelayed(dotsRunnable, 250);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_validate_from_home;
    }

    /**
     * The video source is set only when the URL contains ".mp4". The thumbnail is loaded into the
     * loader image, which covers the player until onPrepared calls fadeOutLoader.
     */
    private void playVideo() {
        videoView.setVisibility(View.VISIBLE);
        if (videoUrl.contains(".mp4")) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.ic_logoplaceholder);
            Glide.with(this).load(thumbnailUrl).apply(
                    options).into(productImageLoader);
            videoView.setVideoURI(Uri.parse(videoUrl));
            videoView.start();
        }
    }

    /**
     * Each frame is handled on a new thread. Preparing a Looper lets the decode callback be posted
     * back to this thread, and quitting that looper inside the callback lets loop() return so the
     * thread can finish. frameIndex is the capture slot from captureRunnable and becomes the saved
     * file's name.
     */
    private class FrameCaptureTask implements Runnable {

        FrameCaptureTask(int count) {
            this.frameIndex = count;
        }

        int frameIndex;

        @Override
        public void run() {
            // A thread may prepare a Looper only once, and each task runs on a fresh thread, so
            // this call is made once per thread.
            Looper.prepare();
            captureCount++;
            Log.v("ASYNC TASK", "run called " + captureCount + " string count " + frameIndex);
            Bitmap bitmap = Bitmap.createBitmap(textureView.getMeasuredWidth(), textureView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            // getBitmap returns a copy of what the preview texture currently shows, so the blank
            // bitmap created on the line above is replaced.
            bitmap = textureView.getBitmap();
            // Uses the shared start counter, not frameIndex. With 5 tasks started, round(5 / 8 *
            // 100) = round(62.5) = 63.
            int i = Math.round(captureCount / maxFrames * 100);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                captureProgress.setProgress(i, true);
            } else {
                captureProgress.setProgress(i);
            }
            // When the eighth task starts, the screen moves to the processing state on the main
            // thread. That step also releases the camera, which ends the preview.
            if (captureCount >= maxFrames) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProcessingState();
                    }
                });
            }

            // Crop the central region of the frame
            double width = bitmap.getWidth() / 1.25;
            // The crop keeps 80 percent of the width (1 / 1.25) and about 34 percent of the height
            // (1 / 2.95), centred on the frame.
            double height = bitmap.getHeight() / 2.95;

            // For a 1080 by 1920 frame: width 864 and height 650.85. x = round(216 / 2) = 108, y =
            // round(1269.15 / 2) = 635, and the crop is 864 by 651. That ends at row 1286, inside
            // the frame.
            int x = (int) Math.round((bitmap.getWidth() - width) / 2);
            int y = (int) Math.round((bitmap.getHeight() - height) / 2);
            bitmap = Bitmap.createBitmap(bitmap, x, y, (int) Math.round(width), (int) Math.round(height));
            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, blob);

            imageBytes = blob.toByteArray();
            // The JPEG bytes go to the camera library, which decodes them again bounded by 800 by
            // 800. The smaller bitmap it returns is the one that is saved and sent.
            CameraUtils.decodeBitmap(imageBytes, 800, 800, new CameraUtils.BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    processCapturedFrame(bitmap, frameIndex);
                    Looper.myLooper().quit();
                }
            });


            Looper.loop();
        }
    }

    /**
     * Runs on the capture thread. It encodes the bitmap as JPEG a second time, writes it to disk
     * as the numbered frame file, puts the base64 text into the shared base64Image field and
     * queues the detection request. That request copies the field at once.
     */
    private void processCapturedFrame(Bitmap bitmap, int count) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        saveFrameFile(count, bitmap);
        // Base64.DEFAULT wraps the output into lines; the text is sent as it is, inside a form
        // field.
        base64Image = Base64.encodeToString(byteArray, Base64.DEFAULT);
        sendDetectionRequest();
    }

    /**
     * Asks a reverse-geocoding web service for the region at the current coordinates, using a
     * queue created only for this call. Both the success and the error path stop that queue and
     * call submitValidation, so the result is saved whether or not this lookup works.
     */
    private void fetchAddressFromCoordinates() {
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        // The Double coordinates are formatted with %s, so their toString form goes into the
        // query.
        String url = String.format("%s%s%s%s%s", "https://api.bigdatacloud.net/data/reverse-geocode-client?latitude=", latitude, "&longitude=", longitude, "&localityLanguage=en");


        requestQueue.add(new JsonObjectRequest
                (0, ApiService.host(url), null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // addressJson is still null if the Geocoder found nothing or threw. In
                        // that case only the four fields below can fill it.
                        if (addressJson == null)
                            addressJson = new JSONObject();
                        try {
                            // getString throws JSONException when a key is missing. The catch then
                            // skips every later key, but keys already written stay, and state and
                            // country overwrite any Geocoder values.
                            if (response.getString("principalSubdivisionCode") != null && response.getString("principalSubdivisionCode").length() > 0)
                                addressJson.put("state_code", response.getString("principalSubdivisionCode"));
                            if (response.getString("principalSubdivision") != null && response.getString("principalSubdivision").length() > 0)
                                addressJson.put("state", response.getString("principalSubdivision"));
                            if (response.getString("countryCode") != null && response.getString("countryCode").length() > 0)
                                addressJson.put("country_code", response.getString("countryCode"));
                            if (response.getString("countryName") != null && response.getString("countryName").length() > 0)
                                addressJson.put("country", response.getString("countryName"));
                        } catch (JSONException e) {
                            Toast.makeText(ValidateFromHomeActivity.this, getResources().getString(R.string.venue_search_invalid_error), Toast.LENGTH_SHORT).show();
                        }
                        requestQueue.stop();
                        submitValidation();


                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof com.android.volley.NetworkError) {
                            Toast.makeText(ValidateFromHomeActivity.this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ValidateFromHomeActivity.this, getResources().getString(R.string.venue_search_loading_error), Toast.LENGTH_SHORT).show();
                        }
                        requestQueue.stop();
                        submitValidation();
                    }
                }));
    }

    /**
     * Posts one frame to the detection endpoint and applies the decision rules to each reply.
     * Requests carry the "DETECT" tag, so one cancelAll drops the frames still queued once a
     * decision is made or the activity stops.
     */
    private void sendDetectionRequest() {
        // Copied into a final local now, because the next frame's thread overwrites base64Image
        // before getParams runs.
        final String base64String = "data:image/png;base64," + base64Image;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiService.host("https://api.visua.com/detect"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String screenShotResponse) {
                        // Replies that are already delivered, or not yet cancelled, can still
                        // arrive after a decision. This flag keeps them from changing the counters
                        // or starting location a second time.
                        if (!detectionDone) {
                            Log.v("DETECT::" + capturedFrames + "::", screenShotResponse);
                            processedFrames++;
                            // The second progress bar follows replies, not captures. The third
                            // reply gives 3 / 8 = 0.375, which is shown as 38.
                            float progress = processedFrames / maxFrames;
                            float f = Math.round(progress * 100);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                responseProgress.setProgress((int) f, true);
                            } else {
                                responseProgress.setProgress((int) f);
                            }
                            Log.v("DETECT::", " " + processedFrames);

                            Gson parser = new Gson();
                            // The parsed reply is kept in a field, and its result entity is added
                            // to resultEntities.
                            response = parser.fromJson(screenShotResponse, DlrValidateDetectResponse.class);
                            DlrValidateDetectResponse.ResultEntity result = response.getResultEntity();
                            resultEntities.add(result);
                            String toastText;
                            if (result.getBatch() != null) {
                                DlrValidateDetectResponse.ResultEntity.Batch batch = result.getBatch();
                                float batchConfidence = batch.getBatchConfidence();

                                if (batch.getVisualClass() != null) {
                                    // Only an exact 1.0F counts as a match; for example, 0.99 is
                                    // only reported in the toast. A match records the visual class
                                    // id and name, and the first detection id if the reply has any
                                    // detections.
                                    if (batchConfidence == 1.0F) {
                                        successCount = 1;
                                        placementId = batch.getVisualClass().getId();
                                        if (result.getDetections() != null && result.getDetections().size() > 0)
                                            detectionId = result.getDetections().get(0).getDetectionId();
                                        className = batch.getVisualClass().getName();
                                    }
                                    toastText = "Frame " + (int) processedFrames + " analysed\nBatch confidence " + batchConfidence;
                                } else {

                                    toastText = "Frame " + (int) processedFrames + ": analysed\nBatch confidence 0.00";
                                }

                            } else {
                                toastText = "Frame " + (int) processedFrames + ": analysed\nBatch confidence 0.00";

                            }
                            Toast.makeText(ValidateFromHomeActivity.this, toastText, Toast.LENGTH_SHORT).show();

                            // A match ends the run at once: no more captures are scheduled,
                            // pending frames are cancelled and the location step starts with
                            // result 1. With no match, the run ends as result 3 only when the
                            // eighth reply arrives.
                            if (successCount >= 1) {
                                Log.v("DETECT::", "success count is " + successCount);
                                // timerHandler is null after onStop, or once captureRunnable has
                                // scheduled all eight frames and cleared it.
                                if (timerHandler != null)
                                    timerHandler.removeCallbacks(captureRunnable);
                                requestQueue.cancelAll("DETECT");
                                detectionDone = true;
                                verificationResult = 1;
                                requestLocation();
                            } else if (processedFrames >= maxFrames) {

                                if (timerHandler != null)
                                    timerHandler.removeCallbacks(captureRunnable);
                                requestQueue.cancelAll("DETECT");
                                detectionDone = true;
                                verificationResult = 3;
                                requestLocation();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            // A failed request still counts as a processed frame, so a run with errors can reach
            // eight and finish. On the eighth it picks 1 or 3 from successCount and starts the
            // location step.
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ValidateFromHomeActivity.this, "error listener", Toast.LENGTH_SHORT).show();
                error.printStackTrace();
                processedFrames++;
                float progress = processedFrames / maxFrames;
                float f = Math.round(progress * 100);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    responseProgress.setProgress((int) f, true);
                } else {
                    responseProgress.setProgress((int) f);
                }

                Log.v("DETECT::", " " + processedFrames);
                if (processedFrames >= maxFrames) {
                    if (successCount == 1) {
                        verificationResult = 1;
                    } else {
                        verificationResult = 3;
                    }
                    requestLocation();
                }
            }
        }) {
            @Override
            public String getBodyContentType() {
                // A form content type makes Volley send getParams as a URL-encoded body.
                return "application/x-www-form-urlencoded; charset=utf-8";
            }

            /**
             * Passing some request headers
             * */
            @Override
            public Map getHeaders() throws com.android.volley.AuthFailureError {
                HashMap headers = new HashMap();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("X-DEVELOPER-KEY", "YOUR_DEVELOPER_KEY");
                return headers;
            }

            @Override
            public int getMethod() {
                return Request.Method.POST;
            }

            @Override    //this is the part, that adds the post data to the request
            public Map getParams() {
                // Both values go into the form body: the data-URI image and the batch id shared by
                // all frames of this run.
                Map params = new HashMap();
                params.put("mediaBase64", base64String);
                params.put("batchId", batchId);
                return params;
            }
        };
        // The tag is what cancelAll("DETECT") matches, both in the decision branches and in
        // onStop.
        stringRequest.setTag("DETECT");
        // The queue is null between onStop and onResume, so a frame built in that time is not
        // sent.
        if (requestQueue != null)
            requestQueue.add(stringRequest);

    }

    /**
     * Gets the location service if needed and reports whether the GPS provider is enabled. Any
     * exception from the check counts as disabled.
     */
    private boolean isGpsEnabled() {
        if (locationManager == null)
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean gpsEnabled = false;
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            //ignored
        }

        return gpsEnabled;
    }

    /**
     * Needs a network connection and both coordinates. It takes one Geocoder result in English,
     * builds addressJson from it, and then always calls the web lookup, which finishes by
     * submitting. With no network it only shows a snackbar, so the result is not submitted.
     */
    private void loadAddressFromLocation() {
        if (AppUtils.isNetworkConnected(ValidateFromHomeActivity.this)) {
            if (latitude != null && longitude != null) {
                try {
                    List<Address> addressList;
                    Geocoder geocoder = new Geocoder(ValidateFromHomeActivity.this,
                            Locale.ENGLISH);
                    // getFromLocation blocks the calling thread and may throw IOException, which
                    // the catch below logs before the web lookup continues.
                    addressList = geocoder.getFromLocation(latitude, longitude, 1);
                    address = addressList.isEmpty() ? null : addressList.get(0);
                    if (address != null) {
                        Log.d("Current Address::", address.toString());
                        // Starts a new object, replacing any address from an earlier fix.
                        addressJson = new JSONObject();
                        String street = "";
                        if (address.getThoroughfare() != null)
                            street = address.getThoroughfare();
                        else {
                            // Without a thoroughfare, the street is taken from the address line
                            // fragments before the one that matches the locality. For "12 Park Rd,
                            // Green Lane, Springfield" with locality Springfield, this gives "12
                            // Park Rd,  Green Lane, ", because each fragment keeps its leading
                            // space.
                            String[] addressFragments = address.getAddressLine(0).split(",");
                            for (int i = 0; i < addressFragments.length; i++) {
                                if (!addressFragments[i].trim().equalsIgnoreCase(address.getLocality()))
                                    street = street + addressFragments[i] + ", ";
                                else
                                    break;
                            }
                        }
                        addressJson.put("street_address", street);
                        addressJson.put("locality", address.getSubLocality());
                        addressJson.put("city", address.getLocality());
                        addressJson.put("state", address.getAdminArea());
                        addressJson.put("district", address.getSubAdminArea());
                        addressJson.put("pin", address.getPostalCode());
                        addressJson.put("full_address", address.getAddressLine(0));
                        addressJson.put("country", address.getCountryName());
                        addressJson.put("country_code", address.getCountryCode());
                        addressJson.put("latitude", address.getLatitude());
                        addressJson.put("longitude", address.getLongitude());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fetchAddressFromCoordinates();
            }
        } else
            snackbar = SnackbarHelper.make(findViewById(R.id.validate_from_home_parent), getString(R.string.no_internet_connection)).show();
    }

    /**
     * Posting with no delay runs the animation after the current message. The loader fades out
     * over one second, is then moved down by its own height at once, and is finally set to GONE.
     */
    private void fadeOutLoader() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                productImageLoader.animate().alpha(0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        productImageLoader.animate().translationY(productImageLoader.getHeight()).setDuration(0).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                productImageLoader.setVisibility(View.GONE);
                            }
                        });
                        super.onAnimationEnd(animation);
                    }
                });
            }
        }, 0);
    }

    /**
     * Clears the dynamic info list and the session, turns the torch off, and starts the home
     * screen. NEW_TASK together with CLEAR_TASK clears the current task, which removes this
     * activity.
     */
    private void navigateHome() {
        ApplicationController.getInstance().getDynamicInfos().clear();
        AppUtils.clearSession();
        turnFlashOff();
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("extra_string_data", true);
        startActivity(intent);
        overridePendingTransition(R.anim.animate_none, R.anim.bottom_sheet_hide);
    }

    /**
     * Shown when the activity returns after a capture run had begun. Because of
     * setCancelable(false), the only way out is OK, which goes home.
     */
    private void showInterruptedDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.process_interrupted_dialog);
        TextView dialogTextViewOK = (TextView) dialog.findViewById(R.id.dialogTextViewOK);
        dialogTextViewOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateHome();
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Appends the batch id and a newline to batches.txt in a "validator" folder: the app's own
     * external files folder from Android Q on, shared external storage before that. Any failure
     * only shows a toast, and the capture continues.
     */
    private void appendBatchLog() {
        try {
            File appDirectory;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                appDirectory = new File(getExternalFilesDir(null), "validator");
            } else {
                appDirectory = new File(Environment.getExternalStorageDirectory(), "validator");
            }
            if (!appDirectory.exists()) {
                appDirectory.mkdirs();
            }

            String fileName = appDirectory.getAbsolutePath() + "/batches.txt";
            FileWriter fileWriter = new FileWriter(fileName, true);

            fileWriter.write(batchId);
            fileWriter.write("\n");
            fileWriter.flush();
            fileWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ValidateFromHomeActivity.this, "Exception", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the bitmap as "<count>.jpeg" in a folder named after the batch, replacing an existing
     * file with that name. The path is returned even when the write fails, and
     * processCapturedFrame does not use it.
     */
    private String saveFrameFile(int count, Bitmap bitmap) {

        File appDirectory;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            appDirectory = new File(getExternalFilesDir(null), "validator");
        } else {
            appDirectory = new File(Environment.getExternalStorageDirectory(), "validator");
        }
        if (!appDirectory.exists()) {
            appDirectory.mkdirs();
        }

        File directory;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            directory = new File(appDirectory, batchId);
        } else {
            directory = new File(appDirectory, batchId);
        }
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File imageFile = new File(directory, count + ".jpeg");
        if (imageFile.exists()) {
            imageFile.delete();
        }
        try {
            OutputStream out = new FileOutputStream(imageFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return imageFile.getAbsolutePath();
    }

    /**
     * Hides the progress indicator and shows a snackbar when the reply is missing or its success
     * code is not 200. It opens the result screen in every case.
     */
    private Response.Listener<CommonResponseBean> createSaveResponseListener() {
        return new Response.Listener<CommonResponseBean>() {
            @Override
            public void onResponse(CommonResponseBean response) {
                showProgress(false);
                if (response == null || response.getSuccess() != HttpURLConnection.HTTP_OK) {
                    snackbar = SnackbarHelper.make(findViewById(R.id.validate_from_home_parent), getString(R.string.something_went_wrong)).show();
                }

                openResultActivity();
            }
        };
    }

    /**
     * Uses continuous video focus when the device offers it. The zoom value is index 10 into the
     * device's zoom steps, not a 10x ratio, and is applied only when zoom is supported.
     */
    private void configureCamera() {

        Camera.Parameters p = camera.getParameters();
        List<String> FocusModes = p.getSupportedFocusModes();
        if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        if (p.isZoomSupported())
            p.setZoom(10);
        camera.setParameters(p);
    }

    /**
     * Sets the player and its covering images to 16:9, based on the screen width minus 16 pixels.
     * A 1080-pixel width gives 1064 * 9 / 16 = 598 after integer division.
     */
    private void configureVideoLayout() {
        setupVideoListeners();
        flashButton.setVisibility(View.GONE);
        barcodeImage.setVisibility(View.GONE);
        findViewById(R.id.image).setVisibility(View.GONE);
        headerCenterText.setVisibility(View.VISIBLE);
        headerCenterText.setText(R.string.dlr_validate);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int height = screenWidth - 16;
        height = (height * 9) / 16;
        videoView.getLayoutParams().height = height;
        barcodeImage.getLayoutParams().height = height;
        productImageLoader.getLayoutParams().height = height;

    }

    /**
     * The class name is added only for result 1, since only a matching reply sets it.
     */
    private void openResultActivity() {
        Intent intent = new Intent(this, ValidateResultActivity.class);
        intent.putExtra("extra_verification_result", verificationResult);
        if (verificationResult == 1)
            intent.putExtra("extra_class_name", className);
        startActivity(intent);
    }

    private void bindViews() {
        backgroundView = findViewById(R.id.view_background);
        captureProgress = (ProgressBar) findViewById(R.id.capture_progressbar);
        responseProgress = (ProgressBar) findViewById(R.id.response_progressbar);
        ongoingText = (TextView) findViewById(R.id.ongoing_action_tv);
        flashButton = (ImageView) findViewById(R.id.drawer_right);
        scanInstructionText = (TextView) findViewById(R.id.scan_instruction_textview);
        dotsText = (TextView) findViewById(R.id.dot_tv);
        videoView = (VideoView) findViewById(R.id.video_view);
        barcodeImage = (ImageView) findViewById(R.id.barcode_image);
        controlLayout = (LinearLayout) findViewById(R.id.control_layout);
        headerCenterText = (TextView) findViewById(R.id.header_center_image);
        productImageLoader = (ImageView) findViewById(R.id.product_img_loader);
        playButton = (ImageView) findViewById(R.id.playBtn);
        pauseButton = (ImageView) findViewById(R.id.pauseBtn);
        zoomButton = (ImageView) findViewById(R.id.zoomBtn);

    }

    /**
     * Binds views and listeners, sets the thumbnail and video URLs, and starts the preview when
     * the texture is ready. The layout depends on the "online_screenshot" preference, which "skip
     * instructions" sets: if it is true, the scan layout appears; otherwise the question layout
     * with the video does.
     */
    @Override
    public void setupViews() {

        bindViews();
        locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        findViewById(R.id.header_center_image).setVisibility(View.GONE);
        findViewById(R.id.image).setVisibility(View.GONE);
        setLeftIconResource(R.drawable.ic_cancel_white);
        findViewById(R.id.btn_start_capturing).setOnClickListener(this);
        findViewById(R.id.btn_skip_instructions).setOnClickListener(this);
        findViewById(R.id.hide_instrucion_iv).setOnClickListener(this);
        findViewById(R.id.drawer_right_second).setOnClickListener(this);
        flashButton.setOnClickListener(this);
        flashButton.setVisibility(View.VISIBLE);
        flashButton.setImageResource(R.drawable.ic_video_flashoff_bpri);
        thumbnailUrl = ApiService.host("https://media.example/validate/qrscan_th.jpg");
        videoUrl = ApiService.host("https://media.example/validate/qrscan.mp4");
        textureView = (TextureView) findViewById(R.id.new_surface_view);
        // If the texture already exists, its listener callback would never fire, so the camera is
        // opened by calling that callback directly.
        if (textureView.isAvailable()) {
            Log.v("DETECT::", "2already available");
            onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        } else {
            Log.v("DETECT::", "2NOT available");
            textureView.setSurfaceTextureListener(this);
        }
        configureVideoLayout();
        // configureVideoLayout has already started the video; showScanLayout hides the player
        // again.
        boolean showInstructions = AppUtils.getPreferenceBoolean(this, "online_screenshot");
        if (showInstructions) {
            showScanLayout();
        } else
            showQuestionLayout();
    }

    /**
     * Besides showing the scan controls, it turns the torch on. That does nothing while the camera
     * is closed; onSurfaceTextureAvailable turns the torch on later if this layout is visible.
     */
    private void showScanLayout() {
        if (videoView.getVisibility() == View.VISIBLE)
            videoView.setVisibility(View.GONE);
        layoutMode = 0;
        scanLayoutVisible = true;
        findViewById(R.id.question_layout).setVisibility(View.GONE);
        findViewById(R.id.scan_rel_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.header).setVisibility(View.VISIBLE);
        flashButton.setVisibility(View.VISIBLE);
        findViewById(R.id.drawer_right_second).setVisibility(View.VISIBLE);
        headerCenterText.setVisibility(View.VISIBLE);
        turnFlashOn();
    }

    /**
     * Turns the torch off before layoutMode is set to 1, so that onResume restarts the video
     * instead of reopening the camera.
     */
    private void showQuestionLayout() {
        findViewById(R.id.scan_rel_layout).setVisibility(View.GONE);
        findViewById(R.id.header).setVisibility(View.GONE);
        findViewById(R.id.question_layout).setVisibility(View.VISIBLE);
        if (flashOn)
            turnFlashOff();
        layoutMode = 1;
        playVideo();
    }

    /**
     * Registers the player listeners and starts playback. The barcode image and the zoom button
     * both open other screens with the video URL.
     */
    private void setupVideoListeners() {
        playVideo();
        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH);
        barcodeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mediaIntent = new Intent(getApplicationContext(), LargeProductImageActivity.class);
                mediaIntent.putExtra("largerImage", videoUrl);
                startActivity(mediaIntent);
            }
        });

        videoView.requestFocus();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(final MediaPlayer mp) {
                fadeOutLoader();
                mp.setLooping(true);
                mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        // The controls are hidden once buffering reports 100 percent.
                        if (percent == 100) {
                            controlLayout.setVisibility(View.GONE);
                        }

                    }
                });
            }
        });

        videoView.setMediaController(null);

        // On the first error, playback restarts through the cache proxy URL. Returning true marks
        // the error as handled, so the player shows no error dialog of its own.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mPlayer, int what, int extra) {
                if (videoFallbackTried)
                    return true;
                videoFallbackTried = true;
                String errorUri = ApplicationController.getInstance().getVideoCacheProxy().getProxyUrl(videoUrl, true);
                try {
                    videoView.setVideoURI(Uri.parse(errorUri));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                videoView.start();
                return true;
            }
        });
        // Touches toggle the playback controls. Returning false lets the event carry on to the
        // view.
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

        zoomButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), FullscreenVideoActivity.class);
                intent.putExtra("imageUri", videoUrl);
                startActivity(intent);
            }
        });

    }

    /**
     * Swaps the capture bar for the reply bar, changes the texts, and releases the camera, which
     * ends the preview.
     */
    private void showProcessingState() {
        captureProgress.setVisibility(View.GONE);
        responseProgress.setVisibility(View.VISIBLE);
        scanInstructionText.setText(getResources().getString(R.string.wait_while_we_process_result));
        ongoingText.setText(getResources().getString(R.string.validating));
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Runs every 500 ms after startCapture. Frames 0 to 7 start at 0.5 s through 4.0 s; the ninth
     * run, at 4.5 s, takes the else branch, removes itself, and clears timerHandler and this
     * field.
     */
    Runnable captureRunnable = new Runnable() {
        @Override
        public void run() {
            if (capturedFrames < maxFrames) {
                Log.v("DETECT::", "capture called " + capturedFrames);
                new Thread(new FrameCaptureTask((int) capturedFrames)).start();
                // Re-posted before capturedFrames is incremented, so the index passed to the task
                // starts at 0.
                timerHandler.postDelayed(this, 500);
                capturedFrames++;
            } else {
                if (timerHandler != null) {
                    timerHandler.removeCallbacks(captureRunnable);
                    timerHandler = null;
                    captureRunnable = null;
                    Log.v("DETECT::", "Timer assigned null");
                }
            }

        }
    };

    /**
     * Resets the counters and flags for a new run and makes a new batch id, for example user id 42
     * followed by "T" and the current epoch milliseconds. It logs that id and shows the capture
     * UI. The first capture follows 500 ms later, and the dots start at 250 ms.
     */
    private void startCapture() {

        detectionDone = false;
        scanLayoutVisible = false;
        successCount = 0;
        captureCount = 0;
        batchId = AppUtils.getPreferenceString(this, "user_id") + "T" + System.currentTimeMillis();
        appendBatchLog();
        findViewById(R.id.btn_start_capturing).setVisibility(View.GONE);
        captureProgress.setVisibility(View.VISIBLE);
        ongoingText.setVisibility(View.VISIBLE);
        ongoingText.setText(getResources().getString(R.string.capturing));
        scanInstructionText.setText(getResources().getString(R.string.keep_focusing_and_tilt_hologram));

        capturedFrames = 0;
        processedFrames = 0;
        timerHandler.postDelayed(captureRunnable, 500);
        dotsText.setVisibility(View.VISIBLE);
        dotsHandler.postDelayed(dotsRunnable, 250);
        resultEntities = new ArrayList<>();
        captureCount = 0;

    }

    /**
     * Builds the save request: the result always, then detection id, placement id and confidence 1
     * only for a match, and reverse_geo only when the address has fields. User id, token, country
     * and company come from preferences and go into the query. Offline, a snackbar offers a retry
     * that calls this method again.
     */
    void submitValidation() {
        if (AppUtils.isNetworkConnected(this)) {
            try {
                showProgress(true);
                JSONObject post = new JSONObject();
                post.put("verification_result", verificationResult);
                if (verificationResult == 1) {
                    post.put("detection_id", detectionId);
                    post.put("placement_id", placementId);
                    post.put("confidence", 1);
                }
                if (addressJson != null && addressJson.length() > 0)
                    post.put("reverse_geo", addressJson);
                String countryId = AppUtils.getPreferenceString(this, "prefs_region_country_id");

                Integer companyId = AppUtils.getPreferenceInt(this, "company_id_for_user_group");
                ApiService apiService = new ApiService();
                apiService.sendRequest(CommonResponseBean.class, Request.Method.POST, null, post, createSaveResponseListener(), createApiCallback(), TAG, "/wsapi/dlr/validate/save/scan?user_id=" + AppUtils.getPreferenceString(this, "user_id") + "&token=" + AppUtils.getPreferenceString(this, "token") + "&country_id=" + countryId + "&company_id=" + String.valueOf(companyId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            snackbar = SnackbarHelper.make(findViewById(R.id.validate_from_home_parent), getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry))
                    .setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            submitValidation();
                        }
                    })
                    .show();
        }
    }


    /**
     * Non-cancelable confirmation used for both back and the cancel icon. OK goes home and Cancel
     * just closes the dialog.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.educational_exit_dialog);
        TextView dialogTextViewOK = (TextView) dialog.findViewById(R.id.dialogTextViewOK);
        TextView dialogTextViewCancel = (TextView) dialog.findViewById(R.id.dialogTextViewCancel);
        dialogTextViewOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateHome();
                dialog.dismiss();
            }
        });

        dialogTextViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * There are three paths. Without permission, it asks with code 102, and
     * onRequestPermissionsResult calls it again. With GPS off and a network connection, a dialog
     * opens location settings with code 54321, and onActivityResult checks again. Otherwise it
     * uses the tracker's known location, or asks both providers for one fix each.
     */
    public void requestLocation() {
        boolean isGpsEnabled = isGpsEnabled();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(ValidateFromHomeActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 102);

        else if (!isGpsEnabled) {

            if (AppUtils.isNetworkConnected(ValidateFromHomeActivity.this)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(ValidateFromHomeActivity.this);
                builder.setMessage(getResources().getString(R.string.allow_location_access));
                builder.setPositiveButton(getResources().getString(R.string.ok_caps), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 54321);
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(ValidateFromHomeActivity.this, getString(R.string.gps_permission_required), Toast.LENGTH_SHORT).show();
                    }
                });
                builder.setCancelable(false);
                builder.show();
            } else
                snackbar = SnackbarHelper.make(findViewById(R.id.validate_from_home_parent), getString(R.string.no_internet_connection))
                        .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                        .setActionText(getString(R.string.retry))
                        .show();

        } else {
            LocationTracker locationTracker = LocationTracker.getInstance(ValidateFromHomeActivity.this);
            if (locationTracker.getLocation() == null) {
                if (locationManager != null) {
                    // Both providers report to this activity. onLocationChanged removes all
                    // updates, so only the first fix that arrives is used.
                    locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, null);
                    locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, null);
                    return;
                }
            }
            latitude = locationTracker.getLatitude();
            longitude = locationTracker.getLongitude();
            loadAddressFromLocation();
        }
    }

    /**
     * Asks for write and then read storage access one at a time. Each grant comes back through
     * code 103 or 104 and calls this again, so the capture starts only when both are held.
     */
    public void checkStoragePermissionsAndStart() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(ValidateFromHomeActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 103);
        else if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(ValidateFromHomeActivity.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 104);
        else
            startCapture();
    }

    @Override
    protected void handleNavigationClick() {
        showExitDialog();
    }

    /**
     * Only acts while a camera is open, so flashOn and the icon stay as they are when the camera
     * has been released.
     */
    public void turnFlashOff() {
        if (camera != null && camera.getParameters() != null) {
            cameraParams = camera.getParameters();
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(cameraParams);
            flashOn = false;
            flashButton.setImageResource(R.drawable.ic_video_flashoff_bpri);
        }
    }

    /**
     * Torch mode keeps the flash lit during the preview. An exception from setParameters is logged
     * and leaves flashOn unchanged.
     */
    public void turnFlashOn() {
        if (camera != null && camera.getParameters() != null) {
            try {
                cameraParams = camera.getParameters();
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(cameraParams);
                flashOn = true;
                flashButton.setImageResource(R.drawable.ic_video_flashon_bpri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Code 54321 is the return from location settings: if GPS is still off, a toast is shown; if
     * it is on, the location step runs again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 54321) {
            if (!isGpsEnabled())
                Toast.makeText(this, getString(R.string.permission_required), Toast.LENGTH_SHORT).show();
            else
                requestLocation();
        }
    }

    /**
     * super is not called, so back only shows the exit dialog and never closes the screen by
     * itself.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
        if (resultEntities != null) {
            Log.v("test", "test");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.barcode_button_img:
            case R.id.btn_start_capturing:
                checkStoragePermissionsAndStart();
                break;
            // There is no break after saving the preference, so this case falls through to show
            // the scan layout.
            case R.id.btn_skip_instructions:
                AppUtils.savePreferenceBoolean(this, "online_screenshot", true);
            case R.id.hide_instrucion_iv:
                showScanLayout();
                break;
            case R.id.drawer_right:
                if (!flashOn)
                    turnFlashOn();
                else
                    turnFlashOff();
                break;
            // scanLayoutVisible is cleared when a capture starts, so the video layout cannot be
            // opened during a run.
            case R.id.drawer_right_second:
                if (scanLayoutVisible)
                    showQuestionLayout();
                break;
        }
    }


    /**
     * Removing updates here also cancels the other provider's pending single request. The fix then
     * goes to the address lookup.
     */
    @Override
    public void onLocationChanged(Location location) {
        locationManager.removeUpdates(this);
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        loadAddressFromLocation();

    }

    /**
     * Nothing to do for pointer capture or provider changes.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    /**
     * 102 repeats the location step, and 103 and 104 repeat the storage check. Any denial or empty
     * result only shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 102:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    requestLocation();
                else
                    Toast.makeText(ValidateFromHomeActivity.this, getString(R.string.permission_required), Toast.LENGTH_SHORT).show();
                break;
            case 103:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    checkStoragePermissionsAndStart();
                else
                    Toast.makeText(ValidateFromHomeActivity.this, getString(R.string.permission_required), Toast.LENGTH_SHORT).show();
                break;
            case 104:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    checkStoragePermissionsAndStart();
                else
                    Toast.makeText(ValidateFromHomeActivity.this, getString(R.string.permission_required), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }

    }

    /**
     * Video playback restarts in the question layout. The queue and handlers are created again
     * because onStop set them to null.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (layoutMode == 1) {
            try {
                if (videoUrl.contains(".mp4"))
                    if (videoView != null)
                        videoView.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        requestQueue = Volley.newRequestQueue(this);
        dotsHandler = new Handler();
        timerHandler = new Handler();
        // When coming back to the scan layout, the camera is reopened. If the start button is
        // gone, a run was cut short by onStop, so the interrupted dialog is shown.
        if (stopped) {
            if (layoutMode == 0) {
                Log.v("TEST", "TEST");
                if (textureView.isAvailable()) {
                    Log.v("DETECT::", "2already available");
                    onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
                } else {
                    Log.v("DETECT::", "2NOT available");
                    textureView.setSurfaceTextureListener(this);
                }
                if (findViewById(R.id.btn_start_capturing).getVisibility() == View.GONE)
                    showInterruptedDialog();
            }
        }

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    /**
     * Marks the activity as stopped, cancels pending frames, and stops the queue. It then turns
     * the torch off before releasing the camera, since turnFlashOff needs an open camera, and
     * removes both repeating callbacks.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
        if (requestQueue != null) {
            requestQueue.cancelAll("DETECT");
            requestQueue.stop();
            requestQueue = null;
        }
        if (flashOn)
            turnFlashOff();
        if (camera != null) {
            camera.release();
            camera = null;
        }
        if (dotsHandler != null) {
            dotsHandler.removeCallbacks(dotsRunnable);
            dotsHandler = null;
        }
        if (timerHandler != null) {
            timerHandler.removeCallbacks(captureRunnable);
            timerHandler = null;
        }
    }


    /**
     * Releases any camera still held, opens the default camera, rotates its preview 90 degrees,
     * turns the torch on if the scan layout is visible, and sets focus and zoom before starting
     * the preview on this texture.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        Log.v("DETECT::", "onSurfaceTextureAvailable");
        if (camera != null) {
            camera.release();
            camera = null;
        }
        try {
            camera = Camera.open();
            camera.setDisplayOrientation(90);
            if (findViewById(R.id.scan_rel_layout).getVisibility() == View.VISIBLE)
                turnFlashOn();
            configureCamera();
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops and releases the camera. Returning true lets the view release the texture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Log.v("DETECT::", "onSurfaceTextureDestroyed");
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        return true;
    }

    /**
     * Size and frame updates need no handling; frames are read from the view on demand.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }
}
