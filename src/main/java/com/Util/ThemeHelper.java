package com.Util;

import com.infosys.finacle.utility.RootDetection;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

/**
 * Answers the CustomTheme plug-in's isUnSecure action: "true" when the device is rooted
 * (an su binary on the usual paths, or a build signed with test keys), else "false".
 */
public class ThemeHelper {
    public void sendRootStatus(JSONArray args, CallbackContext callbackContext) {
        callbackContext.success(Boolean.toString(RootDetection.isDeviceRooted()));
    }
}
