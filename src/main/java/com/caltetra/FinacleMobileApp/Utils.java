/*
 * Answers the Cordova action "isGpsEnabled" with the device's location state. Location counts as
 * available only when both the GPS and network providers are enabled. getStatus decides this and,
 * when it is available, stores the last known network-provider fix in lastlocation, which execute
 * then reads, so getStatus must run before the fix is used. The result is a JSON object with
 * latitude, longitude and accuracy, or the string "true" or "false" when there is no fix. Any
 * other action, or a denied location permission, returns false to Cordova.
 */
package com.caltetra.FinacleMobileApp;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils extends CordovaPlugin{
	/**
	 * Replaced on every execute call.
	 */
	private CallbackContext callbackContext;
	/**
	 * Read only right after getStatus returned true, so it always holds the fix fetched in that
	 * same call, or null.
	 */
	private Location lastlocation;
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext _callbackContext) throws JSONException {


		boolean success=false;
		callbackContext=_callbackContext;
		UserPermissionUtility marshMallowPermission = new UserPermissionUtility(cordova.getActivity());
		// API 22 and below grants permissions at install, so the runtime location check applies
		// only on newer devices.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 || marshMallowPermission.checkPermissionForLocation()) {
			if (action.equals("isGpsEnabled")) {
				Context nonActvContext = cordova.getActivity().getApplicationContext();
				boolean status = getStatus(nonActvContext);

				if (status) {
					// getLastKnownLocation returns null when no network fix is cached, and then
					// only "true" is reported.
					if (lastlocation != null) {
						JSONObject data = new JSONObject();
						data.put("latitude", lastlocation.getLatitude());
						data.put("longitude", lastlocation.getLongitude());
						data.put("accuracy", lastlocation.getAccuracy());
						callbackContext.success(data);
					} else {
						callbackContext.success(Boolean.toString(status));
					}
				} else {
					callbackContext.success(Boolean.toString(status));
				}

				success = true;
			}
		}
		return success;
	}

public  boolean getStatus(Context context) {
    boolean isAvailable = false;
    // Returns true only for GPS on and network on; for example, GPS on with network off gives
    // false and leaves lastlocation untouched.
    LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    // Get GPS and Network status
    boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

    // Location counts as available only when both providers are enabled
    if (isGPSEnabled && isNetworkEnabled)
        isAvailable = true;
    if (isAvailable) {
        lastlocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    return isAvailable;
}
	
}
