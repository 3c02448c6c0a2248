package com.ixnodex.actions;

import com.ixnodex.GestureSDKPlugin;
import com.ixnodex.utils.CallbackResultBuilder;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

/*
 *  Keeps the callback context used for asynchronous SDK events
 */
public class GestureCallbackSession extends GestureAction {
	/**
	 * Holds the most recently registered context. It is null until this action has run and is
	 * replaced on each later call.
	 */
	private static CallbackContext gestureCallback;
    private final CallbackResultBuilder callbackResultBuilder = new CallbackResultBuilder();

	/*
	 * this method is used to provide instance of Gesture callback
	 */
	public static CallbackContext getGestureCallback() {
		return gestureCallback;
	}


	@Override
	public void execute(JSONArray data, CallbackContext callbackContext, GestureSDKPlugin client) {
		// Other actions send their asynchronous results through this context, so it has to be set
		// before they run.
		gestureCallback = callbackContext;

		//Send back a success to start the callback
		callbackContext.sendPluginResult(callbackResultBuilder.withSuccessMethod("callbackSessionSuccess").withCallbackKept().build());

	}

}
