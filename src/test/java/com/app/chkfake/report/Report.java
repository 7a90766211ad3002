package com.app.chkfake.report;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.Screens;
import com.app.chkfake.TestApp;
import com.app.chkfake.activity.ProductDetailActivity;
import com.app.chkfake.incidentreporting.ui.report.ReportFakeActivity;
import com.app.chkfake.utils.AppUtils;
import com.traceology.delarue.R;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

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
     * Logs userId in as the login screens leave it in the preferences (India; Ravi's user group
     * too), and puts the device at New Delhi with location, camera and storage granted.
     */
    static void login(String userId) {
        TestApp.signIn(userId);
        if (STAFF.equals(userId)) {
            AppUtils.savePreferenceInt(RuntimeEnvironment.getApplication(), "loc_on_start_chk", 1);
            AppUtils.savePreferenceInt(RuntimeEnvironment.getApplication(), "company_id_for_user_group", 106);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestApp.simulateLocation(28.6139, 77.2090);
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
            Screens.next(screen);
        }
        screen.findViewById(R.id.report_now_btn).performClick();
        ReportFakeActivity report = Screens.open(Screens.next(screen));
        TestApp.idleUntil(() -> !ApplicationController.getInstance().getMetaResults().isEmpty());
        return report;
    }

    /**
     * Logs userId in and opens the product screen of productId, once its steps have arrived.
     */
    static ProductDetailActivity product(String userId, String productId) {
        login(userId);
        return Screens.openProduct(productId);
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
