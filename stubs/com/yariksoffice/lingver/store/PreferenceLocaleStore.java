/**
 * Part of the Lingver stand-in: keeps the locale as a language tag in the app's preferences.
 */
package com.yariksoffice.lingver.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public final class PreferenceLocaleStore implements LocaleStore {

    private static final String PREFERENCE_NAME = "lingver_preference";
    private static final String LANGUAGE_KEY = "language_key";

    private final SharedPreferences prefs;
    private final Locale defaultLocale;

    public PreferenceLocaleStore(Context context, Locale defaultLocale) {
        this.prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        this.defaultLocale = defaultLocale;
    }

    @Override
    public void persistLocale(Locale locale) {
        prefs.edit().putString(LANGUAGE_KEY, locale.toLanguageTag()).apply();
    }

    /**
     * The default locale until one is stored.
     */
    @Override
    public Locale getLocale() {
        String tag = prefs.getString(LANGUAGE_KEY, null);
        return tag == null ? defaultLocale : Locale.forLanguageTag(tag);
    }
}
