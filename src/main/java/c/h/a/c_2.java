package c.h.a;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Forwards configuration changes to the a_2 instance given at construction.
 */
public final class c_2 implements ComponentCallbacks {

    private final Context appContext;
    private final a_2 localeHolder;

    /**
     * @param context a context
     * @param lingver the instance notified on configuration changes
     */
    public c_2(Context context, a_2 lingver) {
        appContext = context;
        localeHolder = lingver;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs on every configuration change, with the stored context.
        localeHolder.o(appContext);
    }

    @Override
    public void onLowMemory() {
    }
}
