/*
 * Starts fingerprint enrollment on the shared SDK instance and turns the SDK's later, asynchronous
 * answer into plugin results. Outcomes the app must act on go out on the long-lived callback
 * stored by GestureCallbackSession, and that callback is kept open: a request to create a PIN, a
 * wrong PIN with attempts left, or too many PIN failures. Plain success and unclassified failures
 * end this call's own callbackContext instead. The session callback must already be stored before
 * these events arrive.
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
import org.json.JSONObject;

public class FingerprintAction extends GestureAction {
	private final static String TAG = "FingerprintAction";

	/**
	 * execute returns as soon as registration is handed to the SDK, and the handler runs later.
	 * That is why callbackContext is final. execute itself answers only if the SDK lookup or
	 * registration throws.
	 */
	@Override public void execute(JSONArray data, final CallbackContext callbackContext, final GestureSDKPlugin client) {
		Log.d(TAG,"Enrolling fingerprint start");
		try{
			GestureSDK gestureSDK = GestureSDKPlugin.getGestureSDKInstance();
			
			gestureSDK.registerForFingerPrint(new GestureHandler() {
				
				// Shared by the success and failure handlers of this one enrollment.
				CallbackResultBuilder callbackResultBuilder = new CallbackResultBuilder();
				
				@Override 
				public void success(JSONObject parameters) {
					Log.d(TAG,"fingerprint enrollemnt success callback");
					try{
						// an AUTH_TYPE of LOGIN_WITH_PIN asks the app to create a PIN first
						if((parameters != null) && parameters.has("AUTH_TYPE")
								&& parameters.getString("AUTH_TYPE").equalsIgnoreCase("LOGIN_WITH_PIN")){
							// Sends CREATE_PIN's name with the value "FINGERPRINT_ENROLLMENT" on
							// the session callback, so this call's own callbackContext is left
							// unanswered in this branch.
							GestureCallbackSession.getGestureCallback().sendPluginResult(callbackResultBuilder.withSuccessMethod(GestureResponse.CREATE_PIN.getName(), "FINGERPRINT_ENROLLMENT").withCallbackKept().build());
						} else {
							Log.d(TAG,"Fingerprint action success recieved");
							callbackContext.success(); //successfully enrolled for fingerprint
						}
					}catch(Exception e){
						e.printStackTrace();
						Log.d(TAG,"Exception in parsing error for fingerprint enrollemnt");
						// Any exception ends up here and answers this call with "Error", including
						// one raised while sending on the session callback.
						callbackContext.error("Error");
					}
				}
				
				@Override 
				public void failure(JSONObject error) {
		    		try{
		    			if(error != null){
		    				
		    				// The two checks are independent. An error holding both keys sends two
		    				// results, and one holding neither answers this call's own callback.
		    				if(error.has("REMAINING_ATTEMPTS")){
		    					// getString reads the remaining-attempts count as text and passes
		    					// it as the result value.
		    					GestureCallbackSession.getGestureCallback().sendPluginResult(callbackResultBuilder.withErrorMethod(GestureResponse.FINGERPRINT_ERROR_INVALID_PIN.getName(), error.getString("REMAINING_ATTEMPTS")).withCallbackKept().build());
		    				}
		    				
		    				if(error.has("TOO_MANY_PIN_FAILURES")){
		    					GestureCallbackSession.getGestureCallback().sendPluginResult(callbackResultBuilder.withErrorMethod(GestureResponse.FINGERPRINT_ERROR_TOO_MANY_PIN.getName()).withCallbackKept().build());
		    				} else if(!error.has("REMAINING_ATTEMPTS")){
		    					callbackContext.error("Error");
		    				}
		    				
		    			}else{
				    		// A null error object also answers this call's own callback.
				    		callbackContext.error("Error");
		    			}
		    		}catch(Exception e){
		    			e.printStackTrace();
		    			Log.d(TAG,"Exception in parsing error for fingerprint enrollemnt");
			    		callbackContext.error("Error");
		    		}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG,e.getMessage());
    		callbackContext.error("Error");
		}
	}
}
