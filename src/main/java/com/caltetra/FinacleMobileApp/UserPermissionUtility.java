package com.caltetra.FinacleMobileApp;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Tells whether the runtime permissions that the plug-ins need (API 23 and above) have been granted.
 */
public class UserPermissionUtility {
    private final Activity activity;

    public UserPermissionUtility(Activity activity) {
        this.activity = activity;
    }

    public boolean checkPermissionForExternalStorage() {
        return isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean checkPermissionForLocation() {
        return isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private boolean isGranted(String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
