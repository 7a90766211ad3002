/**
 * Part of the Lingver stand-in (shrunk name of its preference store): keeps the locale as a
 * language tag in the app's preferences; a is persistLocale, b is getLocale.
 */
package c.h.a.d;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public final class b_2 implements a_2 {

    private static final String PREFERENCE_NAME = "lingver_preference";
    private static final String LANGUAGE_KEY = "language_key";

    private final SharedPreferences prefs;
    private final Locale defaultLocale;

    public b_2(Context context, Locale defaultLocale) {
        this.prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        this.defaultLocale = defaultLocale;
    }

    @Override
    public void a(Locale locale) {
        prefs.edit().putString(LANGUAGE_KEY, locale.toLanguageTag()).apply();
    }

    /**
     * The default locale until one is stored.
     */
    @Override
    public Locale b() {
        String tag = prefs.getString(LANGUAGE_KEY, null);
        return tag == null ? defaultLocale : Locale.forLanguageTag(tag);
    }
}
