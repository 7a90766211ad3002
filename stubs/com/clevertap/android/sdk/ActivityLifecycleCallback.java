/**
 * Stand-in for CleverTap's ActivityLifecycleCallback (the service is not reachable here): counts
 * the app's launches, pushing "App Launched" when an activity resumes after none was shown.
 */
package com.clevertap.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class ActivityLifecycleCallback {

    private ActivityLifecycleCallback() {
    }

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private int started = 0;
            private boolean launched = false;

            // Empty here, whereas the CleverTap SDK's callback hands created and paused activities
            // to CleverTapAPI, which reads notification and deep-link data and tracks sessions.
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                started++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (!launched) {
                    launched = true;
                    CleverTapAPI.getDefaultInstance(activity).event.push("App Launched");
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                started--;
                if (started == 0) {
                    launched = false;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
