/**
 * Part of the Lingver stand-in: gives each new activity the stored locale.
 */
package com.yariksoffice.lingver;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Only onActivityCreated acts, calling the Lingver instance's setLocaleInternal with the new
 * activity; every other lifecycle callback here is empty.
 */
final class LingverActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private final Lingver lingver;

    LingverActivityLifecycleCallbacks(Lingver lingver) {
        this.lingver = lingver;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        lingver.setLocaleInternal(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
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
}
