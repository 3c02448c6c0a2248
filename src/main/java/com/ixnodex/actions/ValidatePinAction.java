/*
 * Checks a PIN against the SDK's PIN rules without setting it. The SDK answers through the
 * handler: success ends the call with no message, and failure ends it with the first broken rule
 * or "pin validation failed". Unlike PinAction, every outcome goes to this call's own
 * callbackContext, so no session callback is involved.
 */
package com.ixnodex.actions;

import android.util.Log;

import com.ixnodex.GestureSDKPlugin;

import ixnodex.edge.ev.com.gesturesdk.GestureHandler;
import ixnodex.edge.ev.com.gesturesdk.GestureSDK;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidatePinAction extends GestureAction {
	private final static String TAG = "ValidatePinAction";
	
	@Override public void execute(JSONArray data, final CallbackContext callbackContext, final GestureSDKPlugin client) {
		try{
			// A missing first element throws JSONException, which is answered with "validating pin
			// failed".
			String pin = (String) data.get(0);
			Log.d(TAG,"Pin provided by user");
			GestureSDK gestureSDK = GestureSDKPlugin.getGestureSDKInstance();
			
			gestureSDK.isPinValid(pin.toCharArray(), new GestureHandler() {
				
                @Override
                public void success(JSONObject data) {
	            	 	// The success data is not inspected; reaching this handler is enough to
	            	 	// answer success.
	            	 	callbackContext.success();
                }

                @Override
                public void failure(JSONObject error) {
                	try {
						// Flags are checked in this order and the first true one wins. An error
						// with none of them set ends this call with "pin validation failed".
						if(error.has("PIN_BLACKLISTED") && (error.getBoolean("PIN_BLACKLISTED"))){
							Log.d(TAG,"PIN_BLACKLISTED");
							callbackContext.error("PIN_BLACKLISTED");
						} else if (error.has("PIN_SHOULD_NOT_BE_A_SEQUENCE") && (error.getBoolean("PIN_SHOULD_NOT_BE_A_SEQUENCE"))){
							Log.d(TAG,"PIN_SHOULD_NOT_BE_A_SEQUENCE");
							callbackContext.error("PIN_SHOULD_NOT_BE_A_SEQUENCE");
						} else if (error.has("PIN_SHOULD_NOT_USE_SIMILAR_DIGITS") && (error.getBoolean("PIN_SHOULD_NOT_USE_SIMILAR_DIGITS"))){
							Log.d(TAG,"PIN_SHOULD_NOT_USE_SIMILAR_DIGITS - Allowed MAX_SIMILAR_DIGITS = " + error.get("MAX_SIMILAR_DIGITS"));
			            	// The message includes the allowed count. For example, a
			            	// MAX_SIMILAR_DIGITS of 3 gives "PIN_SHOULD_NOT_USE_SIMILAR_DIGITS -
			            	// Allowed MAX_SIMILAR_DIGITS = 3". A missing count makes error.get
			            	// throw, which leads to the catch below.
			            	callbackContext.error("PIN_SHOULD_NOT_USE_SIMILAR_DIGITS - Allowed MAX_SIMILAR_DIGITS = " + error.get("MAX_SIMILAR_DIGITS"));
						} else if (error.has("PIN_TOO_SHORT") && (error.getBoolean("PIN_TOO_SHORT"))){
							Log.d(TAG,"PIN_TOO_SHORT");
							callbackContext.error("PIN_TOO_SHORT");
						} else {
							callbackContext.error("pin validation failed");
						}
					} catch (JSONException e) {
						Log.d(TAG,"JSONException");
						e.printStackTrace();
		            	// Also reached when a flag is present but cannot be read as a boolean.
		            	callbackContext.error("pin validation failed");
					}
                }
            });
		} catch (JSONException e) {
			Log.d(TAG,"Error while verifying pin");
			e.printStackTrace();
        	callbackContext.error("validating pin failed");
		}
	}
}
