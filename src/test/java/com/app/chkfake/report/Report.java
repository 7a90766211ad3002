package com.app.chkfake.report;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.TestApp;
import com.app.chkfake.activity.ProductDetailActivity;
import com.app.chkfake.incidentreporting.ui.report.ReportFakeActivity;
import com.app.chkfake.stubserver.StubServer;
import com.app.chkfake.utils.AppUtils;
import com.traceology.delarue.R;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the report tests share: a logged-in user on the stub server with location and camera
 * granted, and a report started the way a user starts one, from the product screen's Report now.
 */
final class Report {

    /** Ravi, Northwind (company 106) field staff who must give his location at the start of a check. */
    static final String STAFF = "1003";

    private static int images;

    private Report() {
    }

    /**
     * TestApp's stub server, with the app pointed at it again: each Robolectric sandbox (graphics
     * mode, shadows) loads its own TestApp and server, while the host settings are JVM-wide and
     * name the server started last.
     */
    static StubServer server() {
        StubServer server = TestApp.server();
        System.setProperty("chkfake.api", server.baseUrl());
        System.setProperty("chkfake.host.api.bigdatacloud.net", server.hostUrl() + "/geocode");
        System.setProperty("chkfake.host.api.visua.com", server.hostUrl() + "/detect");
        System.setProperty("chkfake.host.api.foursquare.com", server.hostUrl() + "/venues");
        System.setProperty("chkfake.host.uploads.example", server.hostUrl() + "/blob");
        System.setProperty("chkfake.host.media.example", server.hostUrl() + "/media");
        return server;
    }

    /**
     * Logs userId in as the login screens leave it in the preferences (India; Ravi's user group
     * too), and puts the device at New Delhi with location, camera and storage granted.
     */
    static void login(String userId) {
        String token = server().state().issueToken(userId);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_id", userId).putString("token", token).putString("prefs_guest_user", "0")
                .putString("prefs_region_country_id", "99").putString("prefs_phone_country_id", "99").commit();
        if (STAFF.equals(userId)) {
            AppUtils.savePreferenceInt(RuntimeEnvironment.getApplication(), "loc_on_start_chk", 1);
            AppUtils.savePreferenceInt(RuntimeEnvironment.getApplication(), "company_id_for_user_group", 106);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(28.6139);
        location.setLongitude(77.2090);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(location);
    }

    /**
     * Opens the product screen of productId as Asha and taps Report now; returns the report
     * screen it opens.
     */
    static ReportFakeActivity reportNow(String productId) {
        return reportNow("1001", productId, false);
    }

    static ReportFakeActivity reportNow(String userId, String productId) {
        return reportNow(userId, productId, false);
    }

    /**
     * As reportNow, but Asha first starts a check of the product (its first step opens) and
     * reports from the product screen afterwards, so a check is running.
     */
    static ReportFakeActivity checkThenReport(String productId) {
        return reportNow("1001", productId, true);
    }

    private static ReportFakeActivity reportNow(String userId, String productId, boolean check) {
        ProductDetailActivity screen = product(userId, productId);
        if (check) {
            screen.findViewById(R.id.start_check_btn).performClick();
            next(screen);
        }
        screen.findViewById(R.id.report_now_btn).performClick();
        ReportFakeActivity report = open(next(screen));
        TestApp.idleUntil(() -> !ApplicationController.getInstance().getMetaResults().isEmpty());
        return report;
    }

    /**
     * Logs userId in and opens the product screen of productId, once its steps have arrived.
     */
    static ProductDetailActivity product(String userId, String productId) {
        login(userId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra("extra_string_name_key", productId);
        ProductDetailActivity screen = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        if (!TestApp.idleUntil(() -> screen.findViewById(R.id.start_check_btn).isEnabled())) {
            throw new AssertionError("product " + productId + " never arrived");
        }
        return screen;
    }

    /**
     * Opens the screen the intent names, as the system would.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The next screen the activity opens, waiting for it (for a server answer, say).
     */
    static Intent next(Activity activity) {
        if (!TestApp.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null)) {
            throw new AssertionError(activity.getClass().getSimpleName() + " opened nothing");
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A photo in the gallery, as the picker hands it back: a content URI whose stream is a JPEG
     * with something drawn on it (needs native graphics).
     */
    static Uri galleryImage() {
        Bitmap bitmap = Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.rgb(30, 90, 200));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        Uri uri = Uri.parse("content://media/external/images/media/" + (++images));
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(out.toByteArray()));
        return uri;
    }

    /**
     * The newest check on the server.
     */
    static JsonObject lastVerification() {
        List<JsonObject> all = TestApp.server().state().verifications();
        return all.get(all.size() - 1);
    }

    /**
     * The newest report on the server.
     */
    static JsonObject lastReport() {
        List<JsonObject> all = TestApp.server().state().reports();
        return all.get(all.size() - 1);
    }
}
