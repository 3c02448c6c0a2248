package com.ixnodex.actions;

import com.ixnodex.GestureSDKPlugin;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

/**
 * Base class of the plugin actions; does nothing by default.
 */
public class GestureAction {

	/**
	 * Subclasses override this; the default sends no result to callbackContext.
	 */
	public void execute(JSONArray data, CallbackContext callbackContext, GestureSDKPlugin client) {
		
	}
}
