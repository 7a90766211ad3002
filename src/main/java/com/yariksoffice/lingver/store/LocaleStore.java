package com.yariksoffice.lingver.store;

import java.util.Locale;

/**
 * persistLocale takes a Locale; getLocale returns one.
 */
public interface LocaleStore {

    void persistLocale(Locale locale);

    Locale getLocale();
}
