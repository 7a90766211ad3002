package com.app.chkfake.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Requests permissions to be granted to this application at runtime
     * <p>
     * Also handles the case where the API level is pre Marshmallow, and
     * manages to appropriately.
     *
     * @param activity    Calling Activity
     * @param mFragment   Fragment to request through, may be null
     * @param permissions Permissions to be requested
     * @param requestCode Request code for permission
     * @return true if nothing had to be requested
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean requestPermissions(Activity activity, Fragment mFragment, String[] permissions, int requestCode) {
        if (isRuntimePermissionSupported(activity)) {

            List<String> deniedPermissionNames = new ArrayList<>();
            List<String> permissionsNeeded = new ArrayList<>();
            // collect the missing permissions and the labels of those denied before
            if (activity != null)
                for (int i = 0; i < permissions.length; i++) {
                    if (!addPermissionIfMissing(activity, permissionsNeeded, permissions[i])) {
                        deniedPermissionNames.add(getPermissionLabel(permissions[i]));
                    }
                }

            //permission are denied, request them
            if (permissionsNeeded.size() > 0) {
                // request through the fragment when one is given, else through the activity
                if (mFragment != null) {
                    mFragment.requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), requestCode);
                } else if (activity != null) {
                    activity.requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded
                            .size()]), requestCode);
                }
                return false;
            }
        }

        return true;
    }

    private static String getPermissionLabel(String permissionString) {
        String permission = "";
        switch (permissionString) {
            case Manifest.permission.GET_ACCOUNTS:
                permission = "Account";
                break;
            case Manifest.permission.CAMERA:
                permission = "Camera";
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                permission = "Write Storage";
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                permission = "Read Storage";
                break;
            case Manifest.permission.READ_CONTACTS:
                permission = "Contact";
                break;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                permission = "Location";
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                permission = "GPS";
                break;
        }
        return permission;
    }

    public static boolean isRuntimePermissionSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Adds permission to permission name if missing.
     *
     * @param activity          Calling Activity
     * @param permissionsNeeded Permissions list
     * @param permission        Asked Permission
     * @return false if the permission is missing and a rationale should be shown,
     * true otherwise
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static boolean addPermissionIfMissing(Activity activity, List<String> permissionsNeeded, String permission) {
        if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(permission);

            // user has denied this permission before
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }

        return true;
    }


    @TargetApi(Build.VERSION_CODES.M)
    public static void onPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults, PermissionCallback permissionHandler) {
        if (requestCode == 1001
                || requestCode == 1003
                || requestCode == 1004) {
            List<String> deniedPermissionNames = new ArrayList<>();
            boolean isGranted = grantResults.length > 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissionNames.add(getPermissionLabel(permissions[i]));
                    isGranted = false;
                }
            }

            if (permissionHandler != null) {
                if (isGranted)
                    permissionHandler.onPermissionGranted(requestCode);
                else if (permissions.length > deniedPermissionNames.size())
                    permissionHandler.onPartialPermissionGrant(requestCode, deniedPermissionNames.toArray());
                else permissionHandler.onPermissionDenied(requestCode);
            } else {
                Toast.makeText(context, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
