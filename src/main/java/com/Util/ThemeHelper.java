package com.Util;

import android.os.Build;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

import java.io.File;

/**
 * Answers the CustomTheme plug-in's isUnSecure action: "true" when the device is rooted
 * (an su binary on the usual paths, or a build signed with test keys), else "false".
 */
public class ThemeHelper {
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/su/bin/su", "/system/app/Superuser.apk"
    };

    public void getTheme(JSONArray args, CallbackContext callbackContext) {
        callbackContext.success(Boolean.toString(isRooted()));
    }

    private boolean isRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
