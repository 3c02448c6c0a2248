/*
 * Calls the SDK's fingerprint fallback handler and reports success as soon as that call returns.
 */
package com.ixnodex.actions;

import android.util.Log;

import com.ixnodex.GestureSDKPlugin;

import ixnodex.edge.ev.com.gesturesdk.GestureSDK;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class FallbackPinAction extends GestureAction {

	@Override
	public void execute(JSONArray args, final CallbackContext callbackContext, GestureSDKPlugin plugin) {
		try {

			
			GestureSDK	gestureSDK = GestureSDKPlugin.getGestureSDKInstance();
			

			gestureSDK.fingerprintFallBackHandler();
			
			callbackContext.success();
			
		} catch (Exception e) {
			// Any exception is logged and reported as the fallback error; its stack trace is not
			// printed.
			Log.d("FallbackPinAction", "Exception while setting up the FallbackPinAction");
			callbackContext.error("Error in fallback plan");
		}

	}
}
