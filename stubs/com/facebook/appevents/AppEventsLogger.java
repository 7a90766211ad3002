/**
 * Stand-in for the Facebook SDK's AppEventsLogger (Facebook's services are not reachable here):
 * keeps the logged app events in memory, the way the SDK queues them for upload. activateApp logs
 * the app's activation event.
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {

    public static final String EVENT_NAME_ACTIVATED_APP = "fb_mobile_activate_app";

    private static final List<Pair<String, Bundle>> events = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Application application) {
        new AppEventsLogger().logEvent(EVENT_NAME_ACTIVATED_APP);
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        synchronized (events) {
            events.add(new Pair<>(eventName, parameters == null ? new Bundle() : new Bundle(parameters)));
        }
    }
}
