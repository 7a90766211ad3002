package com.app.chkfake.product;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.app.chkfake.TestApp;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.LocationTracker;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * What the product tests share: a session as the app keeps it after a login or a guest start
 * (user_id, token, prefs_guest_user and the region, India, in the app's preferences), a finished
 * check, the phone's camera and location, and the screen an activity opens next.
 */
final class Shop {

    private Shop() {
    }

    /**
     * Signs the seed user in, as a login does, and stores the session in the app's preferences.
     */
    static void signIn(String userId) {
        keep(userId, TestApp.server().state().issueToken(userId), "0");
    }

    /**
     * Starts a guest session on the server, as the app's guest start does, and stores it.
     */
    static void guest() throws Exception {
        JsonObject reply = TestApp.post("/wsapi/auth/guest", "{\"country_id\":\"99\"}");
        keep(reply.get("user_id").getAsString(), reply.get("token").getAsString(), "1");
    }

    /**
     * The signed-in user finishes a check of the product with the result (1 genuine, 2 fake,
     * 3 indeterminate), as the result screen submits it; returns the verification's id.
     */
    static int checked(String productId, int result) throws Exception {
        JsonObject reply = TestApp.post("/wsapi/products/verification/" + productId + "/v2" + session(),
                "{\"result\":" + result + ",\"country_id\":\"99\"}");
        return reply.getAsJsonObject("result").get("id").getAsInt();
    }

    /**
     * As checked, for a check started with the place the device found (reverse_geo), as the
     * product screen starts it.
     */
    static int checkedAt(String productId, int result, String city) throws Exception {
        JsonObject started = TestApp.post("/wsapi/products/initiate/verification" + session(),
                "{\"product_id\":\"" + productId + "\",\"reverse_geo\":{\"city\":\"" + city + "\"}}");
        JsonObject reply = TestApp.post("/wsapi/products/verification/" + productId + "/v2" + session(),
                "{\"result\":" + result + ",\"country_id\":\"99\",\"verification_result_id\":\""
                        + started.get("verification_result_id").getAsString() + "\"}");
        return reply.getAsJsonObject("result").get("id").getAsInt();
    }

    /**
     * The signed-in user puts the check off to report later, as the result screen does.
     */
    static void reportLater(int checkId) throws Exception {
        TestApp.post("/wsapi/reports/later" + session(), "{\"verification_id\":" + checkId + "}");
    }

    /**
     * The signed-in user reports the check and submits the report, as the report screens do.
     */
    static void reported(int checkId) throws Exception {
        JsonObject report = TestApp.post("/wsapi/reports" + session() + "&reporting_source=ver_result",
                "{\"verification_id\":" + checkId + "}");
        TestApp.post("/wsapi/reports/submit/" + report.get("ir_id").getAsString() + session(), "{\"comment\":\"\"}");
    }

    private static String session() {
        Context context = RuntimeEnvironment.getApplication();
        return "?user_id=" + AppUtils.getPreferenceString(context, "user_id") + "&token="
                + AppUtils.getPreferenceString(context, "token") + "&country_id=99";
    }

    /**
     * A phone whose user allowed camera and location, with location on and a network fix in
     * New Delhi (the location stand-in's default place), that plays any sound it is given.
     */
    static void phoneAtHand() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        location.setLocationEnabled(true);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(28.6139);
        fix.setLongitude(77.2090);
        fix.setTime(System.currentTimeMillis());
        location.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        LocationTracker.resetInstance();
    }

    /**
     * Prints the text as a barcode of the format in the middle of a white page and puts that page
     * before the camera (the barcode camera stand-in's image setting).
     */
    static void cameraSees(BarcodeFormat format, String text) throws Exception {
        boolean square = format == BarcodeFormat.QR_CODE;
        BitMatrix code = new MultiFormatWriter().encode(text, format, square ? 240 : 320, square ? 240 : 120);
        Bitmap page = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        int left = (page.getWidth() - code.getWidth()) / 2;
        int top = (page.getHeight() - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    page.setPixel(left + x, top + y, Color.BLACK);
                }
            }
        }
        File file = File.createTempFile("barcode", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("chkfake.camera.image", file.getPath());
    }

    /**
     * Runs the app until the activity has started the given screen (skipping any other screens
     * it started first) and returns that intent.
     */
    static Intent next(Activity activity, Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        TestApp.idleUntil(() -> {
            for (Intent started = shadowOf(activity).getNextStartedActivity(); started != null && found[0] == null;
                    started = shadowOf(activity).getNextStartedActivity()) {
                if (started.getComponent() != null && screen.getName().equals(started.getComponent().getClassName())) {
                    found[0] = started;
                }
            }
            return found[0] != null;
        });
        assertNotNull(activity.getClass().getSimpleName() + " did not open " + screen.getSimpleName(), found[0]);
        return found[0];
    }

    private static void keep(String userId, String token, String guest) {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("user_id", userId)
                .putString("token", token)
                .putString("prefs_guest_user", guest)
                .putString("prefs_region_country_id", "99")
                .commit();
    }
}
