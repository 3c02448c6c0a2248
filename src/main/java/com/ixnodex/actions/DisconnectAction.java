/*
 * Routes one disconnect request to the shared GestureSDK by the string in args[0].
 */
package com.ixnodex.actions;

import android.util.Log;

import com.ixnodex.GestureSDKPlugin;

import ixnodex.edge.ev.com.gesturesdk.GestureHandler;
import ixnodex.edge.ev.com.gesturesdk.GestureSDK;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * This class has the disconnect related actions: logout, forgetDevice and forgetAll.
 * The first argument selects the action; anything other than forgetDevice or
 * forgetAllDevices logs the session out.
 * 
 */
public class DisconnectAction extends GestureAction {

	private static final String TAG = "DisconnectAction";

	@Override
	public void execute(JSONArray args, final CallbackContext callbackContext, GestureSDKPlugin plugin) {
		Log.d(TAG, "execute | START");
		try {
			GestureSDK gestureSDK = GestureSDKPlugin.getGestureSDKInstance();

			// A missing first argument throws JSONException and a non-string throws
			// ClassCastException; both reach the outer catch and end in Error.
			String action = (String) args.get(0);

			// Matching is case-insensitive, so forgetdevice also selects this branch.
			if (action.equalsIgnoreCase("forgetDevice")) {
				Log.d(TAG, "Calling forgetDevice() API");
				try {
					// forgetDevice reports through its handler, so the result is sent only when
					// the SDK calls back; the inner catch covers exceptions from the call itself.
					gestureSDK.forgetDevice(new GestureHandler() {

						@Override
						public void success(JSONObject successData) {
							callbackContext.success();

						}

						@Override
						public void failure(JSONObject errorData) {

							callbackContext.error("Failed while forgetting device");
						}
					});
				} catch (Exception e) {
					Log.d(TAG, "Exception while forget device");
					e.printStackTrace();
					callbackContext.error("Exception while forget device");
				}
			}

			else if (action.equalsIgnoreCase("forgetAllDevices")) {
				Log.d(TAG, "Calling forgetAll() API");
				try {
					// forgetAll takes no handler, so success is sent as soon as it returns without
					// throwing.
					gestureSDK.forgetAll();
					// Forgotten all devices as expected.
					callbackContext.success();
				} catch (Exception e) {
					Log.d(TAG, "Exception while forget all devices");
					e.printStackTrace();
					callbackContext.error("Exception while forget all devices");
				}
			}

			else {
				Log.d(TAG, "Calling sessionLogout() API");
				// An exception thrown by sessionLogout itself has no inner catch and is reported
				// by the outer one as Error.
				gestureSDK.sessionLogout(new GestureHandler() {

					@Override
					public void success(JSONObject successData) {
						Log.d(TAG, "sessionLogout successful");
						callbackContext.success();
					}

					@Override
					public void failure(JSONObject errorData) {
						Log.d(TAG, "sessionLogout Failed");
						callbackContext.error("Failed while logout");
					}

				});
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
			callbackContext.error("Error");
		}

	}

}
