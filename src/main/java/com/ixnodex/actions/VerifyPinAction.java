/*
 * Verifies a PIN with a synchronous SDK call, taking the PIN from the first argument. The call
 * succeeds whenever verifyPin returns without throwing. Any exception, including one from a
 * missing argument, ends with "verify pin failed".
 */
package com.ixnodex.actions;

import android.util.Log;

import com.ixnodex.GestureSDKPlugin;

import ixnodex.edge.ev.com.gesturesdk.GestureSDK;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class VerifyPinAction extends GestureAction {
	
	@Override public void execute(JSONArray data, CallbackContext callbackContext, GestureSDKPlugin client) {
		try{
			String pin = (String) data.get(0);
			Log.d("VerifyPinAction","Pin provided by user");
			GestureSDK gestureSDK = GestureSDKPlugin.getGestureSDKInstance();
			gestureSDK.verifyPin(pin.toCharArray());
        	callbackContext.success("PIN verified successfully");
		} catch (Exception e) {
			Log.d("VerifyPinAction","Error while verifying pin");
			e.printStackTrace();
        	callbackContext.error("verify pin failed");
		}
	}
}
