/*
 * Removes the fingerprint registration through the shared GestureSDK instance, reports success
 * once that call returns, and reports a plain Error on any exception.
 */
package com.ixnodex.actions;

import android.util.Log;

import com.ixnodex.GestureSDKPlugin;

import ixnodex.edge.ev.com.gesturesdk.GestureSDK;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class DeregisterFingerprintAction extends GestureAction {

	@Override
	public void execute(JSONArray args, final CallbackContext callbackContext, GestureSDKPlugin plugin) {
		try {

			GestureSDK gestureSDK = GestureSDKPlugin.getGestureSDKInstance();


			gestureSDK.deregisterForFingerPrint();
			
			callbackContext.success();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("FingerprintAction", e.getMessage());
			callbackContext.error("Error");
		}

	}
}
