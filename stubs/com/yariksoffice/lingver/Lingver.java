/**
 * Stand-in for Lingver (not served here): switches the app's locale and keeps it in a
 * LocaleStore.
 */
package com.yariksoffice.lingver;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import com.yariksoffice.lingver.store.LocaleStore;
import com.yariksoffice.lingver.store.PreferenceLocaleStore;

import java.util.Locale;

public final class Lingver {

    private static Lingver instance;

    private final LocaleStore store;

    private Lingver(LocaleStore store) {
        this.store = store;
    }

    /**
     * Sets the locale up for the application, starting from the stored one or, when none is
     * stored, from the default language; every new activity and configuration change gets it
     * again.
     */
    public static Lingver init(Application application, String defaultLanguage) {
        Lingver lingver = new Lingver(new PreferenceLocaleStore(application, new Locale(defaultLanguage)));
        application.registerActivityLifecycleCallbacks(new LingverActivityLifecycleCallbacks(lingver));
        application.registerComponentCallbacks(new LingverApplicationCallbacks(application, lingver));
        lingver.setLocaleInternal(application);
        instance = lingver;
        return lingver;
    }

    /**
     * @throws IllegalStateException before init
     */
    public static Lingver getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Lingver should be initialized first");
        }
        return instance;
    }

    /**
     * Stores the language's locale and applies it to the context and its application.
     */
    public void setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        store.persistLocale(locale);
        update(context, locale);
    }

    public Locale getLocale() {
        return store.getLocale();
    }

    /**
     * Applies the stored locale to the context and its application.
     */
    public void setLocaleInternal(Context context) {
        update(context, store.getLocale());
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
