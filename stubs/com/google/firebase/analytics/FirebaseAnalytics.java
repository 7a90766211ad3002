/**
 * Stand-in for Firebase Analytics (the service is not reachable here): keeps the logged events,
 * the current screen, the user id and the user properties of the app in memory, the way the SDK
 * holds them until it uploads them.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private final Context appContext;
    private final List<Pair<String, Bundle>> events = new ArrayList<>();
    private final Map<String, String> userProperties = new HashMap<>();
    private String userId;
    private String screenName;
    private String screenClass;

    private FirebaseAnalytics(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * One instance per application.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new FirebaseAnalytics(appContext);
        }
        return instance;
    }

    /**
     * Records the event with a copy of its parameters.
     */
    public synchronized void logEvent(String name, Bundle params) {
        events.add(new Pair<>(name, params == null ? new Bundle() : new Bundle(params)));
    }

    /**
     * A change of screen is recorded as a screen_view event.
     */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        String screenClass = screenClassOverride != null ? screenClassOverride : activity.getClass().getCanonicalName();
        synchronized (this) {
            if (screenName != null && screenName.equals(this.screenName) && screenClass.equals(this.screenClass)) {
                return;
            }
            this.screenName = screenName;
            this.screenClass = screenClass;
        }
        Bundle params = new Bundle();
        params.putString(Param.SCREEN_NAME, screenName);
        params.putString(Param.SCREEN_CLASS, screenClass);
        logEvent(Event.SCREEN_VIEW, params);
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }

    /**
     * A null value removes the property.
     */
    public synchronized void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    /**
     * Parameter names.
     */
    public static class Param {
        public static final String ITEM_NAME = "item_name";
        public static final String MEDIUM = "medium";
        public static final String SCREEN_NAME = "screen_name";
        public static final String SCREEN_CLASS = "screen_class";
    }

    /**
     * Event names.
     */
    public static class Event {
        public static final String SCREEN_VIEW = "screen_view";
    }
}
