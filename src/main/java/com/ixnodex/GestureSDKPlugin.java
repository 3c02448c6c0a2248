package com.ixnodex;

import android.content.Intent;
import android.util.Log;

import com.ixnodex.actions.AuthorizationAction;
import com.ixnodex.actions.ChangePinAction;
import com.ixnodex.actions.DeregisterFingerprintAction;
import com.ixnodex.actions.DisconnectAction;
import com.ixnodex.actions.FallbackPinAction;
import com.ixnodex.actions.FingerprintAction;
import com.ixnodex.actions.FingerprintStateAction;
import com.ixnodex.actions.GestureAction;
import com.ixnodex.actions.GestureCallbackSession;
import com.ixnodex.actions.InitAction;
import com.ixnodex.actions.PinAction;
import com.ixnodex.actions.PushFingerprintResultAction;
import com.ixnodex.actions.PushResultAction;
import com.ixnodex.actions.PushWithPINResultAction;
import com.ixnodex.actions.UserAction;
import com.ixnodex.actions.ValidatePinAction;
import com.ixnodex.actions.VerifyPinAction;
import com.ixnodex.constants.GestureConstants;

import ixnodex.edge.ev.com.gesturesdk.GestureSDK;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * This class performs the execution of GestureSDK actions.
 * It creates an instance of the respective GestureAction for the provided action
 * string. Then it delegates the task of execution of the action to that GestureAction instance.
 * By doing this SDK core communication code is separated from the
 * Cordova plugin code.
 *
 */
public class GestureSDKPlugin extends CordovaPlugin {

	/**
	 * Shared by every plugin instance and filled in pluginInitialize, so action names resolve only
	 * after Cordova has initialised the plugin. Several names map to the same class, and loading
	 * again only overwrites the same keys.
	 */
	private static Map<String, Class<? extends GestureAction>> actionMap = new HashMap<String, Class<? extends GestureAction>>();

	@Override
	protected void pluginInitialize() {
		loadActionClassMap();
	}

	/**
	 * The execution begins from this method. The action string is passed in by
	 * the Cordova core itself.
	 * 
	 */
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		// Returning true tells Cordova the action was recognised. The value stays false for
		// unknown actions and after any exception, and in both cases an error is also sent on
		// callbackContext.
		boolean pluginActionResult = false;
		try {
			// Unknown names are rejected here, so buildActionClassFor is only reached for a name
			// that has a mapped class.
			if (actionMap.containsKey(action)) {
				// Ask the GestureSDKPlugin to create an Action Implementation
				// class corresponding to the action string passed here.
				GestureAction actionClass = buildActionClassFor(action);
				if (actionClass != null) {
					// Pass the GestureSDKPlugin instance itself
					// so that the action implementation class
					// can grab the Gesture SDK API instance out of it.
					actionClass.execute(args, callbackContext, this);
					Log.d("GestureSDKPlugin", "Action " + action + " completed successfully");
					pluginActionResult = true;
				} else {
					Log.d("GestureSDKPlugin", "Failed to create action class for action: " + action);
					callbackContext.error("Failed to create action class for action: " + action);
				}
			} else {
				Log.d("GestureSDKPlugin", "Failed to create action class for action: " + action);
				callbackContext.error("Action \"" + action + "\" is not supported");
			}
		} catch (Exception e) {
			Log.d("GestureSDKPlugin", "Some exception occured while executing !!");
			e.printStackTrace();
			callbackContext.error("Some exception occured.");
		}

		return pluginActionResult;
	}

	/**
	 * Put the mapping in for action and the respective Action implementation
	 * class here
	 */
	private void loadActionClassMap() {
		// Basic init function
		actionMap.put(GestureConstants.INIT_ACTION, InitAction.class);
	
		// For user registration & authentication
		actionMap.put(GestureConstants.REGISTER, AuthorizationAction.class);
		actionMap.put(GestureConstants.SET_PIN, PinAction.class);
		actionMap.put(GestureConstants.GESTURE_CALLBACK, GestureCallbackSession.class);

		// Fingerprint registration
		actionMap.put(GestureConstants.REGISTER_FINGERPRINT, FingerprintAction.class);
		actionMap.put(GestureConstants.DEREGISTER_FINGERPRINT, DeregisterFingerprintAction.class);
		actionMap.put(GestureConstants.FINGERPRINT_AVAILABLE, FingerprintStateAction.class);
		// Both fingerprint queries share one class, and the user queries below do the same.
		actionMap.put(GestureConstants.FINGERPRINT_REGISTERED, FingerprintStateAction.class);
		actionMap.put(GestureConstants.VERIFY_PIN, VerifyPinAction.class);
		
		actionMap.put(GestureConstants.VALIDATE_PIN, ValidatePinAction.class);

		// for getUserToken, getUserID & isUserRegistered
		actionMap.put(GestureConstants.GET_USERTOKEN, UserAction.class);
		actionMap.put(GestureConstants.GET_USERID, UserAction.class);
		actionMap.put(GestureConstants.IS_USER_REGISTERED, UserAction.class);

		// Device disconnect
		actionMap.put(GestureConstants.FORGET_DEVICE, DisconnectAction.class);
		// Disconnects the user from all devices
		actionMap.put(GestureConstants.FORGET_ALL_DEVICES, DisconnectAction.class);
		// LOGOUT shares DisconnectAction with the two forget actions, which select their operation
		// from the first argument.
		actionMap.put(GestureConstants.LOGOUT, DisconnectAction.class);
		
		
		actionMap.put(GestureConstants.SEND_PUSH_RESULT,PushResultAction.class);
		actionMap.put(GestureConstants.SEND_PUSH_WITH_PIN_RESULT,PushWithPINResultAction.class);
		actionMap.put(GestureConstants.SEND_FPPUSH_RESULT,PushFingerprintResultAction.class);
		actionMap.put(GestureConstants.CHANGE_PIN, ChangePinAction.class);
		actionMap.put(GestureConstants.FALLBACK_PIN_HANDLER,FallbackPinAction.class);
		
	}

	/**
	 * Creates an instance of the action implementation class mapped to the
	 * given action name, or returns null if it cannot be created.
	 */
	private GestureAction buildActionClassFor(String action) {
		GestureAction actionClass = null;
		Class<? extends GestureAction> actionImplClass = actionMap.get(action);
		// A new instance is built on every call, so actions keep no state between calls except in
		// static fields. The class needs an accessible no-argument constructor; otherwise the
		// exception is swallowed and null is returned.
		try {
			actionClass = actionImplClass.newInstance();
		} catch (Exception e) {
			// Do nothing
		}
		return actionClass;
	}

	public CordovaInterface getCordova() {
		return this.cordova;
	}

	/**
	 * Every action gets the same process-wide SDK instance rather than one per plugin.
	 */
	public static GestureSDK getGestureSDKInstance() {
		return GestureSDK.getInstance();
	}

	/**
	 * Intents delivered to the running activity are handed to the SDK's handleRegisterCallback.
	 * Exceptions are only logged, so a failing callback does not propagate out of this Cordova
	 * hook.
	 */
	@Override
	public void onNewIntent(Intent intent) 
	{
	  try{
		  // Cordova's own intent handling runs first. If it throws, the SDK call is skipped.
		  super.onNewIntent(intent);
		  Log.d("GestureSDKPlugin","In new intent");
		  GestureSDKPlugin.getGestureSDKInstance().handleRegisterCallback(intent);
	  }catch(Exception e)
	  {
		  e.printStackTrace();
		  Log.d("GestureSDKPlugin","Exception in NewIntent during handleRegisterCallback");
	  }
	  
	}
}
