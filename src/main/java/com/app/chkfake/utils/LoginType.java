/*
 * Lists the ways a user can sign in to the app.
 */
package com.app.chkfake.utils;

public enum LoginType {
    PHONE, EMAIL, FB, GPLUS, GUEST;
}
