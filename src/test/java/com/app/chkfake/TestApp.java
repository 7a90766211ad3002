package com.app.chkfake;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.app.chkfake.stubserver.StubServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * What the tests and the start share: the stub server, started afresh for each test (each test
 * has an application of its own) and named by the app's host settings, and a wait that runs the
 * main looper until the app's answer has arrived.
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
