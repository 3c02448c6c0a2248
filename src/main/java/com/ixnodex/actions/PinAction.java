/*
 * Sets a new PIN in two steps. The SDK first checks the PIN against its rules, and setPin runs
 * only when that check succeeds with IS_PIN_VALID true. The check answers asynchronously. Success
 * and generic failures end this call's callbackContext. A specific rule breach is sent as
 * PIN_ERRORS on the session callback kept by GestureCallbackSession, which leaves this call
 * unanswered.
 */
package com.ixnodex.actions;

import android.util.Log;

import com.ixnodex.GestureSDKPlugin;
import com.ixnodex.response.GestureResponse;
import com.ixnodex.utils.CallbackResultBuilder;

import ixnodex.edge.ev.com.gesturesdk.GestureHandler;
import ixnodex.edge.ev.com.gesturesdk.GestureSDK;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PinAction of setPin
 * 
 */
public class PinAction extends GestureAction {
	private final static String TAG = "PinAction";
	
	@Override public void execute(JSONArray data, CallbackContext callbackContext, GestureSDKPlugin client) {
		try{
			// The PIN is the first array element, and a missing element ends the call with "set
			// pin failed".
			final String pin = (String) data.get(0);
			Log.d(TAG,"Pin provided by user");
			// Final so that the handler can call setPin on the same instance once validation
			// passes.
			final GestureSDK gestureSDK = GestureSDKPlugin.getGestureSDKInstance();
			
			// Separate char arrays are built from the same String for isPinValid and for setPin.
			gestureSDK.isPinValid(pin.toCharArray(), new GestureHandler() {
				
				// Used only for the rule-breach results sent on the session callback.
				CallbackResultBuilder callbackResultBuilder = new CallbackResultBuilder();
				
                @Override
                public void success(JSONObject data) {
        			try{
        				// getBoolean throws if the key is absent. That case, and a value of false,
        				// end this call with "pin validation failed".
        				boolean pinvalid = data.getBoolean("IS_PIN_VALID");
        				if(pinvalid){
        					Log.d(TAG, "pin validation successful. Calling setPin API");
        					// setPin runs inside the success handler, and the success message is
        					// sent only after it returns.
        					gestureSDK.setPin(pin.toCharArray());
			            	callbackContext.success("set pin successful");
        				} else {
        					callbackContext.error("pin validation failed");
        				}
        			} catch(JSONException e) {
						Log.e(TAG, "JSONException : error reading successData");
						callbackContext.error("pin validation failed");
					}
                }

                @Override
                public void failure(JSONObject error) {
                	try {
						// Flags are checked in this order and only the first true one is reported,
						// on the session callback with the callback kept. An error with none of
						// them set ends this call with "pin validation failed".
						if(error.has("PIN_BLACKLISTED") && (error.getBoolean("PIN_BLACKLISTED"))){
							Log.d(TAG,"PIN_BLACKLISTED");
							GestureCallbackSession.getGestureCallback().sendPluginResult(callbackResultBuilder.withErrorMethod(GestureResponse.PIN_ERRORS.getName(),"PIN_BLACKLISTED").withCallbackKept().build());
						} else if (error.has("PIN_SHOULD_NOT_BE_A_SEQUENCE") && (error.getBoolean("PIN_SHOULD_NOT_BE_A_SEQUENCE"))){
							Log.d(TAG,"PIN_SHOULD_NOT_BE_A_SEQUENCE");
							GestureCallbackSession.getGestureCallback().sendPluginResult(callbackResultBuilder.withErrorMethod(GestureResponse.PIN_ERRORS.getName(),"PIN_SHOULD_NOT_BE_A_SEQUENCE").withCallbackKept().build());
						} else if (error.has("PIN_SHOULD_NOT_USE_SIMILAR_DIGITS") && (error.getBoolean("PIN_SHOULD_NOT_USE_SIMILAR_DIGITS"))){
							// MAX_SIMILAR_DIGITS goes only to the log, and the result carries just
							// the flag name. If that key is missing, error.get throws and the
							// catch below ends this call with "pin validation failed".
							Log.d(TAG,"PIN_SHOULD_NOT_USE_SIMILAR_DIGITS - Allowed MAX_SIMILAR_DIGITS = " + error.get("MAX_SIMILAR_DIGITS"));
							GestureCallbackSession.getGestureCallback().sendPluginResult(callbackResultBuilder.withErrorMethod(GestureResponse.PIN_ERRORS.getName(),"PIN_SHOULD_NOT_USE_SIMILAR_DIGITS").withCallbackKept().build());
						} else if (error.has("PIN_TOO_SHORT") && (error.getBoolean("PIN_TOO_SHORT"))){
							Log.d(TAG,"PIN_TOO_SHORT");
							GestureCallbackSession.getGestureCallback().sendPluginResult(callbackResultBuilder.withErrorMethod(GestureResponse.PIN_ERRORS.getName(),"PIN_TOO_SHORT").withCallbackKept().build());
						} else {
							callbackContext.error("pin validation failed");
						}
					} catch (JSONException e) {
						Log.d(TAG,"JSONException");
						e.printStackTrace();
		            	// Also reached when a flag is present but cannot be read as a boolean,
		            	// since getBoolean throws in that case.
		            	callbackContext.error("pin validation failed");
					}
                }
            });
		} catch (JSONException e) {
			Log.d(TAG,"Error while setting pin");
			e.printStackTrace();
        	callbackContext.error("set pin failed");
		}
	}
}
