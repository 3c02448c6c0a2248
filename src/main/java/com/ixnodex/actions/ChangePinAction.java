/*
 * Runs the SDK's change-PIN flow and maps each event to Cordova. PIN prompts and the
 * remaining-attempts count go to the shared GestureCallbackSession callback under CREATE_PIN, with
 * the callback kept, so the page can answer with a PIN more than once. Completion and terminal
 * failures go to this call's callbackContext.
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
 * This class authenticate previous pin and further sets a new pin
 * 
 * 
 *
 */
public class ChangePinAction extends GestureAction {

	@Override
	public void execute(JSONArray args, final CallbackContext callbackContext, GestureSDKPlugin plugin) {

		GestureSDK	gestureSDK = GestureSDKPlugin.getGestureSDKInstance();
		try {
			gestureSDK.changePIN(new GestureHandler() {

				CallbackResultBuilder callbackResultBuilder= new CallbackResultBuilder();
				@Override
				public void success(JSONObject successData) {

					try {
						// LOGIN_CHANGE_PIN marks the login-with-PIN step and CREATE_CHANGE_PIN the
						// create-PIN step, both under CREATE_PIN; null data skips to the final
						// else.
						if (successData != null && successData.has("LOGIN_TYPE")
								&& successData.getString("LOGIN_TYPE").equalsIgnoreCase("LOGIN_WITH_PIN")) {

							// invoke plugin callback method and ask user to enter a pin
							GestureCallbackSession.getGestureCallback().sendPluginResult(callbackResultBuilder.withSuccessMethod(GestureResponse.CREATE_PIN.getName(), "LOGIN_CHANGE_PIN").withCallbackKept().build());
							
							
							
						} else if (successData != null && successData.has("MESSAGE") && successData.getString("MESSAGE").equalsIgnoreCase("SHOW_CREATE_PIN")) {

							// invoke plugin callback method and ask user to enter a pin
							GestureCallbackSession.getGestureCallback().sendPluginResult(callbackResultBuilder.withSuccessMethod(GestureResponse.CREATE_PIN.getName(), "CREATE_CHANGE_PIN").withCallbackKept().build());
							
							
						} else if (successData != null && successData.has("CHANGE_PIN_STATUS")
								&& "SUCCESS".equalsIgnoreCase(successData.getString("CHANGE_PIN_STATUS"))) {

							// PIN changed
							callbackContext.success();
							
							Log.d("ChangePinAction", "CHANGE_PIN_STATUS is SUCCESS");
						} else {
							// Any other data, including null, is also treated as success and ends
							// the call.
							Log.d("ChangePinAction", "successfully changed the pin"+successData);
							callbackContext.success();
						}

					} catch (JSONException e) {
						e.printStackTrace();
						callbackContext.error("Error in change pin");
					}
				}

				@Override
				public void failure(JSONObject errorData) {

					try {
						// Only data with CHANGE_PIN_STATUS FAILURE is acted on; any other failure
						// data sends nothing.
						if (errorData != null && errorData.has("CHANGE_PIN_STATUS")
								&& "FAILURE".equalsIgnoreCase(errorData.getString("CHANGE_PIN_STATUS"))) {

							// check DEFINED EXCEPTIONS
							if (errorData.has("ERROR") && "INVALID_PIN".equalsIgnoreCase(errorData.getString("ERROR"))) {
								// REMAINING_ATTEMPTS is checked before TOO_MANY_PIN_FAILURES, so
								// data with both reports the count. The count, e.g. 2, goes out as
								// a success result on CREATE_PIN, so the page prompts again
								// instead of failing.
								if (errorData.has("REMAINING_ATTEMPTS")) {
									// invoke plugin callback method with remainingAttemps info
									
									GestureCallbackSession.getGestureCallback().sendPluginResult(callbackResultBuilder.withSuccessMethod(GestureResponse.CREATE_PIN.getName(), errorData.getString("REMAINING_ATTEMPTS")).withCallbackKept().build());
									
								} else if (errorData.has("TOO_MANY_PIN_FAILURES")
										&& errorData.getBoolean("TOO_MANY_PIN_FAILURES")) {
									// invoke plugin error callback saying we got too many pin failures
									callbackContext.error("Too many pin failures in Change pin");
								}

							} else if (errorData.has("ERROR") && "CHANGE_PIN_ERROR".equalsIgnoreCase(errorData.getString("ERROR"))) {
								// Only the MESSAGE UNKNOWN produces an error; any other message
								// sends nothing.
								if (errorData.has("MESSAGE")) {
									String message = errorData.getString("MESSAGE");
									if ("UNKNOWN".equalsIgnoreCase(message)) {
										callbackContext.error("Unknown error in change pin");
									}
								}
							}
						}

					} catch (Exception e) {
						// A missing key or other exception while reading failure data ends in the
						// generic change-pin error.
						e.printStackTrace();
						callbackContext.error("Error in change pin");
					}
				}

			});
		} catch (Exception e) {
			// An exception from changePIN itself, e.g. before initialize, ends this call with an
			// error.
			e.printStackTrace();
			callbackContext.error("Error in change pin");
		}
	}

}
