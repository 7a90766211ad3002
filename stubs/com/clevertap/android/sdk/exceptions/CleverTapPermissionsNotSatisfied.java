/**
 * Stand-in for CleverTap's CleverTapPermissionsNotSatisfied (the SDK is not served here): the app
 * lacks a permission the SDK needs. Unchecked.
 */
package com.clevertap.android.sdk.exceptions;

public class CleverTapPermissionsNotSatisfied extends RuntimeException {

    public CleverTapPermissionsNotSatisfied(String message) {
        super(message);
    }
}
