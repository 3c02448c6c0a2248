/*
 * Answers one of two yes/no fingerprint queries, picked by the first argument with case ignored. A
 * yes sends success, and a no sends an error message. Any other first argument sends no result.
 */
package com.ixnodex.actions;

import android.util.Log;

import com.ixnodex.GestureSDKPlugin;

import ixnodex.edge.ev.com.gesturesdk.GestureSDK;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class FingerprintStateAction extends GestureAction {
	
	@Override
	public void execute(JSONArray data, CallbackContext callbackContext, GestureSDKPlugin client) {
		GestureSDK gestureSDK = GestureSDKPlugin.getGestureSDKInstance();
		
		try{
			// A missing first element throws JSONException, and a non-string one throws
			// ClassCastException; the catch below answers both with "Error".
			String to_do = (String) data.get(0);
		
			// check if user has enrolled for fingerprint or not
			if(to_do.equalsIgnoreCase("checkFPRegister")){
				if(gestureSDK.isRegisteredForFingerprintAuthentication())
					callbackContext.success();
				else
					callbackContext.error("Fingerprint not enrolled");
			} 
			// check if fingerprint is supported on device or not
			else if( to_do.equalsIgnoreCase("checkFPSupported")){
				if(gestureSDK.isFingerprintAuthenticationAvailable())
					callbackContext.success();
				else
					callbackContext.error("Fingerprint not available on the device");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("FingerprintStateAction", e.getMessage());
    		callbackContext.error("Error");
		}
	}
	
}
