/*
 * Lets the user pick the app language from a list fetched from the server, and saves the choice
 * both remotely and on the device. setupViews binds the views, disables the confirm button and
 * starts loadLanguages. The list response fills languages, preselects a row from the saved
 * preference or the current locale, and attaches the adapter. A preselect or a row tap sets
 * selectedLanguage and enables confirm, which posts the language id. On success the short code is
 * stored in preferences, applied through Lingver, and the home screen is shown again.
 */
package com.app.chkfake.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.app.chkfake.ApplicationController;
import com.app.chkfake.activity.HomeActivity;
import com.app.chkfake.adapters.LanguageAdapter;
import com.app.chkfake.beans.CommonResponseBean;
import com.app.chkfake.beans.languagelistbean.ChooseLanguageListResponse;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.SnackbarHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.traceology.delarue.R;
import com.yariksoffice.lingver.Lingver;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

public class ChooseLanguageFragment extends BaseFragment implements View.OnClickListener{
    private static final String TAG = ChooseLanguageFragment.class.getSimpleName();
    private ListView languageListView;
    private TextView confirmButton;
    private LanguageAdapter languageAdapter;
    /**
     * Backing list shared with LanguageAdapter. It is cleared and refilled in place, so the
     * adapter built on it sees the new rows after notifyDataSetChanged.
     */
    private ArrayList<ChooseLanguageListResponse.ResultEntity> languages = new ArrayList<ChooseLanguageListResponse.ResultEntity>();
    /**
     * Index into languages of the chosen row, set by the preselect loop and by row taps; it stays
     * 0 until one of them runs.
     */
    public int selectedPosition;
    private com.google.android.gms.analytics.Tracker tracker;
    private FirebaseAnalytics firebaseAnalytics;
    com.google.firebase.crashlytics.FirebaseCrashlytics crashlytics;

    /**
     * The row that saveAppLanguage sends and whose code is stored on success; it is null until a
     * preselect match or a tap.
     */
    public ChooseLanguageListResponse.ResultEntity selectedLanguage;
    /**
     * Set to this in setupViews and handed to LanguageAdapter when the adapter is built.
     */
    ChooseLanguageFragment currentFragment;

    /**
     * Fetches the language list with a GET. When offline, it shows a snackbar whose
     * Retry calls this method again. Exceptions while building the request are only printed.
     */
    private void loadLanguages() {
        if (AppUtils.isNetworkConnected(activity)) {
            try {
                showProgressDialog(true);

                new ApiService<ChooseLanguageListResponse>().sendRequest(
                        ChooseLanguageListResponse.class,
                        Request.Method.GET,
                        null,
                        null,
                        newLanguagesListener(),
                        createErrorListener(),
                        TAG,
                        "/wsapi/home/app/languages");

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            snackbar = SnackbarHelper
                    .make(findViewById(R.id.lang_parent), getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry))
                    .setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry checks connectivity again, so while still offline it just
                            // shows the snackbar once more.
                            loadLanguages();
                        }
                    }).show();
        }
    }


    private com.android.volley.Response.Listener<ChooseLanguageListResponse> newLanguagesListener() {
        return new com.android.volley.Response.Listener<ChooseLanguageListResponse>() {
            @Override
            public void onResponse(ChooseLanguageListResponse response) {
                showProgressDialog(false);
                // A null response shows an invalid-request snackbar. A non-null one whose success
                // field is not HTTP_OK (200) is ignored apart from hiding the dialog.
                if (response != null) {
                    if (response.getSuccess() == HttpURLConnection.HTTP_OK) {
                        // Results replace any rows already present.
                        languages.clear();
                        languages.addAll(response.getResult());

                        // Preselect the saved language, or the current locale when none is saved
                        for (int i=0;i<languages.size();i++){
                            // The preference is read again on every pass. With a non-empty saved
                            // code, only that code is matched and the locale branch is never
                            // tried. The loop does not break, so the last match wins: a saved "en"
                            // matches both "en-US" and "en-GB", and the later row is selected.
                            if (AppUtils.getPreferenceString(activity,"prefs_selected_app_language")!=null && AppUtils.getPreferenceString(activity,"prefs_selected_app_language").length()>0) {
                                if (languages.get(i).getLanguageCode().contains(AppUtils.getPreferenceString(activity, "prefs_selected_app_language"))) {
                                    selectedPosition = i;
                                    selectedLanguage = languages.get(i);

                                    // The label becomes "Confirm/" plus the row's translation, so
                                    // translation "T" gives "Confirm/T". The secondary colour and
                                    // the enabled state show that a choice exists.
                                    confirmButton.setText(String.format("%s%s%s", "Confirm", "/", selectedLanguage.getTranslationOfConfirm()));
                                    confirmButton.setBackgroundColor(getResources().getColor(R.color.app_color_secondary));
                                    confirmButton.setEnabled(true);
                                }
                            }else if (languages.get(i).getLanguageCode().contains(Lingver.getInstance().getLocale().toString())){
                                selectedPosition = i;
                                selectedLanguage = languages.get(i);

                                confirmButton.setText(String.format("%s%s%s", "Confirm", "/", selectedLanguage.getTranslationOfConfirm()));
                                confirmButton.setBackgroundColor(getResources().getColor(R.color.app_color_secondary));
                                confirmButton.setEnabled(true);
                            }
                        }

                        // The adapter is built on this list and on currentFragment whenever the
                        // list view has none. setupViews must therefore run before the response
                        // arrives. Otherwise the adapter is only refreshed.
                        if (languageAdapter == null || languageListView.getAdapter() == null) {
                            languageAdapter = new LanguageAdapter(activity, languages,currentFragment);
                            languageListView.setAdapter(languageAdapter);
                        } else {
                            languageAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    snackbar = SnackbarHelper.make(findViewById(R.id.lang_parent), getString(R.string.invalid_request)).show();
                }
            }
        };
    }

    private com.android.volley.Response.Listener<CommonResponseBean> newSaveLanguageListener() {
        return new com.android.volley.Response.Listener<CommonResponseBean>() {
            @Override
            public void onResponse(CommonResponseBean response) {
                showProgressDialog(false);
                if (response != null) {
                    // Only a success field of 200 acts. The confirm button that leads here is
                    // enabled only after a preselect or a row tap has set selectedLanguage.
                    if (response.getSuccess() == HttpURLConnection.HTTP_OK) {
                        // Keep only the language part of codes such as "en-US"
                        String languageCode = selectedLanguage.getLanguageCode();
                        // split cuts around each hyphen and only the first piece is kept, trimmed,
                        // so "en-US" becomes "en". A code with no hyphen is stored as it is.
                        if (languageCode.contains("-")){
                            String[] languageArray = languageCode.split("-");
                            languageCode = languageArray[0].trim();
                        }
                        // The stored short code is what the preselect loop later matches with
                        // contains, so "en" selects rows such as "en-US".
                        AppUtils.savePreferenceString(activity, "prefs_selected_app_language", languageCode);

                        // Lingver switches the app locale before restartHome shows the home
                        // fragment.
                        Lingver.getInstance().setLocale(activity,languageCode);

                        restartHome();

                    }
                } else {
                    snackbar = SnackbarHelper.make(findViewById(R.id.lang_parent), getString(R.string.invalid_request)).show();
                }
            }
        };
    }

    /**
     * Switches back to home after 100 ms on a Handler bound to the calling thread's looper. The
     * host returned by getActivity() must be a HomeActivity, or the cast throws.
     */
    private void restartHome(){
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                ((HomeActivity) getActivity()).showHomeFragment();
            }
        }, 100);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_choose_language;
    }

    /**
     * Must run before any listener or response touches languageListView or confirmButton;
     * setupViews calls it before loadLanguages.
     */
    private void bindViews() {
        languageListView = (ListView) findViewById(R.id.language_listview);
        confirmButton = (TextView) findViewById(R.id.confirm_lang_btn);
    }

    @Override
    public void setupViews() {
        try {
            // Crashlytics and analytics setup share one try, so a failure there is printed and
            // view setup still goes on.
            crashlytics = com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance();

            //FireBase Analytics-------------------------------
            firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            firebaseAnalytics.setCurrentScreen(getActivity(), getString(R.string.analytics_choose_language_title), getClass().getName());

            //Google Analytics----------------------------------
            ApplicationController app = (ApplicationController) getActivity().getApplication();
            // The application object is cast to ApplicationController to reach its app tracker,
            // which then sends a screen-view hit under the screen name.
            tracker = app.getTracker(ApplicationController.TrackerType.APP_TRACKER);
            tracker.setScreenName(getString(R.string.analytics_choose_language_title));
            tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Assigned before loadLanguages, so the adapter built in the response receives this
        // fragment rather than null.
        currentFragment = this;

        showProgressDialog(false);

        bindViews();
        confirmButton.setOnClickListener(this);
        // Stays disabled until a row is preselected or tapped.
        confirmButton.setEnabled(false);
        languageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes languages directly; the adapter is built on the same list, so
                // the two agree.
                selectedLanguage = languages.get(position);
                selectedPosition = position;

                // Redraws the rows after the selection changes.
                languageAdapter.notifyDataSetChanged();

                confirmButton.setText(String.format("%s%s%s", "Confirm", "/", selectedLanguage.getTranslationOfConfirm()));
                confirmButton.setBackgroundColor(getResources().getColor(R.color.app_color_secondary));
                confirmButton.setEnabled(true);
            }
        });

        // Started last, once the views and currentFragment are ready, because the response writes
        // to them.
        loadLanguages();
    }

    @Override
    public void onClick(View view) {
        // Only the confirm button is registered with this listener; any other id falls through.
        switch (view.getId()){
            case R.id.confirm_lang_btn:
                saveAppLanguage();
                break;

            default:
                break;
        }
    }

    /**
     * Sends lang_id in the JSON body with a POST, and user_id and token in the query
     * string. With no selection the body is an empty object. When offline, the Retry action calls
     * this method again. Request-building exceptions are logged and reported to crashlytics.
     */
    private void saveAppLanguage() {
        if (AppUtils.isNetworkConnected(activity)) {
            try {
                showProgressDialog(true);

                // Read from preferences on each call. User id and token go into the query string,
                // while the body carries only lang_id.
                String userId = AppUtils.getPreferenceString(activity, "user_id");

                JSONObject jsonObject = new JSONObject();
                if (selectedLanguage!=null) {
                    // JSONObject.put can throw JSONException, which the catch below handles.
                    jsonObject.put("lang_id", selectedLanguage.getLanguageId());
                }

                new ApiService<CommonResponseBean>()
                        .sendRequest(
                                CommonResponseBean.class,
                                Request.Method.POST,
                                null,
                                jsonObject,
                                newSaveLanguageListener(),
                                createErrorListener(),
                                TAG,
                                "/wsapi/users/app/language" + "?user_id=" + userId+
                                        "&token=" + AppUtils.getPreferenceString(getActivity(), "token"));

            } catch (Exception e) {
                e.printStackTrace();
                crashlytics.log("Exception on setAppLanguage");
                crashlytics.recordException(e);
            }
        } else {
            snackbar = SnackbarHelper
                    .make(findViewById(R.id.lang_parent), getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry))
                    .setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveAppLanguage();
                        }
                    }).show();
        }
    }
}
