/*
 * Passes the user's accept or deny choice for an authentication push on to the SDK. Only "accept",
 * with case ignored, accepts, and every other value denies. No path answers callbackContext, and
 * SDK exceptions are only logged.
 */
package com.ixnodex.actions;

import android.util.Log;

import com.ixnodex.GestureSDKPlugin;

import ixnodex.edge.ev.com.gesturesdk.GestureSDK;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class PushResultAction extends GestureAction {
	
	@Override
	public void execute(JSONArray data, CallbackContext callbackContext, GestureSDKPlugin client) {
		try{
			GestureSDK gestureSDK = GestureSDKPlugin.getGestureSDKInstance();
			// A missing first element throws before either SDK call, and the outer catch only logs
			// it.
			String user_action = (String) data.get(0);
			Log.d("PushResultAction", "User action:"+user_action);
			
			if(user_action.equalsIgnoreCase("accept")){
				try{
					gestureSDK.acceptAuthPush();
				}catch(Exception e){
					Log.d("PushResultAction", "Exception while sending push acception");
					e.printStackTrace();
				}
			}
			else{
				try{
					gestureSDK.denyAuthPush();
				}catch(Exception e){
					Log.d("PushResultAction", "Exception while sending push rejection");
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("PushResultAction", e.getMessage());
		}
	}
}
