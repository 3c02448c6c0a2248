/*
 * Answers queries about the user, chosen by the first argument with case ignored. "userToken" and
 * "userId" return the SDK value as the success message, and "isRegistered" sends success or an
 * error. A null value becomes an error result, and an unknown query sends no result.
 */
package com.ixnodex.actions;

import android.util.Log;

import com.ixnodex.GestureSDKPlugin;

import ixnodex.edge.ev.com.gesturesdk.GestureSDK;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class UserAction extends GestureAction {

	@Override
	public void execute(JSONArray data, CallbackContext callbackContext, GestureSDKPlugin client) {
		GestureSDK gestureSDK = GestureSDKPlugin.getGestureSDKInstance();
		try{
			String to_do = (String) data.get(0);
			if(to_do.equalsIgnoreCase("userToken")){
				String userToken = gestureSDK.getUserToken();
				if(userToken != null){
					callbackContext.success(userToken);
				} else {
					Log.d("UserAction", "User Token is null");
					callbackContext.error("User Token not available");
				}
			} else if(to_do.equalsIgnoreCase("userId")){
				String userId = gestureSDK.getUserId();
				if(userId != null)
					callbackContext.success(userId);
				else 
					callbackContext.error("UserId is not available");
			} else if(to_do.equalsIgnoreCase("isRegistered")){
				// Has its own catch, so a failing isRegistered call gets a specific message
				// instead of the generic "Error".
				try{
					boolean isRegistered = gestureSDK.isRegistered();
					if(isRegistered)
						callbackContext.success();
					else
						callbackContext.error("User not registered");
				} catch (Exception e){
					e.printStackTrace();
					callbackContext.error("Error occured in isRegistered method call");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("UserAction", e.getMessage());
			callbackContext.error("Error");
		}
	}

	
}
