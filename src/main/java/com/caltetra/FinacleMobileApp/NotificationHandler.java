/*
 * Cordova plugin whose only supported action, "clearNotifications", removes all of this app's
 * notifications; any other action is reported back as an error.
 */
package com.caltetra.FinacleMobileApp;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class NotificationHandler extends CordovaPlugin {

    public NotificationHandler() {
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        // Stored before the action is checked, so every call replaces this shared callback,
        // whatever the action.
        ProfilePicUpdate.profile_callbackContext = callbackContext;

        // The id passed here is irrelevant because clearing cancels every notification.
        GCMUtil gcmUtil = new GCMUtil(0);

        if (action.equals("clearNotifications")) {
            gcmUtil.clearNotifications(cordova.getActivity().getBaseContext());
            callbackContext.success();
        } else {
            // Unexpected action
            callbackContext.error("Invalid action passed");
        }
        // Returns true even for an unknown action, so the failure reaches JavaScript through
        // callbackContext.error rather than through Cordova.
        return true;
    }
}
