/*
 * Identifies drawer entries; the drawer passes the chosen one to
 * NavigationCallbacks.onNavDrawerItemSelected.
 */
package com.app.chkfake.listeners;

public enum NavDrawerEnum {
    LOGOUT, NOTIFICATIONS, EDIT_PROFILE, HISTORY, FAVORITES, TUTORIAL, ABOUT_US, RATE_APP, HOME,
    ADD_PRODUCT,
    CHANGE_PASSWORD,
    LOGIN,
    CHOOSE_LANGUAGE,
    CHECK_IN;
}
