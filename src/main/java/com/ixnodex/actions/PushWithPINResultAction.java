/*
 * Passes the user's choice for a push that needs a PIN on to the SDK. "accept", with case ignored,
 * sends the PIN to acceptAuthPushWithPIN, and anything else calls denyAuthPushWithPIN. A failed
 * deny is only logged and sends nothing.
 */
package com.ixnodex.actions;

import android.util.Log;

import com.ixnodex.GestureSDKPlugin;

import ixnodex.edge.ev.com.gesturesdk.GestureSDK;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class PushWithPINResultAction extends GestureAction {

	@Override
	public void execute(JSONArray data, CallbackContext callbackContext, GestureSDKPlugin client) {
		try{
			GestureSDK gestureSDK = GestureSDKPlugin.getGestureSDKInstance();
			String to_do = (String) data.get(0);
			// The PIN is read before the choice is checked. A deny therefore still needs a second
			// element, and without it the outer catch answers "Error".
			String pin = (String) data.get(1);
			if (to_do.equalsIgnoreCase("accept")) {
				// An SDK failure here is answered with "Error", as a failure to read data is; an
				// accepted push sends no result.
				try {
					gestureSDK.acceptAuthPushWithPIN(pin.toCharArray());
				} catch (Exception e) {
					Log.d("PushWithPINResultAction","Exception while sending push with PIN acception");
					e.printStackTrace();
					callbackContext.error("Error");
				}
			} else {
				try {
					gestureSDK.denyAuthPushWithPIN();
				} catch (Exception e) {
					Log.d("PushWithPINResultAction","Exception while sending push with PIN rejection");
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("PushWithPINResultAction", e.getMessage());
			callbackContext.error("Error");
		}
	}
}
