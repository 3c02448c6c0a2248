/*
 * Passes the user's answer to a fingerprint push on to the SDK. "accept", in any letter case,
 * calls acceptFingerprintPush, and any other first argument calls denyFingerprintPush. No path
 * answers callbackContext, and exceptions are only logged.
 */
package com.ixnodex.actions;

import android.util.Log;

import com.ixnodex.GestureSDKPlugin;

import ixnodex.edge.ev.com.gesturesdk.GestureSDK;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class PushFingerprintResultAction extends GestureAction {
	
	@Override
	public void execute(JSONArray data, CallbackContext callbackContext, GestureSDKPlugin client) {
		try{
			GestureSDK gestureSDK = GestureSDKPlugin.getGestureSDKInstance();
			// A missing or non-string first element throws, and the outer catch only logs it.
			String to_do = (String) data.get(0);
			if (to_do.equalsIgnoreCase("accept")) {
				try {
					gestureSDK.acceptFingerprintPush();
				} catch (Exception e) {
					Log.d("PushFingerprintResultAction","Exception while sending fp acception");
					e.printStackTrace();
				}
			} else {
				try {
					gestureSDK.denyFingerprintPush();
				} catch (Exception e) {
					Log.d("PushResultAction","Exception while sending fingerprint rejection");
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("PushFingerprintResultAction", e.getMessage());
		}
	}
}
