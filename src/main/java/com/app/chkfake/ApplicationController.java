/*
 * Acts as the Android application object: it holds a static instance, shared mutable state that
 * screens read and write directly, and lazily built services such as the Volley request queue,
 * analytics trackers and a video cache proxy. onCreate wires everything at startup in a fixed
 * order. It stores the instance and preferences, caches device identifiers, starts third-party
 * SDKs, configures the app tracker, resolves the saved country and then applies the saved
 * language. submitVerification posts a verification through ApiService, and its listener copies
 * the result into submitResponse, responseDate and submitId, where other code can read them after
 * the call returns.
 */
package com.app.chkfake;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.app.chkfake.beans.searchbyscanbean.CommonScanResponse;
import com.app.chkfake.beans.stepdetailsbean.StepDetailsResponse;
import com.app.chkfake.beans.stepdetailsbean.StepsCalculationBean;
import com.app.chkfake.beans.submitverificationbean.SubmitVerificationResponse;
import com.app.chkfake.model.CheckInData;
import com.app.chkfake.database.CountryDao;
import com.app.chkfake.incidentreporting.ui.report.vo.PurchaseMetaResponse;
import com.app.chkfake.incidentreporting.ui.sharepurchagedetails.model.IncidentDetails;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.network.GsonRequest;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.BannerSyncReceiver;
import com.app.chkfake.utils.CategorySyncReceiver;
import com.app.chkfake.utils.RecentlyAddedReceiver;
import com.app.chkfake.utils.StorageCleaner;
import com.app.chkfake.utils.TopVerifiedReceiver;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.traceology.delarue.R;
import com.yariksoffice.lingver.Lingver;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class ApplicationController extends MultiDexApplication {

    /**
     * Assigned only in onCreate, so getInstance returns null if it is called before the
     * application has been created.
     */
    private static ApplicationController instance;
    /**
     * TreeMap keeps the Integer keys in ascending order when iterated.
     */
    public TreeMap<Integer, Boolean> statusMap = new TreeMap<>();
    public int retryCount = 0;
    public Map pendingSteps = new HashMap();
    public Boolean enabled = true;
    public Boolean isLoggedIn = false;
    public Boolean isOffline = false;
    /**
     * These collections are created once and handed out by reference through their getters, so a
     * caller's additions or removals change the shared copy that every other caller sees.
     */
    public ArrayList<PurchaseMetaResponse.MetaResultEntity> metaResults = new ArrayList();
    public HashMap<String,List<String>> listsByKey = new HashMap<String,List<String>>();
    public HashMap<String,List<String>> tagMap = new HashMap<String, List<String>>();
    public HashMap<String,List<String>> extraMap = new HashMap<String, List<String>>();
    public ArrayList<IncidentDetails> pendingShares = new ArrayList<>();
    public ArrayList<IncidentDetails> shareList = new ArrayList<>();
    public HashMap<String,Boolean> booleanMap = new HashMap<String, Boolean>();
    public HashMap<String,String> stringMap = new HashMap<String, String>();
    public HashMap<String,String> urlMap = new HashMap<String, String>();
    public ArrayList<CommonScanResponse.DynamicInfo> dynamicInfos = new ArrayList<>();
    /**
     * Written by the submit listener, and only when a verification response arrives with HTTP 200.
     */
    public String responseDate = null;
    public String submitId = null;
    /**
     * Set in onCreate to whatever CountryDao.getCountryCodeById returns for the saved phone
     * country id.
     */
    public String countryId;
    public Boolean secondaryFlag = false;
    public Boolean partialRedo = false;
    public Boolean isDebug = false;
    public int sessionFlag = 0;
    public int categoriesSynced = 0;
    public int recentlyAddedSynced = 0;
    public int topVerifiedSynced = 0;
    public int bannersSynced = 0;
    public int reportId;
    /**
     * Assigned inside the try block of onCreate, so it stays null if any earlier step in that
     * block throws.
     */
    com.clevertap.android.sdk.CleverTapAPI cleverTapApi;
    String lastScreen;
    /**
     * Cached on first lookup by getAndroidId.
     */
    String androidId;
    /**
     * Cached on first lookup by getFirebaseToken.
     */
    String firebaseToken;
    /**
     * Private preferences file whose name is the app_name string resource, opened in onCreate.
     */
    public SharedPreferences preferences;
    /**
     * One Tracker per TrackerType, filled lazily by getTracker.
     */
    HashMap<TrackerType, Tracker> trackers = new HashMap<>();
    private com.danikula.videocache.HttpProxyCacheServer videoCacheProxy;
    /**
     * Created on demand by getRequestQueue; cancelRequests relies on it being null until then.
     */
    private RequestQueue networkQueue;
    private CheckInData selectedCheckIn;
    private String selectedProduct;
    private StepsCalculationBean stepsCalculation;
    private StepDetailsResponse stepDetails;
    /**
     * Result entity of the latest successful verification submit.
     */
    private SubmitVerificationResponse.SubmitResponse submitResponse;
    private FirebaseAnalytics firebaseAnalytics;
    private int frameCaptureStepFlag = 0;

    /**
     * Static and synchronized, but it only hands back the field set in onCreate.
     */
    public static synchronized ApplicationController getInstance() {
        return instance;
    }

    public CheckInData getSelectedCheckIn() {
        return selectedCheckIn;
    }

    /**
     * Builds a tracker the first time each type is asked for and returns the cached one
     * afterwards. It is synchronized, so two threads asking together for a new type cannot both
     * create one. APP_TRACKER takes its tracking id from a string resource, and GLOBAL_TRACKER
     * takes its settings from an XML config.
     */
    public synchronized Tracker getTracker(TrackerType trackerId) {
        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker bTracker = null;
            if (trackerId == TrackerType.APP_TRACKER) {
                bTracker = analytics.newTracker(getResources().getString(R.string.ga_trackingId));
            } else if (trackerId == TrackerType.GLOBAL_TRACKER) {
                bTracker = analytics.newTracker(R.xml.global_tracker);
            } else {
                bTracker = analytics.newTracker(R.xml.ecommerce_tracker);
            }

            trackers.put(trackerId, bTracker);
        }
        return trackers.get(trackerId);
    }

    /**
     * Returns the live map, not a copy.
     */
    public HashMap<String, List<String>> getTagMap() {
        return tagMap;
    }

    public ArrayList<IncidentDetails> getShareList() {
        return shareList;
    }

    public HashMap<String, List<String>> getExtraMap() {
        return extraMap;
    }

    /**
     * Starts the Play services SMS Retriever. The outcome is only logged or printed, and no caller
     * is told whether it started.
     */
    public void initSmsRetriever() {
        // Starts listening for an incoming SMS message
        Task<Void> task = com.google.android.gms.auth.api.phone.SmsRetriever.getClient(this).startSmsRetriever();

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.v("MSG:", "SMS retriever initiated successfully");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Reads the saved language code and falls back to "en" when it is null or empty. Lingver.init
     * must already have run, which is why onCreate calls this last.
     */
    public void applyLanguage() {
        String OCAS_TEMP_APP_LANGUAGE = AppUtils.getPreferenceString(getApplicationContext(), "prefs_selected_app_language");
        if(OCAS_TEMP_APP_LANGUAGE == null || OCAS_TEMP_APP_LANGUAGE.length() <=0){
            Lingver.getInstance().setLocale(this, "en");
        } else {
            Lingver.getInstance().setLocale(this, OCAS_TEMP_APP_LANGUAGE);
        }
    }


    /**
     * Each value selects one tracker configuration in getTracker.
     */
    public enum TrackerType {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER
    }

    public void setLastScreen(String screen){
        this.lastScreen = screen;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setFrameCaptureStepFlag(int count) {
        this.frameCaptureStepFlag = count;
    }

    /**
     * The field ends up as the caller's list reference itself, so passing null makes
     * getDynamicInfos return null.
     */
    public void setDynamicInfos(ArrayList<CommonScanResponse.DynamicInfo> info) {
        if (dynamicInfos == null)
            dynamicInfos = new ArrayList<>();
        dynamicInfos = info;
    }

    public void setSelectedProduct(String id) {
        this.selectedProduct = id;
    }

    public void setStepsCalculation(StepsCalculationBean stepsCalculation) {
        this.stepsCalculation = stepsCalculation;
    }

    public void setStepDetails(StepDetailsResponse stepDetails) {
        this.stepDetails = stepDetails;
    }

    public void setSelectedCheckIn(CheckInData selectedCheckIn) {
        this.selectedCheckIn = selectedCheckIn;
    }

    public void setSubmitId(String submitId) {
        this.submitId = submitId;
    }

    /**
     * Caps the on-disk video cache at 20 files; only getVideoCacheProxy calls this.
     */
    private com.danikula.videocache.HttpProxyCacheServer buildVideoCacheProxy() {
        com.danikula.videocache.HttpProxyCacheServer iml = new com.danikula.videocache.HttpProxyCacheServer.Builder(this)
                .maxCacheFilesCount(20)
                .build();

        return iml;
    }

    /**
     * The returned listener copies the result entity, its response date and its id into the shared
     * fields. This happens only when the response is non-null and its status code equals
     * HttpURLConnection.HTTP_OK (200), so any other response leaves the previous values in place.
     */
    private Response.Listener<SubmitVerificationResponse> createSubmitListener(final Activity context,
                                                                  final JSONObject wsParams,
                                                                  final String methodPath,
                                                                  final String productId,
                                                                  final Response.ErrorListener errorListener) {
        return new Response.Listener<SubmitVerificationResponse>() {
            @Override
            public void onResponse(SubmitVerificationResponse response) {
                if (response != null && response.getStatus_code() == HttpURLConnection.HTTP_OK) {
                    submitResponse = response.getResult();

                    responseDate = submitResponse.getResponse_date();
                    submitId = submitResponse.getId();
                }
            }
        };
    }

    /**
     * Reads the advertising id on a background thread, because that lookup blocks, then saves it
     * on the main thread in onPostExecute.
     */
    private void fetchDeviceId() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                com.google.android.gms.ads.identifier.AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Stays null when Play services are missing or need repair, when an IOException
                // occurs, or when getId throws, and that null is still saved.
                String id = null;
                if (adInfo != null) {
                    try {
                        id = adInfo.getId();
                    } catch(NullPointerException npe) {
                        npe.printStackTrace();
                    }
                }
                return id;
            }

            @Override
            protected void onPostExecute(String id) {
               // Stores the id under the "device_id" preference key.
               AppUtils.savePreferenceString(getApplicationContext(),"device_id",id);
            }
        }.execute();
    }

    /**
     * Sends the verification only when a network connection is reported. Offline, it returns
     * without calling either listener.
     */
    public void submitVerification(final Activity context,
                                   final JSONObject params,
                                   final JSONObject wsParams,
                                   final String methodPath,
                                   final String productId,
                                   final Response.ErrorListener errorListener) {
        if (AppUtils.isNetworkConnected(context)) {
            try {
                ApiService<SubmitVerificationResponse> apiService = new ApiService<SubmitVerificationResponse>();
                Response.Listener<SubmitVerificationResponse> listener = createSubmitListener(context, wsParams, methodPath, productId, errorListener);

                // The user id and token come from preferences and are put into the query string as
                // they are; a missing value leaves that parameter empty or "null".
                String userId = AppUtils.getPreferenceString(context, "user_id");
                String accessToken = AppUtils.getPreferenceString(context, "token");

                // params becomes the POST body. For productId 42 the path becomes
                // "/wsapi/products/verification/42/v2?user_id=...&token=...". Any exception thrown
                // while building or sending the request is only printed.
                apiService.sendRequest(SubmitVerificationResponse.class, Request.Method.POST, null, params,
                        listener, errorListener, methodPath, "/wsapi/products/verification/" + productId +
                                "/v2?user_id=" + userId + "&token=" + accessToken);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tags the request so a later cancelRequests with the same tag can cancel it, and creates the
     * queue on first use.
     */
    public <T> void addToRequestQueue(GsonRequest<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    /**
     * Creates one receiver per content type with the application context and asks each to fetch
     * categories, top verified, recently added and banners.
     */
    public void clearCaches() {
        CategorySyncReceiver categoryReceiver = new CategorySyncReceiver(getApplicationContext());
        TopVerifiedReceiver topReceiver = new TopVerifiedReceiver(getApplicationContext());
        RecentlyAddedReceiver recentlyReceiver = new RecentlyAddedReceiver(getApplicationContext());
        BannerSyncReceiver bannerReceiver = new BannerSyncReceiver(getApplicationContext());

        categoryReceiver.fetchCategories();
        topReceiver.requestTopVerified();
        recentlyReceiver.requestRecentlyAdded();
        bannerReceiver.fetchBanners();
    }

    /**
     * Goes through getRequestQueue, so it builds the queue if none exists yet, then cancels every
     * pending request.
     */
    public void cancelAll() {
        // Filter that matches every queued request
        getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    /**
     * Unlike cancelAll, this never creates the queue. The null checks matter because Volley's
     * cancelAll(Object) rejects a null tag by throwing.
     */
    public void cancelRequests(Object requester) {
        if (networkQueue != null && requester != null) {
            networkQueue.cancelAll(requester);
        }
    }

    public String getLastScreen(){
        return this.lastScreen;
    }

    public HashMap<String, Boolean> getBooleanMap() {
        return booleanMap;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID once and serves the cached value after that.
     */
    public  String getAndroidId() {
        if(androidId == null) {
            androidId = Settings.Secure.getString(
                    getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

    public int getFrameCaptureStepFlag() {
        return this.frameCaptureStepFlag;
    }

    public ArrayList<CommonScanResponse.DynamicInfo> getDynamicInfos() {
        return this.dynamicInfos;
    }

    /**
     * The CleverTap lifecycle callback is registered before super.onCreate. instance is set only
     * after preferences exist, so code using getInstance at startup finds them ready.
     */
    @Override
    public void onCreate() {
        com.clevertap.android.sdk.ActivityLifecycleCallback.register(this);
        super.onCreate();
        preferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        ApplicationController.instance = this;
        isDebug = false;
        enabled = true;
        isLoggedIn = false;
        com.google.firebase.perf.FirebasePerformance.getInstance().setPerformanceCollectionEnabled(true);
        // Any exception in this block skips its remaining steps: if getFirebaseToken throws, the
        // device id fetch and CleverTap push registration never run. Setup after the block still
        // continues.
        try {
            this.getFirebaseToken();
            this.getAndroidId();
            this.fetchDeviceId();
            com.clevertap.android.sdk.CleverTapAPI.setDebugLevel(0);

            // Registers the push token with CleverTap; this token differs from the instance id
            // cached by getFirebaseToken.
            String regId = FirebaseInstanceId.getInstance().getToken();
            cleverTapApi = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(getApplicationContext());
            cleverTapApi.data.pushFcmRegistrationId(regId, true);
        } catch (Exception ex) {
            // Failures while setting up these services are ignored
        }
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());
        com.facebook.appevents.AppEventsLogger.activateApp(this);
        new com.github.anrwatchdog.ANRWatchDog().start();
        // Building the app tracker here fills the trackers cache, so later getTracker(APP_TRACKER)
        // calls return this same configured instance.
        final Tracker tracker = getTracker(TrackerType.APP_TRACKER);
        tracker.enableExceptionReporting(true);
        tracker.enableAutoActivityTracking(true);
        tracker.enableAdvertisingIdCollection(true);

        // Looks up the code for the phone country id saved in preferences and stores it through
        // setCountryId.
        CountryDao countryDao = new CountryDao(this);
        String countryCode = countryDao.getCountryCodeById(
                AppUtils.getPreferenceString(this, "prefs_phone_country_id"));
        setCountryId(countryCode);
        // Lingver must be initialised with its "en" default before applyLanguage sets the saved
        // locale.
        Lingver.init(this, "en");
        applyLanguage();

    }

    /**
     * Runs StorageCleaner before the superclass teardown. An IOException from it is printed and
     * does not stop super.onTerminate.
     */
    @Override
    public void onTerminate() {
        try {
            StorageCleaner.cleanUp(this);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        super.onTerminate();
    }

    public HashMap<String, String> getStringMap() {
        return stringMap;
    }

    public ArrayList<IncidentDetails> getPendingShares() {
        return pendingShares;
    }

    public HashMap<String, List<String>> getListsByKey() {
        return listsByKey;
    }

    /**
     * Caches FirebaseInstanceId.getId, the instance id rather than the push token, after the first
     * lookup.
     */
    public String getFirebaseToken() {
        if(firebaseToken == null) {
            firebaseToken = FirebaseInstanceId.getInstance().getId();
        }
        return firebaseToken;
    }

    public ArrayList<PurchaseMetaResponse.MetaResultEntity> getMetaResults(){
        return metaResults;
    }

    public HashMap<String, String> getUrlMap(){
        return urlMap;
    }

    public String getSelectedProduct() {
        return this.selectedProduct;
    }

    /**
     * Builds the cache proxy lazily on first use and reuses it on every later call.
     */
    public com.danikula.videocache.HttpProxyCacheServer getVideoCacheProxy() {
        if (videoCacheProxy == null) {
            videoCacheProxy = buildVideoCacheProxy();
        }
        return videoCacheProxy;
    }

    public RequestQueue getRequestQueue() {
        // Created on the first call and reused by addToRequestQueue and cancelAll.
        if (networkQueue == null) {
            // Built with the application context, so the queue lasts for the whole process.
            networkQueue = com.android.volley.toolbox.Volley.newRequestQueue(this);
        }
        return networkQueue;
    }

    /**
     * Null until setStepsCalculation is called.
     */
    public StepsCalculationBean getStepsCalculation() {
        return this.stepsCalculation;
    }

    /**
     * Null until setStepDetails is called.
     */
    public StepDetailsResponse getStepDetails() {
        return this.stepDetails;
    }

}
