package com.yariksoffice.lingver;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Forwards configuration changes to the Lingver instance given at construction.
 */
public final class LingverApplicationCallbacks implements ComponentCallbacks {

    private final Context appContext;
    private final Lingver localeHolder;

    /**
     * @param context a context
     * @param lingver the instance notified on configuration changes
     */
    public LingverApplicationCallbacks(Context context, Lingver lingver) {
        appContext = context;
        localeHolder = lingver;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs on every configuration change, with the stored context.
        localeHolder.setLocaleInternal(appContext);
    }

    @Override
    public void onLowMemory() {
    }
}
