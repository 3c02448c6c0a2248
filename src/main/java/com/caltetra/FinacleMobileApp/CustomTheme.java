/*
 * Cordova plugin that answers the single action isUnSecure by passing its arguments and callback
 * context to ThemeHelper.sendRootStatus.
 */
package com.caltetra.FinacleMobileApp;

import com.Util.ThemeHelper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class CustomTheme extends CordovaPlugin{

	@Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("isUnSecure")) {
            ThemeHelper unSecure = new ThemeHelper();
			try{
				unSecure.sendRootStatus(args, callbackContext);
			  return true;
			}
			catch(Exception e){
				// Any exception from the helper is reported to JavaScript as an error with the
				// literal N/A, and execution then falls through to return false.
				callbackContext.error("N/A");
			}
        }
        // Actions other than isUnSecure also return false.
        return false;
    }

}
