package com.caltetra.FinacleMobileApp;

import org.apache.cordova.CallbackContext;

/**
 * Holds the callback of the last NotificationHandler call.
 */
public class ProfilePicUpdate {
    public static CallbackContext profile_callbackContext;
}
