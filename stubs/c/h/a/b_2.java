/**
 * Part of the Lingver stand-in (shrunk name of its activity callbacks): gives each new activity
 * the stored locale.
 */
package c.h.a;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

final class b_2 implements Application.ActivityLifecycleCallbacks {

    private final a_2 lingver;

    b_2(a_2 lingver) {
        this.lingver = lingver;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        lingver.o(activity);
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
