/**
 * Stand-in for the Facebook SDK's FacebookSdk (Facebook's services are not reachable here): holds
 * the application context the SDK was initialized with.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * The context given to sdkInitialize, or null before it.
     */
    public static Context getApplicationContext() {
        return applicationContext;
    }
}
