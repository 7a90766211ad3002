/**
 * Stand-in for Google Analytics v4's Tracker (its service is not reachable here): each hit it
 * sends carries the tracking id and the current screen name. Exception reporting sends an
 * exception hit for an uncaught exception before passing it on, and automatic activity tracking
 * sends a screen view for each activity started.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final GoogleAnalytics analytics;
    private final Map<String, String> params = new HashMap<>();
    private Thread.UncaughtExceptionHandler exceptionReporter;
    private Application.ActivityLifecycleCallbacks activityTracker;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        if (trackingId != null) {
            params.put("&tid", trackingId);
        }
    }

    public synchronized void setScreenName(String screenName) {
        if (screenName == null) {
            params.remove("&cd");
        } else {
            params.put("&cd", screenName);
        }
    }

    /**
     * The hit's own parameters win over the tracker's.
     */
    public void send(Map<String, String> hit) {
        Map<String, String> sent;
        synchronized (this) {
            sent = new HashMap<>(params);
        }
        sent.putAll(hit);
        analytics.dispatch(sent);
    }

    /**
     * Passing false leaves an installed reporter in place, unlike the SDK's Tracker, which puts
     * the previous handler back.
     */
    public synchronized void enableExceptionReporting(boolean enable) {
        if (enable && exceptionReporter == null) {
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            exceptionReporter = new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    Map<String, String> hit = new HashMap<>();
                    hit.put("&t", "exception");
                    hit.put("&exd", throwable.getClass().getSimpleName() + " (@" + thread.getName() + ")");
                    hit.put("&exf", "1");
                    send(hit);
                    if (previous != null) {
                        previous.uncaughtException(thread, throwable);
                    }
                }
            };
            Thread.setDefaultUncaughtExceptionHandler(exceptionReporter);
        }
    }

    public synchronized void enableAutoActivityTracking(boolean enable) {
        Application application = (Application) analytics.getContext();
        if (enable && activityTracker == null) {
            activityTracker = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    Map<String, String> hit = new HashMap<>();
                    hit.put("&t", "screenview");
                    hit.put("&cd", activity.getClass().getCanonicalName());
                    send(hit);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            };
            application.registerActivityLifecycleCallbacks(activityTracker);
        } else if (!enable && activityTracker != null) {
            application.unregisterActivityLifecycleCallbacks(activityTracker);
            activityTracker = null;
        }
    }

    /**
     * Marks the hits as allowed to carry the advertising id.
     */
    public synchronized void enableAdvertisingIdCollection(boolean enable) {
        params.put("&ate", enable ? "1" : "0");
    }
}
