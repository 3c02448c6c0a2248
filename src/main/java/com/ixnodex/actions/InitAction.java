/*
 * Initializes the gesture SDK from Cordova config.xml preferences. getConfigData maps each
 * EV-prefixed preference to the key the SDK expects and adds the fixed platform value. execute
 * then passes that object, with the application context, to GestureSDK.initialize. Success is sent
 * only after initialize returns, and any exception is answered with "Error".
 */
package com.ixnodex.actions;

import android.content.Context;
import android.util.Log;

import com.ixnodex.GestureSDKPlugin;

import ixnodex.edge.ev.com.gesturesdk.GestureSDK;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.Config;
import org.apache.cordova.CordovaPreferences;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitAction extends GestureAction {

	private final static String TAG = "InitAction";

	/* Keys of the config data passed to the SDK */
	private final static String APP_VERSION = "appVersion";
	private final static String APP_IDENTIFIER = "appIdentifier";
	private final static String APP_PLATFORM = "appPlatform";
	/**
	 * A fixed value rather than a preference, so appPlatform is always "android".
	 */
	private final static String APP_PLATFORM_VALUE = "android";
	private final static String APP_SCHEME = "appScheme";
	private final static String BASE_URL = "baseUrl";
	private final static String MAX_PIN_FAILURES = "maxPinFailures";
	private final static String RESOURCE_BASE_URL = "resourceBaseUrl";
	private final static String ID_TOKEN_REQUESTED = "idTokenRequested";
	private final static String KEYSTORE_HASH = "keyStoreHash";
	private final static String TIMEOUT = "timeout";
	private final static String CLIENT_ID = "client_id";

	/* Preference names for reading values in from config xml */
	private final static String CONFIG_APP_VERSION = "EVAppVersion";
	private final static String CONFIG_APP_IDENTIFIER = "EVAppIdentifier";
	private final static String CONFIG_APP_SCHEME = "EVAppScheme";
	private final static String CONFIG_BASE_URL = "EVBaseUrl";
	private final static String CONFIG_MAX_PIN_FAILURES = "EVMaxPinFailures";
	private final static String CONFIG_RESOURCE_BASE_URL = "EVResourceBaseUrl";
	private final static String CONFIG_ID_TOKEN_REQUESTED = "EVIdTokenRequested";
	private final static String CONFIG_KEYSTORE_HASH = "EVKeyStoreHash";
	/**
	 * Every preference is read as a string and is neither parsed nor checked here, so values such
	 * as the timeout or the PIN-failure limit reach the SDK as text.
	 */
	private final static String CONFIG_CLIENT_ID = "EVClientID";
	private final static String CONFIG_TIMEOUT = "EVTimeout";

	@Override
	public void execute(JSONArray data, CallbackContext callbackContext, GestureSDKPlugin client) {
		Log.d(TAG, "execute | START");
		// The activity comes from the plugin's Cordova interface, and its application context is
		// what initialize receives.
		Context context = client.getCordova().getActivity().getApplicationContext();

		try {
			JSONObject configData = getConfigData();
			Log.d(TAG, "configData = " + configData.toString());
			if (configData != null) {
				// Success is sent only after initialize returns; if initialize throws, the catch
				// below reports "Error" instead.
				GestureSDK.initialize(context, configData);
				callbackContext.success();
			} else {
				/* configData is null -- call error callback */
				callbackContext.error("configData is null.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
			callbackContext.error("Error");
		}
		Log.d(TAG, "execute | END");
	}

	/* Helper methods */
	private JSONObject getConfigData() {
		Log.d(TAG, "getConfigData | START");
		JSONObject configData = null;
		// Reads the preferences that Cordova loaded from config.xml.
		CordovaPreferences prefs = Config.getPreferences();

		try {
			configData = new JSONObject();

			// A preference missing from config.xml yields null, and JSONObject.put with a null
			// value removes the key. The SDK therefore sees that key absent rather than holding
			// null.
			configData.put(APP_IDENTIFIER, prefs.getString(CONFIG_APP_IDENTIFIER, null));
			configData.put(APP_PLATFORM, APP_PLATFORM_VALUE);
			configData.put(APP_SCHEME, prefs.getString(CONFIG_APP_SCHEME, null));
			configData.put(APP_VERSION, prefs.getString(CONFIG_APP_VERSION, null));
			configData.put(BASE_URL, prefs.getString(CONFIG_BASE_URL, null));
			configData.put(MAX_PIN_FAILURES, prefs.getString(CONFIG_MAX_PIN_FAILURES, null));
			configData.put(RESOURCE_BASE_URL, prefs.getString(CONFIG_RESOURCE_BASE_URL, null));
			configData.put(ID_TOKEN_REQUESTED, prefs.getString(CONFIG_ID_TOKEN_REQUESTED, null));
			configData.put(KEYSTORE_HASH, prefs.getString(CONFIG_KEYSTORE_HASH, null));
			configData.put(TIMEOUT, prefs.getString(CONFIG_TIMEOUT, null));
			configData.put(CLIENT_ID, prefs.getString(CONFIG_CLIENT_ID, null));
		} catch (JSONException e) {
			Log.e(TAG, "Failed to build JSONObject");
			e.printStackTrace();
		}
		Log.d(TAG, "getConfigData | END");
		return configData;
	}
}
