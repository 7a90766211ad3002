/**
 * Stand-in for Lingver (not served here), under the shrunk names the code calls: switches the
 * app's locale and keeps it in a c.h.a.d.a_2 store. g = init, d = getInstance, j = setLocale,
 * e = getLocale, o = setLocaleInternal.
 */
package c.h.a;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import java.util.Locale;

public final class a_2 {

    private static a_2 instance;

    private final c.h.a.d.a_2 store;

    private a_2(c.h.a.d.a_2 store) {
        this.store = store;
    }

    /**
     * Sets the locale up for the application, starting from the stored one or, when none is
     * stored, from the default language; every new activity and configuration change gets it
     * again.
     */
    public static a_2 g(Application application, String defaultLanguage) {
        a_2 lingver = new a_2(new c.h.a.d.b_2(application, new Locale(defaultLanguage)));
        application.registerActivityLifecycleCallbacks(new b_2(lingver));
        application.registerComponentCallbacks(new c_2(application, lingver));
        lingver.o(application);
        instance = lingver;
        return lingver;
    }

    /**
     * @throws IllegalStateException before g
     */
    public static a_2 d() {
        if (instance == null) {
            throw new IllegalStateException("Lingver should be initialized first");
        }
        return instance;
    }

    /**
     * Stores the language's locale and applies it to the context and its application.
     */
    public void j(Context context, String language) {
        Locale locale = new Locale(language);
        store.a(locale);
        update(context, locale);
    }

    public Locale e() {
        return store.b();
    }

    /**
     * Applies the stored locale to the context and its application.
     */
    public void o(Context context) {
        update(context, store.b());
    }

    private void update(Context context, Locale locale) {
        updateResources(context, locale);
        Context appContext = context.getApplicationContext();
        if (appContext != null && appContext != context) {
            updateResources(appContext, locale);
        }
    }

    @SuppressWarnings("deprecation")
    private static void updateResources(Context context, Locale locale) {
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration current = res.getConfiguration();
        if (locale.equals(current.getLocales().get(0))) {
            return;
        }
        Configuration config = new Configuration(current);
        config.setLocales(new LocaleList(locale));
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
