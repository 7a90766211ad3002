/*
 * Shows one product's details and starts either a verification check or a fake-product report from
 * that screen. setupViews reads the launching extras: on the scan path it renders a product passed
 * in the intent and then loads steps and languages; otherwise it loads languages, whose listener
 * loads product details, whose listener loads the verification steps into the shared
 * ApplicationController. A check goes through camera permission (for a single frame-capture step),
 * location permission and GPS, device geocoding and a web reverse-geocode, then the initiate call,
 * after which proceedToResult opens the educational result or the first step. A report follows a
 * parallel location chain into submitReport and then the report screen. Fields such as latitude,
 * longitude, reverseGeoJson, fakeResultFlag, hasCameraStep and singleStepFlag carry state between
 * these asynchronous callbacks.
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
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.beans.initiateverificationbean.InitiateVerificationResponse;
import com.app.chkfake.beans.languagelistbean.LanguageListResponse;
import com.app.chkfake.beans.productdetailbean.ProductDetailResponse;
import com.app.chkfake.beans.productdetailbean.ProductDetailResult;
import com.app.chkfake.beans.productdetailbean.SupportDetails;
import com.app.chkfake.beans.stepdetailsbean.StepDetailsResponse;
import com.app.chkfake.beans.stepdetailsbean.StepDetailsResult;
import com.app.chkfake.beans.stepdetailsbean.StepsCalculationBean;
import com.app.chkfake.beans.topverifiedbean.TopVerifiedResponse;
import com.app.chkfake.incidentreporting.ui.report.ReportFakeActivity;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.permission.PermissionCallback;
import com.app.chkfake.permission.PermissionUtils;
import com.app.chkfake.model.CheckInResponse;
import com.app.chkfake.utils.FavoriteToggle;
import com.app.chkfake.utils.LocationTracker;
import com.app.chkfake.utils.SnackbarHelper;
import com.app.chkfake.utils.TermsConditionsManager;
import com.app.chkfake.utils.AppUtils;
import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.traceology.delarue.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch serves every button. The PermissionCallback methods handle only the storage
 * request made before sharing (code 1004), which PermissionUtils forwards here. The
 * LocationListener methods receive the single location updates requested when a report is started
 * before any fix is known.
 */
public class ProductDetailActivity extends BaseActivity implements OnClickListener, com.danikula.videocache.CacheListener, PermissionCallback, LocationListener {

    /**
     * Passed as the tag to every ApiService request and to TermsConditionsManager.
     */
    private static final String TAG = ProductDetailActivity.class.getSimpleName();
    /**
     * Assigned one after another inside a single try block in setupViews. The screen-view hit is
     * sent through tracker at that point. The other loggers are used later by the click handlers
     * and by proceedToResult.
     */
    Tracker tracker;
    CleverTapAPI clevertapApi;
    FirebaseAnalytics firebaseAnalytics;
    AppEventsLogger facebookLogger;
    /**
     * Assigned in setupViews from the application context, and filled lazily by isGpsEnabled if
     * still null. onDestroy and onLocationChanged remove this activity's pending updates from it.
     */
    LocationManager locationManager;
    FirebaseCrashlytics crashlytics;
    /**
     * Holds the fix read in checkLocationPermission or checkLocationForReport. It is used there
     * only as a null test and as a source of coordinates.
     */
    Location lastLocation;
    String extraString2 = "";
    /**
     * Started in setupViews and again in onResume, and stopped in onPause. fetchStepDetails reads
     * coordinates from it and falls back to 0.0 while it is null.
     */
    LocationTracker locationTracker;
    private LinearLayout parentLayout, btnLayout, newBtnLayout, languageSelect;
    /**
     * Filled only on the scan path, from the "supportDetails" extra, and handed to AppUtils.
     */
    private SupportDetails supportDetails;
    /**
     * flagCheckCode and isVerified come from extras on the non-scan path and only serve to set
     * fakeResultFlag. companyId goes to the top-verified request and to ListViewActivity. When
     * fakeResultFlag is 1, proceedToResult opens EducationalResultScreen instead of the first
     * step.
     */
    private int isVerified, companyId, flagCheckCode, fakeResultFlag = 0;
    /**
     * productImgLoader shows a square loading animation, sized like the product image, until Glide
     * delivers the product picture and fadeOutLoader hides it. favCheckbox is looked up anew on
     * every populateProductView call.
     */
    private ImageView productImgLoader, favCheckbox;
    /**
     * Assigned by LanguageAdapter's constructor and used in its getView to inflate rows.
     */
    private LayoutInflater layoutInflater;
    private LanguageAdapter languageAdapter;
    /**
     * productId is the key for the details, steps, languages and initiate requests. It is sent as
     * a string and parsed to int only when ListViewActivity is opened. contentLanguage starts as
     * "en" and fills the lang parameter of the details and steps requests. It is replaced by the
     * language listener when the saved app language matches, or by a pick in the popup.
     */
    private String productId, brandName, productImagePath, scanCode = null, scanCodeBackup = null,
            companyName, contentLanguage = "en";
    private TextView headerCenterImage, confirmBtnTv, reportNowBtnTv, startCheckBtn, notMyProdBtn,
            languageTv, attributesTv, reportNowBtn, newStartCheckBtn, descriptionTv;
    private ProductDetailResult productDetailResult;
    private View shareView;
    /**
     * selectedLanguageIndex is the row that LanguageAdapter marks with a tick. verificationResult
     * is read from the scan-path extras only when a scanCode extra is present.
     */
    private int selectedLanguageIndex = 0, verificationResult;
    /**
     * Checked by the share click. onResume sets it back to false.
     */
    private Boolean shareDisabled = false;
    /**
     * The short dynamic link built asynchronously in bindShareView. While it is null, or if the
     * link task fails, the share intent carries only the image and no text.
     */
    private Uri shareUri;
    /**
     * Edge length in pixels of the square product image and loader: 80% of the screen width,
     * rounded. For example, a 1080 px wide screen gives 864. It is set in setupViews before any
     * populate call uses it.
     */
    private int imageSize, extraFlag = 0;
    /**
     * Built by the resolveLocation methods from the platform geocoder. fetchReverseGeocode then
     * adds or overwrites state and country keys from the web reply. The initiate and report bodies
     * include it only when it is non-null and has at least one key.
     */
    private JSONObject reverseGeoJson;
    /**
     * Volley queue for the reverse-geocode request. It is created on first use, then stopped and
     * cleared in onDestroy.
     */
    private RequestQueue geocodeQueue;
    private Address bestAddress;
    /**
     * popupWidth is 40% of the screen width and also sets the popup height when there are more
     * than five languages. For example, 1080 px gives a width of 432 and a height of 582.
     */
    private int popupWidth = 0, pendingCount, unusedCount;
    private ListPopupWindow languagePopup;
    /**
     * scanPathMode is 1 when the product came in the extras, which stops the language listener
     * from fetching details again. hasCameraStep becomes 1 when any step has question type "1" or
     * "5", and nothing sets it back to 0. singleStepFlag is 1 only for exactly one step when that
     * step has set the frame-capture flag.
     */
    private int scanPathMode = 0, hasCameraStep = 0, singleStepFlag;
    private ArrayList<StepDetailsResult> stepDetailResults = new ArrayList<>();
    private ArrayList<StepDetailsResult> stepDetailResultsCopy = new ArrayList<>();
    /**
     * Cleared and refilled on each successful top-verified reply, then passed whole to
     * ListViewActivity.
     */
    private ArrayList<TopVerifiedResponse.ResultEntity> topVerifiedProducts = new ArrayList<>();
    /**
     * Same index order as strings, so a popup position maps straight to a language code.
     */
    private ArrayList<LanguageListResponse.ResultEntity> languageList = new ArrayList<>();
    /**
     * Taken from the product's isEducationalFlow ("1" means true) and passed to
     * AppUtils.navigateToStep.
     */
    private boolean educationalFlow = false;
    private TermsConditionsManager termsConditionsManager;
    /**
     * LinkedHashMap keeps insertion order, so the attribute lines appear in the order the server
     * reply or the intent JSON lists them.
     */
    private LinkedHashMap<String,String> attributes;
    /**
     * The same list object backs LanguageAdapter, so names appended here appear in the popup after
     * notifyDataSetChanged.
     */
    List<String> strings = new ArrayList<>();

    /**
     * Requested together under code 1004 before the share image is written to external storage.
     */
    private String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Created by the step listener once steps arrive. The initiate listener adds the verification
     * result id and stores it in ApplicationController, so it must exist before an initiate reply
     * succeeds.
     */
    private StepsCalculationBean stepsCalculation;
    /**
     * A value of exactly 0 on either axis counts as unknown: the resolveLocation methods then skip
     * geocoding.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_product_detail;
    }

    /**
     * Disables all three check buttons so repeated taps cannot start parallel checks, then begins
     * the location checks. The GPS-on path, the refusal and offline branches, and
     * initiateVerification all turn the buttons back on.
     */
    private void disableCheckButtons(){

        confirmBtnTv.setEnabled(false);
        startCheckBtn.setEnabled(false);
        newStartCheckBtn.setEnabled(false);
        checkLocationPermission();
    }

    /**
     * Uses request code 1. A missing permission is requested, and onRequestPermissionsResult
     * continues into disableCheckButtons when it is granted. An existing grant goes there
     * directly.
     */
    private void checkCameraPermission(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            disableCheckButtons();
        }
    }

    /**
     * Marks every cached step as not skipped and incorrectly answered before the educational
     * result opens. The step details must already be stored in ApplicationController, or
     * getStepDetails returns nothing to iterate.
     */
    private void resetStepResults(){
        StepDetailsResponse tempResponse = ApplicationController.getInstance().getStepDetails();

        for (int i = 0; i < tempResponse.getStepDetailsResult().size(); i++) {
            StepDetailsResult tempResult = tempResponse.getStepDetailsResult().get(i);
            tempResult.setSkipped(false);
            tempResult.setIncorrectlyAnswered(true);
        }
    }
    /**
     * Called from setupViews on the scan path, from the details listener, and after a favourite
     * toggle. Any exception, such as trim on a null brand or description, ends the remaining
     * binding at that point and is only printed.
     */
    private void populateProductView() {
        try {
            if (productDetailResult != null) {
                // Also rebinds the share card and starts a new dynamic-link build on every call.
                bindShareView(productDetailResult);
                ImageView productImage = (ImageView) findViewById(R.id.product_detail_img);
                // Makes the image square at imageSize before Glide loads into it, so CENTER_INSIDE
                // fits the picture into that box.
                productImage.getLayoutParams().width = imageSize;
                productImage.getLayoutParams().height = imageSize;

                productImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                productImage.requestLayout();

                productImagePath = productDetailResult.getProductImagePath();
                // The click handler reads productImagePath when tapped, so it always opens the
                // path from the latest populate.
                productImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent productImage = new Intent(getApplicationContext(),
                                LargeProductImageActivity.class);
                        productImage.putExtra("largerImage", productImagePath);
                        startActivity(productImage);
                    }
                });
                if (productDetailResult.getProductName() != null) {
                    headerCenterImage.setText(productDetailResult.getProductName());
                } else {
                    headerCenterImage.setText("CHK this?");
                }

                // RESOURCE caches the decoded, transformed image on disk, so later opens of the
                // same product image can skip decoding the source.
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

                Glide.with(this)
                        .load(productImagePath)
                        .listener(new RequestListener<Drawable>() {
                            // Hides the loader once the picture is ready. Returning false lets
                            // Glide still set the drawable and run the crossfade.
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                            DataSource dataSource, boolean isFirstResource) {
                                fadeOutLoader();
                                return false;
                            }

                            // Returning false leaves Glide's default failure handling in place.
                            // The loader is not faded on failure and stays visible.
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                               boolean isFirstResource) {
                                return false;
                            }
                        })
                        .transition(new DrawableTransitionOptions().crossFade(700))
                        .apply(options)
                        .into(productImage);

                AppUtils.setTextSafely((TextView) findViewById(R.id.product_detail_product_name_tv),
                        productDetailResult.getProductName().trim());

                AppUtils.setTextSafely((TextView) findViewById(R.id.product_detail_model_name_tv),
                        productDetailResult.getBrandName().trim());

                // Example: the attributes {"Size":"M","Color":"Red"} build "Size: M\nColor:
                // Red\n", and trim drops the final newline before display.
                final StringBuilder result = new StringBuilder();
                if (attributes != null) {
                    for (final Map.Entry<String, String> entry : attributes.entrySet()) {
                        final String key = entry.getKey();
                        final String value = entry.getValue();
                        result.append(key).append(": ").append(value + "\n");
                    }
                }

                // A null attributes map and an empty one both end here with the view hidden.
                if (result.length() > 0) {
                    attributesTv.setVisibility(View.VISIBLE);
                    attributesTv.setText(result.toString().trim());
                } else {
                    attributesTv.setVisibility(View.GONE);
                }

                AppUtils.setTextSafely((TextView) findViewById(R.id.product_detail_description_tv),
                        productDetailResult.getDescription().trim());

                favCheckbox = (ImageView) findViewById(R.id.product_detail_fav_checkbox);
                // The string "1" selects the filled heart. Any other value shows the inactive
                // heart, and a null value throws into the catch above.
                if (productDetailResult.getIsFavorite().equals("1"))
                    favCheckbox.setImageResource(R.drawable.ic_fav_heart_bpri);
                else
                    favCheckbox.setImageResource(R.drawable.ic_fav_heart_inactive_bpri);

                // Taps reach the product_detail_fav_checkbox case of onClick.
                favCheckbox.setOnClickListener(this);

                if (productDetailResult.getIsEducationalFlow().equals("1"))
                    educationalFlow = true;
                else
                    educationalFlow = false;

                // Counts the two flags. Both equal to 1 gives 2 and shows the combined layout.
                // Only verification shows the confirm button, and only reporting shows the report
                // button. With neither flag, both buttons keep whatever visibility they had
                // before.
                int availableCount = 0;

                if (productDetailResult.getIsVerificationAvailable() == 1)
                    availableCount++;

                if (productDetailResult.getIsProdScreenReportingAvailable() == 1)
                    availableCount++;

                if (availableCount == 2) { // Both verification and reporting available
                    newBtnLayout.setVisibility(View.VISIBLE);
                    confirmBtnTv.setVisibility(View.GONE);
                    reportNowBtnTv.setVisibility(View.GONE);
                } else {
                    newBtnLayout.setVisibility(View.GONE);
                    if (productDetailResult.getIsVerificationAvailable() == 1){
                        confirmBtnTv.setVisibility(View.VISIBLE);
                        reportNowBtnTv.setVisibility(View.GONE);
                    }
                    else if (productDetailResult.getIsProdScreenReportingAvailable() == 1){
                        reportNowBtnTv.setVisibility(View.VISIBLE);
                        confirmBtnTv.setVisibility(View.GONE);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private ImageView productShareIv;

    /**
     * Registers a global layout listener whose only work is to remove itself after the next layout
     * pass. Below JELLY_BEAN it uses the older, deprecated removal method.
     */
    private void waitForShareLayout() {
        if (shareView != null) {
            shareView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        shareView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        shareView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    /**
     * Reuses the exit dialog layout, replacing its title and OK text. Login opens
     * LoginFirstStepScreen. Cancel dismisses and refetches steps only when code is true; the shown
     * caller passes false.
     */
    private void showLoginDialog( boolean code) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.exit_chkfake_dialog);

        TextView textViewTitle = (TextView) dialog.findViewById(R.id.text);
        textViewTitle.setText(getString(R.string.to_continue_please_sign_in));

        ImageView imageView = (ImageView) dialog.findViewById(R.id.image);

        TextView loginBtn = (TextView) dialog.findViewById(R.id.dialogTextViewOK);
        loginBtn.setText(getString(R.string.login));

        TextView cancelBtn = (TextView) dialog.findViewById(R.id.dialogTextViewCancel);

        loginBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent loginIntent = new Intent(ProductDetailActivity.this,
                        LoginFirstStepScreen.class);
                startActivity(loginIntent);
                dialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(code){
                    fetchStepDetails();
                }

            }
        });
        dialog.show();
    }

    /**
     * Shown when the storage permission is denied or only partly granted. Its listener comes from
     * AppUtils.createOpenSettingsListener.
     */
    private void showStorageRationale(){
        AppUtils.showDialogWithListener(this,getResources().getString(R.string.lbl_permissions),getResources().getString(R.string.alrt_permission_wirte_permission),AppUtils.createOpenSettingsListener(this));
    }
    /**
     * Draws shareView into a bitmap and writes it as a JPEG at quality 100 in the external storage
     * root. It exposes the file through a FileProvider and sends an ACTION_SEND chooser. Any
     * Throwable while writing or sharing is only printed.
     */
    private void shareProductImage() {
        Date now1 = new Date();
        CharSequence datenow = android.text.format.DateFormat.format(
                "yyyy-MM-dd_hh:mm:ss", now1);

        try {
            String pathStr = Environment.getExternalStorageDirectory().toString();
            String mPath;
            // Each share writes a new file, named from the current Date's text form.
            mPath = pathStr + "/" + now1 + ".jpg";

            View currView = shareView;
            // The drawing cache is turned on only for the duration of the capture and turned off
            // again right after.
            currView.setDrawingCacheEnabled(true);
            Bitmap drawnImage = captureViewBitmap(currView);
            currView.setDrawingCacheEnabled(false);

            File imageFile = new File(mPath);

            FileOutputStream outputStream = new FileOutputStream(imageFile);
            // The finally block closes the stream even when compress or flush throws, and the
            // outer catch then reports the failure.
            try {
                drawnImage.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
            // The authority is the package name plus ".incidentreporting.common.provider". The
            // file must lie in a path that this provider is configured to share, or getUriForFile
            // throws.
            Uri uri = FileProvider.getUriForFile(ProductDetailActivity.this,
                    getApplicationContext().getPackageName() + ".incidentreporting.common.provider",imageFile);

            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            // The caption with the link is added only after bindShareView's link task has set
            // shareUri.
            if (shareUri != null && shareUri.toString().length() > 0) {
                sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(
                        R.string.tap_to_chk_genuine)
                        + " "
                        + productDetailResult.getProductName() + "\n" + shareUri);
            }
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sharingIntent.setType("image/*");
            // Grants the receiving app read access to the content URI, without which it could not
            // open the image.
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // A failure to show the chooser is printed, with no other fallback.
            try {
                startActivity(Intent.createChooser(sharingIntent,
                        getResources().getString(R.string.invite_title)));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Throwable e) {
            // Writing or sharing the image may fail
            e.printStackTrace();
        }
    }

    /**
     * Fills the share card with the product image, the fixed download texts and a caption, then
     * starts the short-link build that sets shareUri later. The caption is share_note_1, brand,
     * share_note_2, a newline, share_note_3, product name and share_note_4, joined with spaces.
     */
    private void bindShareView(ProductDetailResult product) {
        shareView = findViewById(R.id.share_view);
        descriptionTv = (TextView) findViewById(R.id.description_tv);
        ImageView productImage = (ImageView) shareView
                .findViewById(R.id.product_imagev);
        // Sized to imageSize like the main image, so the captured card shows the picture at the
        // same scale.
        productImage.getLayoutParams().width = imageSize;
        productImage.getLayoutParams().height = imageSize;

        TextView downloadAppTv = (TextView) shareView
                .findViewById(R.id.download_app_tv);
        TextView andTellTheGenuineTv = (TextView) shareView
                .findViewById(R.id.and_tell_genuine_tv);

        downloadAppTv.setText(getResources().getString(R.string.download_app));

        String andTextTmp = getResources().getString(R.string.and);
        String tellTheGenuineTmp = getResources().getString(R.string.tell_the_genuine);

        andTellTheGenuineTv.setText(andTextTmp + " " + tellTheGenuineTmp);

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_circular_placeholder)
                .error(R.drawable.ic_circular_placeholder);

        Glide.with(this)
                .load(product.getProductImagePath())
                .apply(options)
                .into(productImage);

        String fakeToGenuineTmp = product.getBrandName();
        String isTmp = getString(R.string.share_note_2);
        String yourProductTmp = getString(R.string.share_note_3);
        String notTmp = product.getProductName();
        String fakeCompanyName = getString(R.string.share_note_4);
        String description = getString(R.string.share_note_1);

        descriptionTv.setText(description + " " + fakeToGenuineTmp + " " + isTmp
                + "\n" + yourProductTmp + " " + notTmp + " " + fakeCompanyName);

        waitForShareLayout();

        String chkId = product.getProductId();

        // For example, product id 42 gives website_url + "/products/42/".
        String deepLink = getString(R.string.website_url) + "/products/" + chkId + "/";

        // addOnCompleteListener with this activity scopes the callback to the activity, and the
        // Tasks API drops it when the activity stops.
        com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(deepLink))
                .setDomainUriPrefix(getString(R.string.dynamic_link_domain))
                .setAndroidParameters(new com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder(getString(R.string.android_app_package_name)).build())
                .setIosParameters(new com.google.firebase.dynamiclinks.DynamicLink.IosParameters.Builder(getString(R.string.ios_app_package_name)).build())
                .buildShortDynamicLink()
                .addOnCompleteListener(this, new OnCompleteListener<com.google.firebase.dynamiclinks.ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<com.google.firebase.dynamiclinks.ShortDynamicLink> task) {
                        // A failed task leaves shareUri at its earlier value, which is null on
                        // first use.
                        if (task.isSuccessful()) {
                            shareUri = task.getResult().getShortLink();
                        }
                    }
                });
    }

    /**
     * Sends the current latitude and longitude to a reverse-geocode web service and merges the
     * reply into reverseGeoJson, which the callers create just before. With code true it then
     * calls initiateVerification. With code false the merge is the only effect.
     */
    private void fetchReverseGeocode(final boolean code) {
        if (geocodeQueue == null) {
            geocodeQueue = Volley.newRequestQueue(this);
        }
        RequestQueue queue = geocodeQueue;
        String url = "https://api.bigdatacloud.net/data/reverse-geocode-client?latitude=" + latitude + "&" + "longitude=" + longitude + "&" + "localityLanguage=en";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, ApiService.host(url), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // JSONObject.getString throws for a missing key, so the first absent
                            // key skips every later copy and the initiateVerification call, and
                            // ends in the toast below.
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

                            // Only the check flow passes true. The report flow has already called
                            // submitReport without waiting for this reply.
                            if(code){
                                initiateVerification();
                            }

                        } catch (JSONException e) {
                            Toast.makeText(ProductDetailActivity.this, getResources().getString(R.string.venue_search_invalid_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof com.android.volley.NetworkError) {
                            Toast.makeText(ProductDetailActivity.this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ProductDetailActivity.this, getResources().getString(R.string.venue_search_loading_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        queue.add(jsonObjectRequest);
    }

    /**
     * Asks for the content languages of this product in the saved region country.
     * createLanguageListener handles the reply, and on the non-scan path it continues into
     * fetchProductDetails.
     */
    private void fetchLanguages() {
        showProgress(true);
        String countryId = AppUtils
                .getPreferenceString(this, "prefs_region_country_id");
        ApiService<LanguageListResponse> apiService = new ApiService<>();
        apiService.sendRequest(LanguageListResponse.class, Request.Method.GET, null, null,
                createLanguageListener(), createApiCallback(), TAG, "/wsapi/products/content/languages"
                        + "?user_id=" + AppUtils.getPreferenceString(this, "user_id") + "&token="
                        + AppUtils.getPreferenceString(this, "token") +
                        "&product_id=" +
                        productId
                        + "&country_id=" + countryId);
    }

    /**
     * Loads the products of this product's company and, on success, opens ListViewActivity.
     * Offline, a snackbar offers a retry that calls this method again.
     */
    private void fetchTopVerified() {
        if (AppUtils.isNetworkConnected(this)) {
            try {
                String countryId = AppUtils
                        .getPreferenceString(this, "prefs_region_country_id");
                showProgress(true);
                ApiService<TopVerifiedResponse> apiService = new ApiService<>();
                apiService.sendRequest(TopVerifiedResponse.class, Request.Method.GET, null, null,
                        createTopVerifiedListener(), createApiCallback(), TAG, "/wsapi/search/products/company"
                                + "?user_id=" + AppUtils.getPreferenceString(this, "user_id") + "&token="
                                + AppUtils.getPreferenceString(this, "token") + "&country_id=" + countryId + "&company_id="
                                + companyId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            snackbar = SnackbarHelper.make(
                    findViewById(R.id.product_detail_parent),
                    getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry))
                    .setActionListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            fetchTopVerified();
                        }
                    }).show();
        }
    }

    /**
     * A GET whose lang parameter selects the content language. The reply goes to
     * createProductDetailListener, which renders the product and then fetches the steps. A
     * language pick in the popup calls this again.
     */
    private void fetchProductDetails() {
        if (AppUtils.isNetworkConnected(this)) {
            try {
                showProgress(true);
                ApiService<ProductDetailResponse> apiService = new ApiService<>();

                JSONObject postJSON = new JSONObject();
                postJSON.put("product_id", productId);
                postJSON.put("user_id", AppUtils.getPreferenceString(this, "user_id"));
                apiService.sendRequest(ProductDetailResponse.class, Request.Method.GET, null, null,
                        createProductDetailListener(), createApiCallback(), TAG, "/wsapi/products/details/"
                                + productId + "?user_id=" + AppUtils.getPreferenceString(this, "user_id")
                                + "&token=" + AppUtils.getPreferenceString(this, "token") + "&lang=" + contentLanguage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            snackbar = SnackbarHelper.make(
                    findViewById(R.id.product_detail_parent),
                    getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry))
                    .setActionListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            fetchProductDetails();
                        }
                    }).show();
        }
    }

    /**
     * Loads the v2 verification steps for the product in the saved country and content language.
     * The reply goes to createStepDetailsListener, which caches the steps and turns on the check
     * buttons.
     */
    private void fetchStepDetails() {
        if (AppUtils.isNetworkConnected(this)) {
            try {
                showProgress(true);

                JSONObject postJSON = new JSONObject();
                postJSON.put("product_id", productId);
                postJSON.put("user_id", AppUtils.getPreferenceString(this, "user_id"));
                postJSON.put("verification_result_id","");
                postJSON.put("countryId",AppUtils.getPreferenceString(this, "prefs_region_country_id"));
                postJSON.put("latitude", "" + (locationTracker != null ? locationTracker.getLatitude() : 0.0));
                postJSON.put("longitude", "" + (locationTracker != null ? locationTracker.getLongitude() : 0.0));

                ApiService<StepDetailsResponse> apiService = new ApiService<>();
                apiService.sendRequest(StepDetailsResponse.class, Request.Method.GET, null, null,
                        createStepDetailsListener(), createApiCallback(), TAG, "/wsapi/products/steps/"
                                + productId + "/v2"
                                + "?user_id=" + AppUtils.getPreferenceString(this, "user_id")
                                + "&token=" + AppUtils.getPreferenceString(this, "token")
                                + "&country_id=" + AppUtils.getPreferenceString(this, "prefs_region_country_id")
                                + "&lang=" + contentLanguage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            snackbar = SnackbarHelper.make(
                    findViewById(R.id.product_detail_parent),
                    getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry))
                    .setActionListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            fetchStepDetails();
                        }
                    }).show();
        }
    }

    /**
     * Checks only the GPS provider. Any exception from the LocationManager is swallowed and
     * reported as disabled.
     */
    private boolean isGpsEnabled() {
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }

        boolean gps_enabled = false;
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        return gps_enabled;
    }

    /**
     * A fake result (fakeResultFlag 1) resets the cached steps and opens EducationalResultScreen
     * with the scan code, keeping this screen open. Otherwise it logs the confirmation event to
     * the three analytics loggers, opens step 0 with the educational flag and finishes this
     * activity.
     */
    private void proceedToResult() {
        if (fakeResultFlag == 1) {
            resetStepResults();
            Intent i = new Intent(ProductDetailActivity.this,
                    EducationalResultScreen.class);
            i.putExtra("exitFrom", "productDetail");
            i.putExtra("scanCode", scanCode);
            startActivity(i);
        } else {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.analytics_event_product_confirmation));
            params.putString("product_id",productId);

            firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_product_confirmation),params);

            HashMap<String, Object> map = new HashMap<>();
            map.put("product_id",productId);

            clevertapApi.event.push( getResources().getString(R.string.analytics_event_product_confirmation), map);

            facebookLogger.logEvent(getResources().getString(R.string.analytics_event_product_confirmation), params);

            AppUtils.navigateToStep(ProductDetailActivity.this, 0,
                    educationalFlow, false, false);
            finish();
        }
    }

    /**
     * Builds the handler for the language list. It fills languageList and strings, selects the
     * saved app language, binds the popup adapter and, on the non-scan path, chains to
     * fetchProductDetails.
     */
    private Response.Listener<LanguageListResponse> createLanguageListener() {
        return new Response.Listener<LanguageListResponse>() {

            @Override
            public void onResponse(LanguageListResponse response) {
                showProgress(false);
                if (response.getSuccess() == HttpURLConnection.HTTP_OK) {
                    if (response.getResult() != null) {
                        languageList.clear();
                        languageList.addAll(response.getResult());
                        // For example, 6 languages on a 1080 px screen give popupWidth 432 and a
                        // height of 582 px. Five or fewer keep the popup's default height.
                        if (languageList.size() > 5)
                            languagePopup.setHeight(popupWidth + 150);

                        for (int i = 0; i < languageList.size(); i++) {
                            strings.add(languageList.get(i).getLanguageName());
                            // Compares against the saved app language, ignoring case. If several
                            // entries match, the last one wins. With no match, contentLanguage and
                            // the label keep their earlier values.
                            if (AppUtils.getPreferenceString(ProductDetailActivity.this, "prefs_selected_app_language").equalsIgnoreCase(languageList.get(i).getLanguageCode())) {
                                contentLanguage = languageList.get(i).getLanguageCode();
                                selectedLanguageIndex = i;
                                languageTv.setText(languageList.get(i).getLanguageName());
                                AppUtils.savePreferenceString(ProductDetailActivity.this, "prefs_content_language", contentLanguage);
                            }
                        }

                        // The adapter is created on the first reply and wraps strings, so later
                        // replies only need notifyDataSetChanged.
                        if (languageAdapter != null) {
                            languageAdapter.notifyDataSetChanged();
                        } else {
                            languageAdapter = new LanguageAdapter(ProductDetailActivity.this, R.layout.layout_search_product_list_row, strings);
                            languagePopup.setAdapter(languageAdapter);
                        }

                        // The scan path already rendered the product and requested the steps in
                        // setupViews, so only the non-scan path chains to the details request.
                        if (scanPathMode == 0 ) {
                            fetchProductDetails();
                        }
                    }
                } else {
                    snackbar = SnackbarHelper.make(
                            findViewById(R.id.product_detail_parent),
                            getString(R.string.invalid_request)).show();
                }
            }
        };
    }

    /**
     * On a 200 reply it stores the product, its attributes and any support details, renders the
     * view and fetches the steps. The steps therefore reload after every details load, including
     * those started by a language change. A non-200 reply shows the server's message.
     */
    private Response.Listener<ProductDetailResponse> createProductDetailListener() {
        return new Response.Listener<ProductDetailResponse>() {

            @Override
            public void onResponse(ProductDetailResponse response) {
                showProgress(false);
                if (response != null) {
                    if (response.getSuccess() == HttpURLConnection.HTTP_OK) {
                        productDetailResult = response.getProductDetailResult();

                        attributes = response.getAttributes() != null ? response.getAttributes() : null;

                        if (response.getSupportDetails() != null) {
                            AppUtils.setSupportDetails(response.getSupportDetails());
                        }

                        populateProductView();
                        fetchStepDetails();

                    } else {
                        snackbar = SnackbarHelper.make(
                                findViewById(R.id.product_detail_parent),
                                response.getMessage()).show();
                    }
                } else {
                    snackbar = SnackbarHelper.make(
                            findViewById(R.id.product_detail_parent),
                            getString(R.string.invalid_request)).show();
                }
            }
        };
    }

    /**
     * On a 200 reply it replaces the list and opens ListViewActivity with the company, the scan
     * code and productId parsed as an int. Any other status only hides the progress.
     */
    private Response.Listener<TopVerifiedResponse> createTopVerifiedListener() {
        return new Response.Listener<TopVerifiedResponse>() {

            @Override
            public void onResponse(TopVerifiedResponse response) {
                showProgress(false);
                if (response != null) {
                    if (response.getSuccess() == HttpURLConnection.HTTP_OK) {
                        topVerifiedProducts.clear();
                        topVerifiedProducts.addAll(response.getResult());

                        Intent i = new Intent(ProductDetailActivity.this, ListViewActivity.class);
                        i.putParcelableArrayListExtra("companyProductList", topVerifiedProducts);
                        i.putExtra("scanCode", scanCode);
                        i.putExtra("companyName", companyName);
                        i.putExtra("extra_company_id",companyId);
                        i.putExtra("product_id",Integer.parseInt(productId));
                        startActivity(i);
                    }
                }
            }
        };
    }

    /**
     * Caches the steps in ApplicationController, creates stepsCalculation and turns on the check
     * buttons. It scans the step types for camera and frame-capture steps and preloads each
     * question image. A non-200 reply only hides the progress, and a null reply shows the
     * invalid-request snackbar.
     */
    private Response.Listener<StepDetailsResponse> createStepDetailsListener() {
        return new Response.Listener<StepDetailsResponse>() {

            @Override
            public void onResponse(StepDetailsResponse response) {
                showProgress(false);
                if (response != null) {
                    if (response.getSuccess() == HttpURLConnection.HTTP_OK) {

                        try {
                            // An empty step list leaves the check buttons disabled, as setupViews
                            // left them.
                            if(!(response.getStepDetailsResult().isEmpty())){
                                // provide productDetails to step details response
                                response.setProductDetails(productDetailResult);

                                // The response must be stored here before the steps below are
                                // counted.
                                ApplicationController.getInstance().setStepDetails(response);

                                //Initialise stepCalculation Object
                                stepsCalculation = new StepsCalculationBean();
                                // Identifies the product, user and brand in the analytics data
                                // that the initiate listener completes.
                                stepsCalculation.setProductId(String.valueOf(productId));
                                stepsCalculation.setUserId(AppUtils.getPreferenceString(ProductDetailActivity.this, "user_id"));
                                stepsCalculation.setBrandName(brandName);
                                // The buttons become usable only after stepsCalculation exists,
                                // which the initiate listener relies on.
                                confirmBtnTv.setEnabled(true);
                                startCheckBtn.setEnabled(true);
                                newStartCheckBtn.setEnabled(true);

                                // Reset Result count everytime content is fetched
                                ApplicationController.getInstance().setFrameCaptureStepFlag(0);

                                // Type "1" or "5" sets hasCameraStep, which makes location
                                // mandatory in the later refusal checks. Type "8" sets the
                                // frame-capture flag and stores its confidence threshold and any
                                // detection and placement ids.
                                for (int j = 0; j < response.getStepDetailsResult().size(); ++j) {
                                    StepDetailsResult stepDetailsResult = response.getStepDetailsResult().get(j);

                                    if(stepDetailsResult.getQuestionType().equals("1")
                                            || stepDetailsResult.getQuestionType().equals("5")){
                                        hasCameraStep = 1;
                                    }

                                    if(stepDetailsResult.getQuestionType().equals("8")) {
                                        ApplicationController.getInstance().setFrameCaptureStepFlag(1);
                                        AppUtils.setConfidenceThreshold(stepDetailsResult.getConfidence());

                                        // Store detection and placement ids when present
                                        if(stepDetailsResult.getDetectionId() != null)
                                            AppUtils.setDetectionId(stepDetailsResult.getDetectionId());

                                        if(stepDetailsResult.getPlacementId() != null)
                                            AppUtils.setPlacementId(stepDetailsResult.getPlacementId());
                                    }

                                    // SERIAL_EXECUTOR runs the preload tasks one after another in
                                    // the order the steps are listed.
                                    new MediaPreloadTask().executeOnExecutor(
                                            AsyncTask.SERIAL_EXECUTOR,
                                            new String[]{stepDetailsResult.getQuestionImagePath()});
                                }
                                // For example, a single type "8" step gives 1, so a check asks for
                                // the camera first. Two steps, even with one of type "8", give 0.
                                if(response.getStepDetailsResult().size() == 1 && ApplicationController.getInstance().getFrameCaptureStepFlag() == 1 ){
                                    singleStepFlag = 1;
                                }
                                else{
                                    singleStepFlag = 0;
                                }
                            }
                        } catch (Exception e) {
                            // A failure inside the loop, such as a null question type, is only
                            // printed. The buttons may already be on while the flags and preloads
                            // stay partly set.
                            e.printStackTrace();
                        }
                    }
                } else {
                    snackbar = SnackbarHelper.make(
                            findViewById(R.id.product_detail_parent),
                            getString(R.string.invalid_request)).show();
                }
            }
        };
    }

    /**
     * Continues only when getHasSurvey() is 200. It stores getIrId() in reportId and the
     * verification time, clears the cached report state, and opens the report screen.
     */
    private Response.Listener<CheckInResponse> createReportListener() {
        return new Response.Listener<CheckInResponse>() {

            @Override
            public void onResponse(CheckInResponse response) {
                showProgress(false);
                if (response != null) {
                    // Any value other than 200 only hides the progress.
                    if (response.getHasSurvey().intValue() == HttpURLConnection.HTTP_OK) {

                        ApplicationController.getInstance().reportId = response.getIrId();
                        ApplicationController.getInstance().responseDate = response.getVerificationTime();

                        // Clears the selected check-in, the submit id and the cached collections
                        // so the report screen starts without data left from an earlier report.
                        ApplicationController.getInstance().setSelectedCheckIn(null);
                        ApplicationController.getInstance().setSubmitId(null);
                        clearCaches();

                        Intent in = new Intent(ProductDetailActivity.this, ReportFakeActivity.class);
                        // The report screen gets the product, result "2", the report id, the
                        // coordinates and a marker that it was opened from product details.
                        in.putExtra("data", productDetailResult);
                        in.putExtra("result", "2");
                        in.putExtra("ir_id", response.getIrId());
                        in.putExtra("reporting_source", "prod_details");
                        in.putExtra("latitude", latitude);
                        in.putExtra("longitude", longitude);
                        in.putExtra("COMINGFROMPRODDETAILS",1);

                        // Survey URLs are added only when the status code is 1 and the reply
                        // includes survey info.
                        if (response.getStatusCode() != null && response.getStatusCode().intValue() == 1
                                && response.getSurveyInfo() != null) {
                            // Reached only when a survey is attached
                            in.putExtra("survey_url", response.getSurveyInfo().getSurveyUrl());
                            in.putExtra("survey_success_url", response.getSurveyInfo().getSurveySuccessUrl());
                            in.putExtra("survey_failure_url", response.getSurveyInfo().getSurveyFailureUrl());
                        }
                        // Request code 123: a RESULT_OK return makes onActivityResult clear the
                        // session and restart HomeActivity.
                        startActivityForResult(in, 123);
                    }
                } else {
                    snackbar = SnackbarHelper.make(
                            findViewById(R.id.product_detail_parent),
                            getString(R.string.invalid_request)).show();
                }
            }
        };
    }

    /**
     * On a 200 reply it records whether location went with the start, completes and stores
     * stepsCalculation, and saves the verification id, result, reference message and scenario. It
     * then calls proceedToResult. Any other status shows a snackbar and stops.
     */
    private Response.Listener<InitiateVerificationResponse> createInitiateListener() {
        return new Response.Listener<InitiateVerificationResponse>() {

            @Override
            public void onResponse(InitiateVerificationResponse response) {
                showProgress(false);
                if (response.getSuccess() == HttpURLConnection.HTTP_OK) {
                    // The preference is 1 when a non-empty reverseGeoJson was available for the
                    // start, otherwise 0.
                    if (reverseGeoJson != null && reverseGeoJson.length() > 0){
                        AppUtils.savePreferenceInt(ProductDetailActivity.this,
                                "loc_on_start_chk_reported", 1);
                    }
                    else{
                        AppUtils.savePreferenceInt(ProductDetailActivity.this,
                                "loc_on_start_chk_reported", 0);
                    }
                    // Store the data inside stepsData object for analytics purpose
                    stepsCalculation.setVerificationResultId(response.getVerificationResultId());
                    ApplicationController.getInstance().setStepsCalculation(stepsCalculation);

                    if (response.getVerificationResultId() != null)
                        AppUtils.setVerificationResultId(response.getVerificationResultId());
                    // A result of 2 marks the check as fake for proceedToResult. A missing result
                    // is stored as 1.
                    if (response.getVerificationResult() != null) {
                        AppUtils.setVerificationResult(response.getVerificationResult());

                        if (response.getVerificationResult().intValue() == 2)
                            fakeResultFlag = 1;
                    } else {
                        AppUtils.setVerificationResult(1);
                    }
                    if (response.getReferenceMsg() != null)
                        AppUtils.setReferenceMessage(response.getReferenceMsg());
                    if (response.getScenario() != null)
                        AppUtils.setScenario(response.getScenario());

                    showProgress(false);
                } else {
                    snackbar = SnackbarHelper.make(
                            findViewById(R.id.product_detail_parent),
                            getString(R.string.invalid_request)).show();
                    // Returning here skips proceedToResult, so a failed start leaves the user on
                    // this screen.
                    return;
                }
                proceedToResult();
            }
        };
    }

    /**
     * POSTs product_id, the scan code when present, and reverse_geo when non-empty. The check
     * buttons are turned back on before sending, so a failed start can be retried. A JSONException
     * while building the body is only printed, and the request is still sent.
     */
    private void initiateVerification() {
        JSONObject postJSON = new JSONObject();
        showProgress(true);
        try {
            postJSON.put("product_id", productId);
            if (scanCode != null) {
                postJSON.put("code", scanCode);
            }
            if (reverseGeoJson != null && reverseGeoJson.length() > 0) {
                postJSON.put("reverse_geo", reverseGeoJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        confirmBtnTv.setEnabled(true);
        startCheckBtn.setEnabled(true);
        newStartCheckBtn.setEnabled(true);
        ApiService<InitiateVerificationResponse> apiService = new ApiService<>();
        apiService.sendRequest(InitiateVerificationResponse.class, Request.Method.POST, null, postJSON,
                createInitiateListener(), createApiCallback(), TAG, "/wsapi/products/initiate/verification"
                        + "?user_id=" + AppUtils.getPreferenceString(this, "user_id")
                        + "&token=" + AppUtils.getPreferenceString(this, "token")
                        + "&country_id=" + AppUtils.getPreferenceString(this, "prefs_region_country_id"));
    }

    /**
     * Lays the view out at its measured size from the top-left and draws it into a new ARGB_8888
     * bitmap. The view must have been measured: a width or height of 0 makes Bitmap.createBitmap
     * throw IllegalArgumentException.
     */
    public static Bitmap captureViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
        return bitmap;
    }

    /**
     * POSTs the product id, plus reverse_geo when non-empty, as a report from product details.
     * productDetailResult must already be set. The reply goes to createReportListener. Offline, a
     * snackbar offers a retry.
     */
    void submitReport() {
        if (AppUtils.isNetworkConnected(this)) {
            try {
                showProgress(true);

                JSONObject postJSON = new JSONObject();
                postJSON.put("product_id", productDetailResult.getProductId());
                if (reverseGeoJson != null && reverseGeoJson.length() > 0)
                    postJSON.put("reverse_geo", reverseGeoJson);
                String countryId = AppUtils.getPreferenceString(this, "prefs_region_country_id");
                ApiService<CheckInResponse> apiService = new ApiService<>();
                apiService.sendRequest(CheckInResponse.class, Request.Method.POST, null, postJSON,
                        createReportListener(), createApiCallback(), TAG, "/wsapi/reports"
                                + "?user_id=" + AppUtils.getPreferenceString(this, "user_id")
                                + "&token=" + AppUtils.getPreferenceString(this, "token")
                                + "&country_id=" + countryId
                                + "&reporting_source=prod_details");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            snackbar = SnackbarHelper.make(
                    findViewById(R.id.product_detail_parent),
                    getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry))
                    .setActionListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            submitReport();
                        }
                    }).show();
        }
    }

    /**
     * When online with non-zero coordinates, it asks the platform Geocoder (English, one result)
     * for an address and builds reverseGeoJson, then lets fetchReverseGeocode(true) start the
     * verification. When no address is found, on any exception, or with zero coordinates, it
     * starts the verification directly. When offline, it turns the buttons back on and shows a
     * snackbar.
     */
    private void resolveLocationForInitiate() {
        if (AppUtils.isNetworkConnected(this)) {
            if (latitude != 0 && longitude != 0) {
                try {
                    Geocoder geocoder = new Geocoder(this, Locale.ENGLISH);
                    List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);

                    bestAddress = addresses.isEmpty() ? null : addresses.get(0);
                    if (bestAddress != null) {
                        Log.d("Current Address::", bestAddress.toString());
                        reverseGeoJson = new JSONObject();
                        // Uses the thoroughfare if present. Otherwise it keeps the comma-separated
                        // parts of the first address line before the part equal to the locality.
                        // For example, "12 Park Rd, Block B, Springfield, ST 1" with locality
                        // "Springfield" gives "12 Park Rd,  Block B, ". With no matching part, the
                        // whole line is kept with a trailing ", ".
                        String allInfo = "";
                        if (bestAddress.getThoroughfare() != null) {
                            allInfo = bestAddress.getThoroughfare();
                        } else {
                            String[] contentsFromFullAdd = bestAddress.getAddressLine(0).split(",");

                            for (int i = 0; i < contentsFromFullAdd.length; i++) {
                                if (contentsFromFullAdd[i].trim().equalsIgnoreCase(bestAddress.getLocality()))
                                    break;
                                else
                                    allInfo += contentsFromFullAdd[i] + ", ";
                            }
                        }
                        reverseGeoJson.put("street_address", allInfo);
                        reverseGeoJson.put("locality", bestAddress.getSubLocality());
                        reverseGeoJson.put("city", bestAddress.getLocality());
                        reverseGeoJson.put("state", bestAddress.getAdminArea());
                        reverseGeoJson.put("district", bestAddress.getSubAdminArea());
                        reverseGeoJson.put("pin", bestAddress.getPostalCode());
                        reverseGeoJson.put("full_address", bestAddress.getAddressLine(0));
                        reverseGeoJson.put("country", bestAddress.getCountryName());
                        reverseGeoJson.put("country_code", bestAddress.getCountryCode());
                        reverseGeoJson.put("latitude", bestAddress.getLatitude());
                        reverseGeoJson.put("longitude", bestAddress.getLongitude());
                        fetchReverseGeocode(true);
                    }else{
                        initiateVerification();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                    crashlytics.log("Exception on setting location object");
                    crashlytics.recordException(ex);
                    initiateVerification();
                }
            }else{
                crashlytics.log("latitude and longitude 0 in product detail screen");
                initiateVerification();
            }
        } else {
            confirmBtnTv.setEnabled(true);
            startCheckBtn.setEnabled(true);
            newStartCheckBtn.setEnabled(true);

            snackbar = SnackbarHelper.make(
                    findViewById(R.id.product_detail_parent),
                    getString(R.string.no_internet_connection)).show();
        }
    }

    /**
     * Uses the same geocoding steps as resolveLocationForInitiate, but calls
     * fetchReverseGeocode(false). Whenever it is online, it then calls submitReport once the
     * geocoding attempt has ended, whatever its outcome, without waiting for the web reply.
     */
    private void resolveLocationForReport() {
        if (AppUtils.isNetworkConnected(this)) {
            if (latitude != 0 && longitude != 0) {
                try {
                    Geocoder geocoder = new Geocoder(this, Locale.ENGLISH);
                    List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);

                    bestAddress = addresses.isEmpty() ? null : addresses.get(0);
                    if (bestAddress != null) {
                        Log.d("Current Address::", bestAddress.toString());
                        reverseGeoJson = new JSONObject();
                        String allInfo = "";
                        if (bestAddress.getThoroughfare() != null) {
                            allInfo = bestAddress.getThoroughfare();
                        } else {
                            String[] contentsFromFullAdd = bestAddress.getAddressLine(0).split(",");

                            for (int i = 0; i < contentsFromFullAdd.length; i++) {
                                if (contentsFromFullAdd[i].trim().equalsIgnoreCase(bestAddress.getLocality()))
                                    break;
                                else
                                    allInfo += contentsFromFullAdd[i] + ", ";
                            }
                        }
                        reverseGeoJson.put("street_address", allInfo);
                        reverseGeoJson.put("locality", bestAddress.getSubLocality());
                        reverseGeoJson.put("city", bestAddress.getLocality());
                        reverseGeoJson.put("state", bestAddress.getAdminArea());
                        reverseGeoJson.put("district", bestAddress.getSubAdminArea());
                        reverseGeoJson.put("pin", bestAddress.getPostalCode());
                        reverseGeoJson.put("full_address", bestAddress.getAddressLine(0));
                        reverseGeoJson.put("country", bestAddress.getCountryName());
                        reverseGeoJson.put("country_code", bestAddress.getCountryCode());
                        reverseGeoJson.put("latitude", bestAddress.getLatitude());
                        reverseGeoJson.put("longitude", bestAddress.getLongitude());
                        fetchReverseGeocode(false);
                    }else{
                        crashlytics.log("best match is null in prod detail");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                    crashlytics.log("Exception on setting location object");
                    crashlytics.recordException(ex);
                }
            }
            else{
                crashlytics.log("latitude and longitude 0 in product detail screen");
            }
            submitReport();
        } else {
            snackbar = SnackbarHelper.make(
                    findViewById(R.id.product_detail_parent),
                    getString(R.string.no_internet_connection)).show();
        }
    }

    /**
     * Delegates to PermissionUtils with request code 1004. When it returns true the share runs
     * immediately. Otherwise the outcome comes back through onRequestPermissionsResult, which
     * forwards to PermissionUtils and then to the PermissionCallback methods below.
     */
    private boolean hasStoragePermission() {
        return PermissionUtils.requestPermissions(this, null, storagePermissions, 1004);
    }

    /**
     * Required by CacheListener. It has no body.
     */
    @Override
    public void onCacheAvailable(File fileObject, String fttype, int permissionRequest) {

    }

    /**
     * Only the storage request (1004) is handled. A full grant writes and shares the image.
     */
    @Override
    public void onPermissionGranted(int permRequest) {
        switch (permRequest){
            case 1004:
                shareProductImage();
                break;
            default:
                break;
        }
    }

    /**
     * A partial grant of the storage pair is handled like a refusal and shows the settings prompt.
     */
    @Override
    public void onPartialPermissionGrant(int permRequest, Object[] grantedPermissions) {
        switch (permRequest){
            case 1004:
                showStorageRationale();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionDenied(int permRequest) {
        switch (permRequest){
            case 1004:
                showStorageRationale();
                break;
            default:
                break;
        }
    }

    /**
     * Posts to the current thread's looper with no delay. It fades the loader over one second,
     * moves it down by its own height with no animation, then hides it with GONE.
     */
    private void fadeOutLoader(){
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
                                            public void onAnimationEnd(Animator animator) {
                                                super.onAnimationEnd(animator);
                                                productImgLoader.setVisibility(View.GONE);
                                            }
                                        });
                                super.onAnimationEnd(animation);
                            }
                        });
            }
        }, 0L);
    }

    /**
     * Initialises the analytics, views, button listeners and sizes, then reads the intent extras
     * to choose the scan path or the fetch path. It then sets up the language popup and starts
     * location tracking. It also sets ApplicationController.isDebug to TRUE, which onResume passes
     * on to the location tracker.
     */
    @Override
    public void setupViews() {
        ApplicationController.getInstance().isDebug = Boolean.TRUE;

        try {
            crashlytics = FirebaseCrashlytics.getInstance();
            facebookLogger = AppEventsLogger.newLogger(this);
            clevertapApi = CleverTapAPI.getDefaultInstance(this);
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.setCurrentScreen(this,getResources().getString(R.string .analytics_product_detail_title),getClass().getName());
            tracker = ((ApplicationController) getApplication()).getTracker(ApplicationController.TrackerType.APP_TRACKER);
            tracker.setScreenName(getResources().getString(R.string.analytics_product_detail_title));
            tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        }catch (Exception ex){
            ex.printStackTrace();
        }

        locationManager = (LocationManager)getApplicationContext().getSystemService(LOCATION_SERVICE);
        termsConditionsManager = new TermsConditionsManager(this, TAG);

        confirmBtnTv = (TextView) findViewById(R.id.product_detail_confirm_btn_tv);
        btnLayout = (LinearLayout) findViewById(R.id.btnLayout);
        newBtnLayout = (LinearLayout) findViewById(R.id.new_btn_layout);
        startCheckBtn = (TextView) findViewById(R.id.start_check_btn);
        notMyProdBtn = (TextView) findViewById(R.id.not_my_prod_btn);
        newStartCheckBtn = (TextView) findViewById(R.id.new_start_check_btn);
        reportNowBtn = (TextView) findViewById(R.id.report_now_btn);
        reportNowBtnTv = (TextView) findViewById(R.id.report_now_btn_tv);
        languageSelect = (LinearLayout)findViewById(R.id.language_select);
        languageTv = (TextView)findViewById(R.id.language_tv);
        productShareIv = (ImageView) findViewById(R.id.product_share_iv);
        attributesTv = (TextView) findViewById(R.id.attributes_tv);

        // The check buttons start disabled and are enabled by the step listener once steps are
        // cached.
        startCheckBtn.setOnClickListener(this);
        startCheckBtn.setEnabled(false);
        newStartCheckBtn.setOnClickListener(this);
        newStartCheckBtn.setEnabled(false);
        reportNowBtn.setOnClickListener(this);
        reportNowBtnTv.setOnClickListener(this);
        notMyProdBtn.setOnClickListener(this);
        languageSelect.setOnClickListener(this);
        productShareIv.setOnClickListener(this);

        confirmBtnTv.setOnClickListener(this);
        confirmBtnTv.setEnabled(false);

        parentLayout = (LinearLayout) findViewById(R.id.product_detail_parent);
        productImgLoader = (ImageView) findViewById(R.id.product_img_loader);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Rounds 80% of the screen width. For example, 1080 px gives 864 px for both the loader
        // and the product image.
        imageSize = (int) Math.round(metrics.widthPixels * 0.80);
        productImgLoader.getLayoutParams().width = imageSize;
        productImgLoader.getLayoutParams().height = imageSize;

        productImgLoader.requestLayout();

        languageSelect.setVisibility(View.VISIBLE);
        // Posted so the Glide load of the raw loader animation runs after setupViews returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Glide
                        .with(ProductDetailActivity.this)
                        .load(R.raw.loader_square)
                        .into(productImgLoader);
            }
        });

        headerCenterImage = (TextView) findViewById(R.id.header_center_image);
        ImageView chkLogo = (ImageView) findViewById(R.id.image);
        chkLogo.setVisibility(View.GONE);
        headerCenterImage.setVisibility(View.VISIBLE);
        setLeftIconResource(R.drawable.ic_back_white);

        Bundle params = getIntent().getExtras();

        if (params != null) {
            // The scan path needs "scanPath" equal to "true" and a "productDetails" extra. If
            // "scanPath" is true but "productDetails" is missing, nothing is loaded.
            if (params.containsKey("scanPath") && params.get("scanPath").equals("true")) {
                if (params.containsKey("productDetails")) {
                    scanPathMode = 1;
                    productDetailResult = params.getParcelable("productDetails");
                    companyId = params.getInt("extra_company_id");
                    companyName = params.getString("companyName");

                    if (params.containsKey("scanCode")) {
                        scanCode = params.getString("scanCode");
                        // verificationResult and the scanned code are stored in AppUtils only when
                        // a scanCode extra is present.
                        verificationResult = params.getInt("verificationResult");
                        AppUtils.setScannedCode(scanCode);
                        AppUtils.setVerificationResult(verificationResult);
                    }
                    productId = productDetailResult.getProductId();
                    brandName = productDetailResult.getBrandName();
                    if (params.containsKey("supportDetails")) {
                        supportDetails = params.getParcelable("supportDetails");
                        AppUtils.setSupportDetails(supportDetails);
                    }
                    // The attributes extra is a JSON string parsed by Gson into a LinkedHashMap,
                    // which keeps its key order for display.
                    final LinkedHashMap<String,String> attributes =  params.containsKey("attributes") ? ((LinkedHashMap<String, String>)new Gson().fromJson(getIntent().getStringExtra("attributes"), new TypeToken<LinkedHashMap<String, String>>() {}.getType())) : null;

                    this.attributes = attributes;

                    // The product is rendered from the extras first. Steps and languages are then
                    // fetched; since scanPathMode is 1, the language reply does not refetch the
                    // details.
                    populateProductView();
                    fetchStepDetails();
                    fetchLanguages();
                }
            }else {
                // Here the product is known only by id, so fetchLanguages starts the languages,
                // details and steps chain.
                scanPathMode = 0;
                productId = params.getString("extra_string_name_key");
                brandName = params.getString("extra_string_brand_name_key");
                companyId = params.getInt("extra_company_id");
                if (params.containsKey("scanCode")) {
                    scanCode = params.getString("scanCode");
                    AppUtils.setScannedCode(scanCode);
                }
                fetchLanguages();

                if (params.containsKey("flagCheckCode")) {
                    flagCheckCode = params.getInt("flagCheckCode");
                }
                if (params.containsKey("isVerified")) {
                    isVerified = params.getInt("isVerified");
                }
                // For example, result "fake" gives 1. flagCheckCode 1 with isVerified 1 leaves 0,
                // as does the absence of both extras.
                if (params.containsKey("result")
                        && params.getString("result").equals("fake")) {
                    fakeResultFlag = 1;
                }
                else {
                    if (flagCheckCode == 1 && isVerified == 0) {
                        fakeResultFlag = 1; // flagged and not verified counts as fake
                    }
                }
            }
        }

        // Created once, anchored to the language label, 40% of the screen width and modal, so taps
        // outside only dismiss it.
        if (languagePopup == null) {
            languagePopup = new ListPopupWindow(this);
        }
        languagePopup.setAnchorView(languageTv);
        int displayWidth = getResources().getDisplayMetrics().widthPixels;
        popupWidth = (int) (displayWidth*0.4);
        languagePopup.setWidth(popupWidth);
        languagePopup.setModal(true);
        // A pick with a non-null code moves the tick, sets the content language, updates the label
        // and reloads the details, which also reloads the steps. It logs the choice to the three
        // analytics loggers. The pick is not saved to preferences here.
        languagePopup.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (languageList.get(position).getLanguageCode() != null) {
                    selectedLanguageIndex = position;
                    languageAdapter.notifyDataSetChanged();
                    contentLanguage = languageList.get(position).getLanguageCode();
                    languagePopup.dismiss();

                    languageTv.setText(languageList.get(position).getLanguageName());

                    fetchProductDetails();

                    Bundle extra = new Bundle();
                    extra.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.analytics_event_language_option_clicked));
                    extra.putString("selected_lang", languageList.get(position).getLanguageName());

                    firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_language_option_clicked), extra);

                    HashMap<String, Object> map = new HashMap<>();
                    map.put("selected_lang", languageList.get(position).getLanguageName());

                    clevertapApi.event.push(getResources().getString(R.string.analytics_event_language_option_clicked), map);

                    facebookLogger.logEvent(getResources().getString(R.string.analytics_event_language_option_clicked), extra);
                }
            }
        });

        try {
            extraString2 = getIntent().getStringExtra("extra_string2_data");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Started here with false. onResume starts it again with isDebug.
        locationTracker = AppUtils.startLocationTracker(this, false);
        AppUtils utils = new AppUtils();
        // Pads the top of the content by the status bar height.
        parentLayout.setPadding(0, utils.getStatusBarHeight(this) , 0, 0);
    }

    /**
     * Clears the dynamic infos and the session, then finishes with a slide animation, the same
     * cleanup that onBackPressed does.
     */
    @Override
    public void handleNavigationClick() {
        ApplicationController.getInstance().getDynamicInfos().clear();
        AppUtils.clearSession();

        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Resets the offline flag and empties the shared ApplicationController collections. The report
     * listener calls it before opening the report screen.
     */
    public void clearCaches() {
        ApplicationController.getInstance().isOffline = Boolean.FALSE;

        ApplicationController.getInstance().getPendingShares().clear();
        ApplicationController.getInstance().getMetaResults().clear();
        ApplicationController.getInstance().getBooleanMap().clear();
        ApplicationController.getInstance().getListsByKey().clear();
        ApplicationController.getInstance().getTagMap().clear();
        ApplicationController.getInstance().getBooleanMap().clear();
        ApplicationController.getInstance().getStringMap().clear();
        ApplicationController.getInstance().getShareList().clear();
        ApplicationController.getInstance().getExtraMap().clear();
        ApplicationController.getInstance().getUrlMap().clear();
    }

    /**
     * Code 10 returns from the guest login started by the report button. Code 123 returns from the
     * report screen. Code 4 returns from location settings during a check, and code 54321 during a
     * report.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 10 && resultCode == RESULT_OK) {
            // A successful login continues straight into the report's location checks.
            checkLocationForReport();
        } else if (requestCode == 123 && resultCode == RESULT_OK) {
            AppUtils.clearSession();
            ApplicationController.getInstance().getDynamicInfos().clear();

            Intent intentMain = new Intent(getApplicationContext(), HomeActivity.class);
            // CLEAR_TASK with NEW_TASK replaces the whole back stack with HomeActivity.
            intentMain.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intentMain.putExtra("extra_string_data",true);
            startActivity(intentMain);
            overridePendingTransition(R.anim.animate_none, R.anim.bottom_sheet_hide);

        }else if(requestCode == 4){
            // If GPS is now on, the check restarts its location steps. Otherwise it decides
            // whether the check may start without location.
            if(isGpsEnabled())
                checkLocationPermission();
            else {
                // Location is mandatory when the loc_on_start_chk preference is 1,
                // reporting_available is "1" and the user-group company id equals the product's
                // company id, or when the steps include a camera step. For example, preference 1,
                // reporting "1", companies 7 and 7 means only a toast is shown. Preference 0 with
                // no camera step starts the check without location.
                if ((AppUtils.getPreferenceInt(this, "loc_on_start_chk") != 1 || !productDetailResult.getReporting_available().equalsIgnoreCase("1") ||
                        AppUtils.getPreferenceInt(this, "company_id_for_user_group") !=
                                Integer.parseInt(productDetailResult.getCompanyId())) && hasCameraStep != 1)  {
                    AppUtils.stepReferenceMessages = null;
                    AppUtils.stepScenarios = null;
                    initiateVerification();
                }
                else{
                    confirmBtnTv.setEnabled(true);
                    startCheckBtn.setEnabled(true);
                    newStartCheckBtn.setEnabled(true);
                    Toast.makeText(ProductDetailActivity.this,getString(R.string.permission_required), Toast.LENGTH_SHORT).show();
                }
            }
        }else if(requestCode== 54321){
            // Unlike a check, a report never continues without GPS: it only shows a toast.
            if(isGpsEnabled())
                checkLocationForReport();
            else {
                Toast.makeText(this,getString(R.string.permission_required), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * super.onBackPressed finishes first, then the dynamic infos and session are cleared.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ApplicationController.getInstance().getDynamicInfos().clear();
        AppUtils.clearSession();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * The three check buttons share one path. The favourite, share, report, not-my-product and
     * language controls each have their own case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_start_check_btn:
            case R.id.start_check_btn:
            case R.id.product_detail_confirm_btn_tv:
                // A single frame-capture step needs the camera, so its permission is checked
                // before location.
                if(singleStepFlag == 1){
                    checkCameraPermission();
                }
                else{
                    disableCheckButtons();
                }
                break;
            case R.id.not_my_prod_btn:
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.analytics_event_not_my_product));
                firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_not_my_product), params);
                clevertapApi.event.push(getResources().getString(R.string.analytics_event_not_my_product));
                facebookLogger.logEvent(getResources().getString(R.string.analytics_event_not_my_product));

                // Opens the company's other products through the top-verified request.
                fetchTopVerified();
                break;
            case R.id.product_detail_fav_checkbox:
                // Guests get the login dialog with false, so cancelling does not refetch steps.
                if(AppUtils.getPreferenceString(ProductDetailActivity.this, "prefs_guest_user").equals("1")){
                    showLoginDialog(false);
                }else if (AppUtils.isNetworkConnected(this)) {
                    // FavoriteToggle gets the current state. Its callback stores the new value and
                    // re-renders the whole view, which also rebinds the share card and reloads the
                    // image.
                    new FavoriteToggle(this, productId, productDetailResult.getIsFavorite()) {
                        @Override
                        public void onFavoriteUpdated(String isFavorite) {
                            productDetailResult.setIsFavorite(isFavorite);
                            populateProductView();
                        }
                    }.toggle();
                } else {
                    snackbar = SnackbarHelper.make(
                            findViewById(R.id.product_detail_parent),
                            getString(R.string.no_internet_connection))
                            .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                            .setActionText(getString(R.string.retry))
                            .setActionListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Retrying simulates a tap, so the guest and connectivity
                                    // checks run again.
                                    favCheckbox.performClick();
                                }
                            }).show();
                }
                break;
            case R.id.product_share_iv:
                if (!shareDisabled) {
                    Bundle pm = new Bundle();
                    pm.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.analytics_event_result_share));
                    pm.putString("product_id",productId);

                    firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_result_share), pm);

                    HashMap<String, Object> map = new HashMap<>();
                    map.put("product_id",productId);

                    clevertapApi.event.push( getResources().getString(R.string.analytics_event_result_share), map);
                    facebookLogger.logEvent(getResources().getString(R.string.analytics_event_result_share), pm);

                    // Without a grant here, the share runs later from onPermissionGranted.
                    if(hasStoragePermission())
                    shareProductImage();
                }
                break;
            case R.id.report_now_btn:
            case R.id.report_now_btn_tv:
                // Guests are sent to login with request code 10, and onActivityResult resumes the
                // report after a successful login.
                if(AppUtils.getPreferenceString(ProductDetailActivity.this, "prefs_guest_user").equals("1"))  {
                    try {
                        showProgress(false);
                        Intent login= new Intent(ProductDetailActivity.this, LoginFirstStepScreen.class);
                        login.putExtra("source","prod_details");
                        startActivityForResult(login,10);
                        overridePendingTransition(android.R.anim.fade_in, R.anim.bottom_sheet_show);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else checkLocationForReport();
                break;
            // The same control opens and closes the popup.
            case R.id.language_select:
                if(languagePopup.isShowing())
                    languagePopup.dismiss();
                else
                    languagePopup.show();
                break;
        }
    }

    /**
     * Hides the progress, removes any pending single location updates for this activity, and stops
     * the geocode queue's dispatchers so queued requests are not sent after the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        try {
            showProgress(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        if (geocodeQueue != null) {
            geocodeQueue.stop();
            geocodeQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Uses request code 2 when the location permission is missing. With GPS on, it clears the
     * cached step messages, re-enables the buttons, takes coordinates and continues into
     * resolveLocationForInitiate. With GPS off and a connection, a non-cancelable dialog offers
     * settings (code 4) or a decision on starting without location. Offline, it re-enables the
     * buttons and shows a snackbar.
     */
    public void checkLocationPermission() {
        boolean gps_enabled = isGpsEnabled();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
        } else {

            // Check if location is enabled ?
            if (gps_enabled) {
                AppUtils.stepReferenceMessages = null;
                AppUtils.stepScenarios = null;

                confirmBtnTv.setEnabled(true);
                startCheckBtn.setEnabled(true);
                newStartCheckBtn.setEnabled(true);

                LocationTracker mSingleShotLocationProvider= LocationTracker.getInstance(ProductDetailActivity.this);
                // Prefers the tracker's location, then the GPS provider's last known fix.
                // Otherwise it falls back to the tracker's coordinates, which may be 0 and then
                // make resolveLocationForInitiate skip geocoding.
                if((lastLocation = mSingleShotLocationProvider.getLocation())!=null){
                    latitude = mSingleShotLocationProvider.getLatitude();
                    longitude = mSingleShotLocationProvider.getLongitude();

                }else {
                    if (locationManager != null) {
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                        } else {
                            latitude = mSingleShotLocationProvider.getLatitude();
                            longitude = mSingleShotLocationProvider.getLongitude();
                        }
                    } else {
                        latitude = mSingleShotLocationProvider.getLatitude();
                        longitude = mSingleShotLocationProvider.getLongitude();
                    }
                }

                resolveLocationForInitiate();
            } else {

                // notify user
                if(AppUtils.isNetworkConnected(this)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getResources().getString(R.string.allow_location_access));
                    builder.setPositiveButton(getResources().getString(R.string.ok_caps), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 4);
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {


                            // Same rule as the settings-return branch in onActivityResult. A
                            // mandatory location only re-enables the buttons with a toast.
                            // Otherwise the check starts without location.
                            if ((AppUtils.getPreferenceInt(ProductDetailActivity.this, "loc_on_start_chk") == 1 && productDetailResult.getReporting_available().equalsIgnoreCase("1") &&
                                    AppUtils.getPreferenceInt(ProductDetailActivity.this, "company_id_for_user_group") ==
                                            Integer.parseInt(productDetailResult.getCompanyId())) || hasCameraStep == 1)
                            {
                                confirmBtnTv.setEnabled(true);
                                startCheckBtn.setEnabled(true);
                                newStartCheckBtn.setEnabled(true);
                                Toast.makeText(ProductDetailActivity.this, getString(R.string.gps_permission_required), Toast.LENGTH_SHORT).show();
                            }
                            else {
                                AppUtils.stepReferenceMessages = null;
                                AppUtils.stepScenarios = null;
                                initiateVerification();
                            }
                        }
                    });
                    // Not cancelable, so the user must pick one of the two buttons and the buttons
                    // disabled by disableCheckButtons are handled.
                    builder.setCancelable(false);
                    builder.show();
                } else {
                    confirmBtnTv.setEnabled(true);
                    startCheckBtn.setEnabled(true);
                    newStartCheckBtn.setEnabled(true);
                    snackbar = SnackbarHelper.make(findViewById(R.id.product_detail_parent),
                            getString(R.string.no_internet_connection))
                            .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                            .setActionText(getString(R.string.retry)).show();
                    return;
                }

            }
        }
    }

    /**
     * Uses request code 12345 when the location permission is missing. With GPS on and no tracker
     * location, it requests one GPS and one network update and returns, continuing in
     * onLocationChanged. Otherwise it uses the tracker's coordinates. With GPS off, a dialog
     * offers settings (code 54321) or a toast.
     */
    public void checkLocationForReport() {
        boolean gps_enabled = isGpsEnabled();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 12345);
        } else {

            // Check if location is enabled ?
            if (gps_enabled) {
                AppUtils.stepReferenceMessages = null;
                AppUtils.stepScenarios = null;

                LocationTracker mSingleShotLocationProvider= LocationTracker.getInstance(ProductDetailActivity.this);
                // If locationManager is null, the tracker's coordinates are used even when it has
                // no location.
                if((lastLocation = mSingleShotLocationProvider.getLocation()) == null && locationManager != null){
                    // The report continues from onLocationChanged
                    locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, null);
                    locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, null);
                    return;
                }
                latitude = mSingleShotLocationProvider.getLatitude();
                longitude = mSingleShotLocationProvider.getLongitude();

                resolveLocationForReport();
            } else {

                // notify user
                if(AppUtils.isNetworkConnected(this)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getResources().getString(R.string.allow_location_access));
                    builder.setPositiveButton(getResources().getString(R.string.ok_caps), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 54321);
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                                // Cancelling only shows a toast. The report is not sent.
                                Toast.makeText(ProductDetailActivity.this, getString(R.string.gps_permission_required), Toast.LENGTH_SHORT).show();
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                } else {
                    snackbar = SnackbarHelper.make(findViewById(R.id.product_detail_parent),
                            getString(R.string.no_internet_connection))
                            .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                            .setActionText(getString(R.string.retry)).show();
                    return;
                }

            }
        }
    }

    /**
     * Request codes are 1 for the camera before a check, 2 for location for a check, 12345 for
     * location for a report, and 1004 for storage before a share. An empty result array, as from
     * an interrupted request, is treated as a refusal.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grant array counts as a refusal in cases 1, 2 and 12345.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    disableCheckButtons();
                } else {
                    Toast.makeText(ProductDetailActivity.this,getString(R.string.permission_required), Toast.LENGTH_SHORT).show();
                }
                break;

            case 2:
                // A grant reruns checkLocationPermission, which now goes past the permission
                // request.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkLocationPermission();
                } else {
                    // Same mandatory-location rule as in onActivityResult. If location is not
                    // required, the check starts without it. Otherwise the buttons come back on
                    // with a toast.
                    if ((AppUtils.getPreferenceInt(ProductDetailActivity.this, "loc_on_start_chk") != 1 || !productDetailResult.getReporting_available().equalsIgnoreCase("1") ||
                            AppUtils.getPreferenceInt(ProductDetailActivity.this, "company_id_for_user_group") !=
                                    Integer.parseInt(productDetailResult.getCompanyId())) && hasCameraStep != 1) {
                        AppUtils.stepReferenceMessages = null;
                        AppUtils.stepScenarios = null;
                        initiateVerification();
                    }
                    else {
                        Toast.makeText(ProductDetailActivity.this,
                                getString(R.string.permission_required), Toast.LENGTH_SHORT).show();
                        confirmBtnTv.setEnabled(true);
                        startCheckBtn.setEnabled(true);
                        newStartCheckBtn.setEnabled(true);
                    }
                }
                break;
            case 12345:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkLocationForReport();
                } else {
                    Toast.makeText(ProductDetailActivity.this, getString(R.string.permission_required), Toast.LENGTH_SHORT).show();
                }
                break;
            case 1004:
                // PermissionUtils turns the raw result into one of the PermissionCallback calls
                // above.
                PermissionUtils.onPermissionsResult(this, requestCode, permissions, grantResults, this);
                break;

        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Cancel the other pending single update so the report is sent only once
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        // The first fix from either provider replaces the coordinates, and the report continues
        // with geocoding and submitReport.
        latitude = location.getLatitude();
        longitude = location.getLongitude();

        resolveLocationForReport();
    }

    /**
     * No-op. Provider and status changes do not affect this screen.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-allows sharing each time the screen returns to the foreground.
        shareDisabled = false;

        locationTracker = AppUtils.startLocationTracker(this, ApplicationController.getInstance().isDebug);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the tracker's GPS updates while the screen is not visible. onResume starts a new
        // tracker.
        if (locationTracker != null) {
            locationTracker.stopUsingGps();
        }
    }

    /**
     * Keeps a reference to the list it was given, which is the activity's strings list. It draws
     * each row with the list-row layout and a tick on selectedLanguageIndex.
     */
    class LanguageAdapter extends ArrayAdapter<String> {

        Context context;
        int layoutResource;
        private List<String> items;

        public LanguageAdapter(Context context, int layoutResource, List<String> items) {
            super(context, layoutResource, items);
            this.context = context;
            this.layoutResource = layoutResource;
            this.items = items;

            // Sets the activity's inflater, which getView uses for new rows.
            ProductDetailActivity.this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;

            // Rows are recycled. A new row stores its TextView in a ViewHolder tag so recycled
            // rows skip findViewById for the text.
            if (convertView == null) {
                convertView = ProductDetailActivity.this.layoutInflater.inflate(R.layout.layout_search_product_list_row, parent, false);
                vh = new ViewHolder();
                vh.textView = (TextView) convertView.findViewById(R.id.row_search_product_list_item_tv);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // The white background and hidden divider are set on every bind, since the shared row
            // layout is styled differently elsewhere.
            vh.textView.setBackgroundColor(ProductDetailActivity.this.getResources().getColor(R.color.app_color_white));
            View line_grey = convertView.findViewById(R.id.line_grey);
            line_grey.setVisibility(View.GONE);

            // Both branches are needed: a recycled row that showed the tick must have it cleared.
            if(position == ProductDetailActivity.this.selectedLanguageIndex)
                vh.textView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_tick_bsec, 0);
            else
                vh.textView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

            String item = this.getItem(position);

            vh.textView.setText(item);

            return convertView;
        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        class ViewHolder {
            TextView textView;
        }
    }

    /**
     * Preloads a step's question image into Glide's cache at 1080 x 555. A URL containing ".mp4"
     * is returned without preloading, and onPostExecute does nothing with it.
     */
    class MediaPreloadTask extends AsyncTask<String, Void, String> {
        int loadedCount = 0;
        com.danikula.videocache.HttpProxyCacheServer mediaCache = ApplicationController.getInstance().getVideoCacheProxy();

        @Override
        protected String doInBackground(String... params) {
            String url = null;

            try {
                // No parameter, or a null URL, skips the load and returns null.
                if (params.length > 0) {
                    url = params[0];
                }

                if (url != null) {
                    if (!url.contains(".mp4")) {
                        Glide.with(getApplicationContext())
                                .load(url)
                                .preload(1080, 555);
                    } else {
                        return url;
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            } catch (OutOfMemoryError e2) {
                e2.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String url) {
        }
    }
}
