package com.app.chkfake.product;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.app.chkfake.TestApp;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * What the product tests share: a session as the app keeps it after a login or a guest start
 * (user_id, token, prefs_guest_user and the region, India, in the app's preferences).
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
        HttpURLConnection connection = (HttpURLConnection) new URL(TestApp.server().baseUrl() + "/wsapi/auth/guest")
                .openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write("{\"country_id\":\"99\"}".getBytes(StandardCharsets.UTF_8));
        }
        JsonObject reply = JsonParser.parseReader(new InputStreamReader(connection.getInputStream(),
                StandardCharsets.UTF_8)).getAsJsonObject();
        keep(reply.get("user_id").getAsString(), reply.get("token").getAsString(), "1");
    }

    /**
     * Runs the main looper for about the given time; whether the condition came to hold in it.
     */
    static boolean idleFor(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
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
