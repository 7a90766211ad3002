package com.app.chkfake;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.app.chkfake.database.DatabaseHelper;
import com.app.chkfake.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * What the tests and the start share: the stub server, started afresh for each test (each test
 * has an application of its own) and named by the app's host settings, requests to it and a
 * signed-in session on it, the device's location, and a wait that runs the main looper until the
 * app's answer has arrived.
 */
public final class TestApp {
    private static StubServer server;
    private static Application application;

    private TestApp() {
    }

    /**
     * Starts the stub server on this machine, with its seeded state, once per test, and points
     * the app's backend and outside hosts at it (again on each call: a test of another sandbox,
     * say of another graphics mode, may have started a server of its own in between).
     */
    public static synchronized StubServer server() {
        if (server == null || application != RuntimeEnvironment.getApplication()) {
            if (server != null) {
                server.stop();
            }
            application = RuntimeEnvironment.getApplication();
            freshDatabase();
            server = StubServer.start(0);
        }
        System.setProperty("chkfake.api", server.baseUrl());
        System.setProperty("chkfake.host.api.bigdatacloud.net", server.hostUrl() + "/geocode");
        System.setProperty("chkfake.host.api.visua.com", server.hostUrl() + "/detect");
        System.setProperty("chkfake.host.api.foursquare.com", server.hostUrl() + "/venues");
        System.setProperty("chkfake.host.uploads.example", server.hostUrl() + "/blob");
        System.setProperty("chkfake.host.media.example", server.hostUrl() + "/media");
        return server;
    }

    /**
     * Gives this test's application a database of its own: the app's DatabaseHelper is one per
     * process, and would otherwise keep the database of the first test that opened it.
     */
    public static void freshDatabase() {
        try {
            Field instance = DatabaseHelper.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Signs userId in on the stub server and stores the session (India) as the login screens
     * leave it in the preferences.
     */
    public static void signIn(String userId) {
        String token = server().state().issueToken(userId);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_id", userId).putString("token", token).putString("prefs_guest_user", "0")
                .putString("prefs_region_country_id", "99").putString("prefs_phone_country_id", "99").commit();
    }

    /**
     * Posts the JSON body to the stub server's API path, as the app's requests do, and returns
     * the server's JSON answer.
     */
    public static JsonObject post(String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    /**
     * The device's GPS reports a fix at lat,lng now.
     */
    public static void simulateLocation(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .simulateLocation(location);
    }

    /**
     * Runs the main looper, its clock moving on with the time that passes, until the condition
     * holds, for at most ten seconds; returns whether it came to hold.
     */
    public static boolean idleUntil(BooleanSupplier condition) {
        return idleUntil(10_000, condition);
    }

    /**
     * Runs the main looper, its clock moving on with the time that passes, until the condition
     * holds, for at most the given time; returns whether it came to hold.
     */
    public static boolean idleUntil(long millis, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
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
}
