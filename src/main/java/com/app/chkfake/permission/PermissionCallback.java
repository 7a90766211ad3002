/*
 * Receives the outcome of a permission request keyed by its request code; PermissionUtils passes
 * the labels of the denied permissions to onPartialPermissionGrant.
 */
package com.app.chkfake.permission;

public interface PermissionCallback {
    void onPermissionGranted(int requestCode);

    void onPartialPermissionGrant(int requestCode, Object[] deniedPermissionNames);

    void onPermissionDenied(int requestCode);
}
