package com.app.chkfake;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.app.chkfake.stubserver.StubServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the tests and the start share: the stub server, started once and named by the app's
 * host settings, and a wait that runs the main looper until the app's answer has arrived.
 */
public final class TestApp {
    private static StubServer server;

    private TestApp() {
    }

    /**
     * Starts the stub server on this machine (once) and points the app's backend and outside
     * hosts at it. The settings are system properties, shared by every Robolectric sandbox of the
     * JVM while each sandbox has its own server, so they are set again on every call.
     */
    public static synchronized StubServer server() {
        if (server == null) {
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
     * Runs the main looper, its clock moving on with the time that passes, until the condition
     * holds, for at most ten seconds; returns whether it came to hold.
     */
    public static boolean idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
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
