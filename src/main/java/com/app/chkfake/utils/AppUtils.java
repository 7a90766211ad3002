package com.app.chkfake.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.app.chkfake.ApplicationController;
import com.app.chkfake.activity.BaseActivity;
import com.app.chkfake.activity.DlrValidateFrameCaptureActivity;
import com.app.chkfake.activity.DlrValidateScanActivity;
import com.app.chkfake.activity.EducationalResultScreen;
import com.app.chkfake.activity.HomeActivity;
import com.app.chkfake.activity.ProductCounterfeitActivity;
import com.app.chkfake.activity.ProductImageMcqVerificationActivity;
import com.app.chkfake.activity.ProductScanActivity;
import com.app.chkfake.activity.ProductTextMcqVerificationActivity;
import com.app.chkfake.activity.ProductTypeCyphemeActivity;
import com.app.chkfake.activity.WebViewActivity;
import com.app.chkfake.beans.productdetailbean.SupportDetails;
import com.app.chkfake.beans.stepdetailsbean.StepAnswerList;
import com.app.chkfake.beans.stepdetailsbean.StepDetailsResult;
import com.app.chkfake.beans.stepdetailsbean.StepQuestionsArrayResult;
import com.app.chkfake.beans.stepdetailsbean.StepsCalculationBean;
import com.app.chkfake.customUi.LoadingDialog;
import com.traceology.delarue.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Shared helpers: the preference store, network and keyboard state, small dialogs, the validation
 * patterns, location tracking and the state of the running product verification (the step flow
 * from ProductDetailActivity to EducationalResultScreen).
 */
public class AppUtils {

    private static final Pattern NON_BLANK_PATTERN = Pattern.compile("(?s).*\\S.*");
    private static final Pattern PASSWORD_PATTERN = Pattern.compile("(?s).{6,}");
    private static final Pattern NAME_PATTERN = Pattern.compile("[\\p{L} .'-]{2,}");
    private static final Pattern PHONE_PATTERN = Pattern.compile("\\+?[0-9]{8,12}");

    /**
     * Reference message per step position, kept for the result screen. Null until a step stores
     * one; the array is as long as the step list.
     */
    public static String[] stepReferenceMessages;

    /**
     * Scenario per step position, filled in step with stepReferenceMessages.
     */
    public static String[] stepScenarios;

    private static String scannedCode;
    private static int verificationResult;
    private static String referenceMsg;
    private static String scenario;
    private static String verificationResultId;
    private static SupportDetails supportDetails;
    private static float confidenceThreshold;
    private static Integer detectionId;
    private static Integer placementId;

    /**
     * Height of the system status bar in pixels, or 0 when the platform has no such dimension.
     */
    public int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * The one preference store of the app: the default shared preferences, which SplashActivity
     * also reads directly ("launchType") and which logout clears.
     */
    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns "" when the key was never saved.
     */
    public static String getPreferenceString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void savePreferenceString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    /**
     * Returns 0 when the key was never saved.
     */
    public static int getPreferenceInt(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    public static void savePreferenceInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).commit();
    }

    /**
     * Returns false when the key was never saved.
     */
    public static boolean getPreferenceBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void savePreferenceBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Hides the keyboard of the focused view. Only an activity has one, so any other context is
     * ignored.
     */
    public static void hideKeyboard(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            View view = activity.getCurrentFocus();
            if (view == null) {
                view = activity.getWindow().getDecorView();
            }
            hideKeyboardForView(context, view);
        }
    }

    public static void hideKeyboardForView(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void focusAndShowKeyboard(Context context, View view) {
        view.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Sets the text only when both the view and the text exist, so a missing view or value leaves
     * the layout as it is.
     */
    public static void setTextSafely(TextView textView, String text) {
        if (textView != null && text != null) {
            textView.setText(text);
        }
    }

    /**
     * Upper-cases the first character, for example "india" becomes "India".
     */
    public static String capitalize(String text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * Formats a time in milliseconds with the given SimpleDateFormat pattern.
     */
    public static String formatTimestamp(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    public static LoadingDialog createLoadingDialog(Context context) {
        return new LoadingDialog(context);
    }

    /**
     * A dialog whose OK button runs the listener; Cancel only closes it.
     */
    public static void showDialogWithListener(Activity activity, String title, String message,
                                              DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok_caps, listener)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Opens the app's page in the system settings, where a denied permission can be granted.
     */
    public static DialogInterface.OnClickListener createOpenSettingsListener(final Activity activity) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }
        };
    }

    public static void showOkDialog(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok_caps, null)
                .show();
    }

    /**
     * Tells the user why a request failed: no connection, a server error, or anything else.
     */
    public static void showRequestError(Activity activity, VolleyError error) {
        int message;
        if (error instanceof NetworkError) {
            message = R.string.no_internet_connection;
        } else if (error instanceof ServerError) {
            message = R.string.server_error;
        } else {
            message = R.string.something_went_wrong;
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the page inside the app, in WebViewActivity.
     */
    public static void openUrl(Activity activity, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    /**
     * Leaves the current screen for the existing home screen.
     */
    public static void goToHome(BaseActivity activity) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static void deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        file.delete();
    }

    public static Pattern getNonBlankPattern() {
        return NON_BLANK_PATTERN;
    }

    /**
     * At least six characters.
     */
    public static Pattern getPasswordPattern() {
        return PASSWORD_PATTERN;
    }

    /**
     * Letters, spaces, dots, apostrophes and hyphens, at least two of them.
     */
    public static Pattern getNamePattern() {
        return NAME_PATTERN;
    }

    /**
     * 8 to 12 digits, optionally after a "+".
     */
    public static Pattern getPhonePattern() {
        return PHONE_PATTERN;
    }

    public static Pattern getEmailPattern() {
        return Patterns.EMAIL_ADDRESS;
    }

    /**
     * Starts the shared LocationTracker on the last known location and returns it; callers stop
     * it with stopUsingGps. With showSettingsAlert, a device whose location providers are all off
     * gets the tracker's dialog leading to the location settings.
     */
    public static LocationTracker startLocationTracker(Activity activity, boolean showSettingsAlert) {
        LocationTracker locationTracker = LocationTracker.getInstance(activity);
        locationTracker.getLocation();
        if (showSettingsAlert && !locationTracker.canGetLocation()) {
            locationTracker.showSettingsAlert();
        }
        return locationTracker;
    }

    /**
     * The country name of a position from the platform geocoder, or "" when it knows none.
     */
    public static String getCountryName(Context context, double latitude, double longitude)
            throws IOException {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
        if (addresses != null && addresses.size() > 0 && addresses.get(0).getCountryName() != null) {
            return addresses.get(0).getCountryName();
        }
        return "";
    }

    private static List<StepDetailsResult> getSteps() {
        return ApplicationController.getInstance().getStepDetails().getStepDetailsResult();
    }

    /**
     * Opens the step at stepIndex, or the result screen once no step is left. A skipped flow only
     * revisits steps still skipped, and an unverified flow only steps answered incorrectly; the
     * opened step is then recorded as pending in ApplicationController.pendingSteps, which the step
     * screens read when going back. In those two flows the calling step screen is finished when
     * the result screen opens.
     */
    public static void navigateToStep(Activity activity, int stepIndex, boolean isEducationFlow,
                                      boolean isSkippedFlow, boolean isUnverifiedFlow) {
        List<StepDetailsResult> steps = getSteps();
        int position = stepIndex;
        while (position < steps.size()
                && ((isSkippedFlow && !steps.get(position).isSkipped())
                || (isUnverifiedFlow && (steps.get(position).isSkipped()
                || !steps.get(position).isIncorrectlyAnswered())))) {
            position++;
        }

        if (position < steps.size()) {
            StepDetailsResult step = steps.get(position);
            Intent intent = new Intent(activity, getStepActivity(step.getQuestionType()));
            intent.putExtra("extra_int_step_position_key", position);
            intent.putExtra("is_education_flow", isEducationFlow);
            intent.putExtra("is_skipped_flow", isSkippedFlow);
            intent.putExtra("is_unverified_flow", isUnverifiedFlow);
            intent.putExtra("extra_show_torch", step.getShowTorch());
            intent.putExtra("extra_show_magnifier", step.getShowMagnifier());
            intent.putExtra("extra_screen_type", step.getQuestionType());
            if (isSkippedFlow || isUnverifiedFlow) {
                ApplicationController.getInstance().pendingSteps.put(step.getId(), step.getQuestionType());
            }
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            Intent intent = new Intent(activity, EducationalResultScreen.class);
            intent.putExtra("extra_int_step_position_key", position);
            intent.putExtra("isEducationalFlow", isEducationFlow);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_to_bottom, R.anim.fade_out);
            if (isSkippedFlow || isUnverifiedFlow) {
                activity.finish();
            }
        }
    }

    /**
     * The screen for a step's question type: "1" scan, "2" image choice, "3" text choice,
     * "4" anti-counterfeit code, "5" scan with typed code, "6" Cypheme photo, "7" DLR code scan,
     * "8" DLR frame capture. Any other type is shown as a text choice.
     */
    private static Class<? extends Activity> getStepActivity(String questionType) {
        if ("1".equals(questionType) || "5".equals(questionType)) {
            return ProductScanActivity.class;
        } else if ("2".equals(questionType)) {
            return ProductImageMcqVerificationActivity.class;
        } else if ("4".equals(questionType)) {
            return ProductCounterfeitActivity.class;
        } else if ("6".equals(questionType)) {
            return ProductTypeCyphemeActivity.class;
        } else if ("7".equals(questionType)) {
            return DlrValidateScanActivity.class;
        } else if ("8".equals(questionType)) {
            return DlrValidateFrameCaptureActivity.class;
        }
        return ProductTextMcqVerificationActivity.class;
    }

    /**
     * Forgets the state of the verification: scanned code and result, messages, session token,
     * support details and the detection settings.
     */
    public static void clearSession() {
        stepReferenceMessages = null;
        stepScenarios = null;
        scannedCode = null;
        verificationResult = 0;
        referenceMsg = null;
        scenario = null;
        verificationResultId = null;
        supportDetails = null;
        confidenceThreshold = 0;
        detectionId = null;
        placementId = null;
    }

    public static void setScannedCode(String code) {
        scannedCode = code;
    }

    /**
     * The code scanned for this verification, or null when none was scanned.
     */
    public static String getScannedCode() {
        return scannedCode;
    }

    /**
     * The server's verdict on the scanned code: 1 valid, 2 invalid, 3 too many attempts.
     */
    public static void setVerificationResult(int result) {
        verificationResult = result;
    }

    public static int getVerificationResult() {
        return verificationResult;
    }

    /**
     * Keeps the reference message the server gave when the verification started.
     */
    public static void setReferenceMessage(String message) {
        referenceMsg = message;
    }

    public static String getReferenceMessage() {
        return referenceMsg;
    }

    /**
     * Keeps the scenario the server gave when the verification started.
     */
    public static void setScenario(String message) {
        scenario = message;
    }

    public static String getScenario() {
        return scenario;
    }

    /**
     * The verification result id of the running verification.
     */
    public static void setVerificationResultId(String id) {
        verificationResultId = id;
    }

    public static String getVerificationResultId() {
        return verificationResultId;
    }

    public static void setSupportDetails(SupportDetails details) {
        supportDetails = details;
    }

    public static SupportDetails getSupportDetails() {
        return supportDetails;
    }

    /**
     * The least batch confidence a captured frame needs to pass the frame capture step.
     */
    public static void setConfidenceThreshold(float value) {
        confidenceThreshold = value;
    }

    public static float getConfidenceThreshold() {
        return confidenceThreshold;
    }

    public static void setDetectionId(Integer id) {
        detectionId = id;
    }

    /**
     * The placement id of the frame capture step, which is the visual class a frame must show.
     */
    public static void setPlacementId(Integer id) {
        placementId = id;
    }

    public static Integer getPlacementId() {
        return placementId;
    }

    /**
     * Both arrays are created together, as long as the step list, when the first message is
     * stored.
     */
    private static void createStepMessageArrays() {
        if (stepReferenceMessages == null || stepScenarios == null) {
            int size = getSteps().size();
            stepReferenceMessages = new String[size];
            stepScenarios = new String[size];
        }
    }

    public static void setStepReferenceMessage(String message, int stepPosition) {
        createStepMessageArrays();
        stepReferenceMessages[stepPosition] = message;
    }

    public static String getStepReferenceMessage(int stepPosition) {
        if (stepReferenceMessages == null) {
            return null;
        }
        return stepReferenceMessages[stepPosition];
    }

    public static void setStepScenario(String message, int stepPosition) {
        createStepMessageArrays();
        stepScenarios[stepPosition] = message;
    }

    public static String getStepScenario(int stepPosition) {
        if (stepScenarios == null) {
            return null;
        }
        return stepScenarios[stepPosition];
    }

    /**
     * Records the report option chosen for a skipped step (1, 2 or 3) with the step's weight for
     * that option, on the step and in the steps calculation.
     */
    public static void markStepSkipped(int option, int stepPosition) {
        StepDetailsResult step = getSteps().get(stepPosition);
        int weight = 0;
        if (option == 1) {
            weight = step.getSkip_option1_weight();
        } else if (option == 2) {
            weight = step.getSkip_option2_weight();
        } else if (option == 3) {
            weight = step.getSkip_option3_weight();
        }
        StepQuestionsArrayResult result = new StepQuestionsArrayResult();
        result.setAnswerId("");
        result.setAnswerSkippedId(String.valueOf(option));
        result.setAnswerSkippedWeight(String.valueOf(weight));
        step.setQuestionsArrayResult(result);
        ApplicationController.getInstance().getStepsCalculation().getAnswerList()
                .put(stepPosition, toQuestionArray(step));
    }

    /**
     * The entry of a step for the steps calculation, carrying the step's recorded answer.
     */
    public static StepsCalculationBean.StepQuestionsArray toQuestionArray(StepDetailsResult step) {
        StepsCalculationBean.StepQuestionsArray questionsArray = new StepsCalculationBean.StepQuestionsArray();
        questionsArray.setQuestionId(String.valueOf(step.getId()));
        questionsArray.setQuestionType(step.getQuestionType());
        questionsArray.setQuestionsArrayResult(step.getQuestionsArrayResult());
        return questionsArray;
    }

    /**
     * True when no answer of the step weighs more than the given weight, that is, the chosen
     * answer is the best one.
     */
    public static boolean isAboveAllAnswerWeights(StepDetailsResult step, int weight) {
        for (StepAnswerList answer : step.getAnswerList()) {
            if (Integer.parseInt(answer.getAnswerWeight()) > weight) {
                return false;
            }
        }
        return true;
    }

    public static int countCorrectSteps() {
        int count = 0;
        for (StepDetailsResult step : getSteps()) {
            if (!step.isSkipped() && !step.isIncorrectlyAnswered()) {
                count++;
            }
        }
        return count;
    }

    public static int countIncorrectSteps() {
        int count = 0;
        for (StepDetailsResult step : getSteps()) {
            if (!step.isSkipped() && step.isIncorrectlyAnswered()) {
                count++;
            }
        }
        return count;
    }

    public static int countSkippedSteps() {
        int count = 0;
        for (StepDetailsResult step : getSteps()) {
            if (step.isSkipped()) {
                count++;
            }
        }
        return count;
    }

    public static boolean hasIncorrectAnswers() {
        return countIncorrectSteps() > 0;
    }

    public static boolean hasSkippedSteps() {
        return countSkippedSteps() > 0;
    }

    /**
     * The outcome of the steps: 2 (fake) when any step was answered incorrectly, else 1
     * (indeterminate) when any was skipped, else 0 (genuine).
     */
    public static int getOverallStatus() {
        if (countIncorrectSteps() > 0) {
            return 2;
        }
        if (countSkippedSteps() > 0) {
            return 1;
        }
        return 0;
    }
}
