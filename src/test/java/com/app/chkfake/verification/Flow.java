package com.app.chkfake.verification;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import com.app.chkfake.Screens;
import com.app.chkfake.TestApp;
import com.app.chkfake.activity.ProductDetailActivity;
import com.app.chkfake.utils.AppUtils;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.traceology.delarue.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the check tests share: a logged-in user on the stub server, and a check started the way a
 * user starts it, from the product screen's Start check button.
 */
final class Flow {

    private Flow() {
    }

    /**
     * Logs Asha (user 1001, India) in as the login screens leave it in the preferences.
     */
    static void login() {
        TestApp.signIn("1001");
    }

    /**
     * Grants location and camera, puts the device at lat,lng and lets it play the app's sounds.
     */
    static void device(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        TestApp.simulateLocation(lat, lng);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Asha on the product screen of productId taps Start check; returns the screen once it has
     * opened the next one.
     */
    static ProductDetailActivity startCheck(String productId) {
        login();
        device(28.6139, 77.2090);
        ProductDetailActivity screen = Screens.openProduct(productId);
        screen.findViewById(R.id.start_check_btn).performClick();
        if (!TestApp.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null)) {
            throw new AssertionError("Start check opened nothing");
        }
        return screen;
    }

    /**
     * The newest verification on the server once its result has been submitted.
     */
    static JsonObject submitted() {
        List<JsonObject>[] all = new List[1];
        TestApp.idleUntil(() -> {
            all[0] = TestApp.server().state().verifications();
            return all[0].get(all[0].size() - 1).has("response_date");
        });
        return all[0].get(all[0].size() - 1);
    }

    /**
     * Points the camera at a white card with a QR code of text in its middle.
     */
    static void cameraSees(String text) {
        try {
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            Bitmap card = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
            card.eraseColor(Color.WHITE);
            for (int x = 0; x < 240; x++) {
                for (int y = 0; y < 240; y++) {
                    card.setPixel(120 + x, 200 + y, qr.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            cameraSees(card, Bitmap.CompressFormat.PNG);
        } catch (WriterException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Points the camera at a plain surface of one colour.
     */
    static void cameraSeesColour(int r, int g, int b) {
        Bitmap surface = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        surface.eraseColor(Color.rgb(r, g, b));
        cameraSees(surface, Bitmap.CompressFormat.JPEG);
    }

    /**
     * Saves the picture in the temp directory and names it as what the camera sees.
     */
    private static void cameraSees(Bitmap picture, Bitmap.CompressFormat format) {
        try {
            File file = File.createTempFile("camera", format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(format, 95, out);
            }
            System.setProperty("chkfake.camera.image", file.getAbsolutePath());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The intent navigateToStep builds for the step at index (of a first run through the steps).
     */
    static Intent stepIntent(Activity from, int index) {
        while (shadowOf(from).getNextStartedActivity() != null) {
            // screens opened before are not this step's
        }
        AppUtils.navigateToStep(from, index, false, false, false);
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Sends the scan screen to the background and back: the camera it held is let go there, and
     * a camera is open again on its return.
     */
    static void assertCameraLetGoInTheBackground(ActivityController<? extends Activity> screen) {
        Camera open = ReflectionHelpers.getField(screen.get(), "camera");
        screen.pause().stop();
        assertTrue(shadowOf(open).isReleased());
        screen.restart().start().resume();
        Camera reopened = ReflectionHelpers.getField(screen.get(), "camera");
        assertFalse(shadowOf(reopened).isReleased());
    }
}
