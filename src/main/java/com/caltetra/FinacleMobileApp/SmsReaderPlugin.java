/*
 * Cordova plugin that keeps the caller's callback in a static field and starts the
 * SmsReaderActivity component as a service, whatever action or arguments are passed.
 */
package com.caltetra.FinacleMobileApp;

import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class SmsReaderPlugin extends CordovaPlugin {
    /**
     * Static so that code outside this plugin instance can reach the most recent callback; each
     * execute call overwrites it.
     */
    public static CallbackContext SmsReadCallbackContext;

    public SmsReaderPlugin() {
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {

        SmsReadCallbackContext = callbackContext;

        //Start the SMS reader service
        Intent serviceIntent = new Intent(this.cordova.getActivity().getApplicationContext(), SmsReaderActivity.class);
        this.cordova.getActivity().startService(serviceIntent);

        return true;
    }
}
