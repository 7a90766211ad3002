/**
 * Stand-in for the CleverTap SDK 3.x (its service is not reachable here): one instance per
 * application whose event, profile and data handlers keep what the app pushes in memory, the way
 * the SDK queues it for upload.
 */
package com.clevertap.android.sdk;

import android.content.Context;

public class CleverTapAPI {

    private static CleverTapAPI instance;
    private static int debugLevel = 0;

    private final Context appContext;

    public final EventHandler event;
    public final ProfileHandler profile;
    public final DataHandler data;

    private CleverTapAPI(Context appContext) {
        this.appContext = appContext;
        event = new EventHandler();
        profile = new ProfileHandler();
        data = new DataHandler();
    }

    /**
     * The instance of the application the context belongs to.
     */
    public static synchronized CleverTapAPI getDefaultInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new CleverTapAPI(appContext);
        }
        return instance;
    }

    public static void setDebugLevel(int level) {
        debugLevel = level;
    }

    public static int getDebugLevel() {
        return debugLevel;
    }
}
