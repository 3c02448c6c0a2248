/*
 * Starts user registration through the shared GestureSDK instance and turns each JSON event the
 * SDK reports into a Cordova result. Some events ask the page for more input: create or enter PIN,
 * the register URL, fingerprint confirmation, an invalid PIN and too many PIN failures. These go
 * to the long-lived callback held by GestureCallbackSession. The null-data success and the hard
 * errors go to the callbackContext of this execute call. Every result is sent with the callback
 * kept, so the same JavaScript callback can keep receiving later events.
 */
package com.ixnodex.actions;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ixnodex.GestureSDKPlugin;
import com.ixnodex.response.GestureResponse;
import com.ixnodex.utils.CallbackResultBuilder;

import ixnodex.edge.ev.com.gesturesdk.GestureHandler;
import ixnodex.edge.ev.com.gesturesdk.GestureSDK;
import ixnodex.edge.ev.com.gesturesdk.exceptions.InternetNotAvailableException;

import java.net.URL;
import java.net.URLConnection;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This class has the registration action of GestureSDK
 * 
 */
public class AuthorizationAction extends GestureAction {
	/**
	 * Project tag for Log
	 */
	private static final String TAG = "AuthorizationAction";

	/**
	 * Registers the user through the GestureSDK register API and forwards the
	 * register callbacks (PIN creation, register URL, fingerprint login and
	 * errors) to the Cordova callbacks.
	 * 
	 */
	@Override
	public void execute(JSONArray args, final CallbackContext callbackContext, GestureSDKPlugin plugin) {

		try {
			plugin.getCordova().getActivity().getApplicationContext();

			// Cordova Gesture Plugin instance
			GestureSDK gestureSDK = GestureSDKPlugin.getGestureSDKInstance();

			// The handler only sends results when the SDK invokes it; on this path execute itself
			// sends nothing unless register throws.
			gestureSDK.register(new GestureHandler() {

				// One builder instance is reused for every result this handler sends, on both the
				// success and the failure path.
				CallbackResultBuilder callbackResultBuilder= new CallbackResultBuilder();
				@Override
				public void success(JSONObject successData) {

					try {
						if (successData != null) {
							Log.d(TAG, "*********SuccessData***************");
							Log.d(TAG, successData.toString());
							Log.d(TAG, "******************************");
							
							// The checks run in order: MESSAGE, then CALL_BACK_URL, then
							// LOGIN_TYPE. Data with both MESSAGE=SHOW_CREATE_PIN and a
							// CALL_BACK_URL reports only the PIN prompt. Values match
							// case-insensitively, and data matching no branch sends nothing.
							if (successData.has("MESSAGE") && successData.getString("MESSAGE").equalsIgnoreCase("SHOW_CREATE_PIN")) {

								Log.d(TAG, "Register success callback called with successData SHOW_CREATE_PIN");
								// CREATE_PIN is sent with CREATE here and with LOGIN in the PIN
								// login branch, so the page tells PIN creation from PIN entry by
								// that value.
								GestureCallbackSession.getGestureCallback()
										.sendPluginResult(callbackResultBuilder.withSuccessMethod(GestureResponse.CREATE_PIN.getName(), "CREATE").withCallbackKept().build());
							} else if (successData.has("CALL_BACK_URL")) {

								Log.d(TAG, "Register success callback called with successData CALL_BACK_URL");

								GestureCallbackSession.getGestureCallback().sendPluginResult(
										callbackResultBuilder.withSuccessMethod(GestureResponse.HANDLE_REGISTER_URL.getName(), successData.getString("CALL_BACK_URL")).withCallbackKept().build());
								
							} else if (successData.has("LOGIN_TYPE")&& successData.getString("LOGIN_TYPE").equalsIgnoreCase("LOGIN_WITH_FINGERPRINT")) {

								Log.d(TAG, "Register success callback called with successData LOGIN_TYPE = LOGIN_WITH_FINGERPRINT");

								// FINGERPRINT_STATUS is read without a has() check. If the key is
								// absent, getString throws JSONException and the catch below sends
								// Error on callbackContext. An unrecognised status sends nothing.
								if (successData.getString("FINGERPRINT_STATUS").equalsIgnoreCase("ASK_FOR_FINGERPRINT")) {
									Log.d(TAG, "Register success callback called with successData FINGERPRINT_STATUS = ASK_FOR_FINGERPRINT");
									GestureCallbackSession.getGestureCallback().sendPluginResult(
											callbackResultBuilder.withSuccessMethod(GestureResponse.CONFRIM_WITH_FINGERPRINT.getName(), "LOGIN_SHOW").withCallbackKept().build());
									
									
								} else if (successData.getString("FINGERPRINT_STATUS").equalsIgnoreCase("FINGERPRINT_RECEIVED")) {
									Log.d(TAG, "Register success callback called with successData FINGERPRINT_STATUS = FINGERPRINT_RECEIVED");

									GestureCallbackSession.getGestureCallback().sendPluginResult(callbackResultBuilder.withSuccessMethod(GestureResponse.FINGERPRINT_PROVIDED.getName(), "LOGIN_RECIEVED").withCallbackKept().build());
								} else if (successData.getString("FINGERPRINT_STATUS").equalsIgnoreCase("HIDE_FINGERPRINT_CONFIRMATION")) {
									Log.d(TAG, "Register success callback called with successData FINGERPRINT_STATUS = HIDE_FINGERPRINT_CONFIRMATION");
									GestureCallbackSession.getGestureCallback().sendPluginResult(callbackResultBuilder.withSuccessMethod(GestureResponse.HIDE_FINGERPRINT.getName(), "LOGIN_CLOSED").withCallbackKept().build());
								}
							} else if (successData.has("LOGIN_TYPE")&& successData.getString("LOGIN_TYPE").equalsIgnoreCase("LOGIN_WITH_PIN")) {

								Log.d(TAG, "Register success callback called with successData LOGIN_TYPE = LOGIN_WITH_PIN");
								GestureCallbackSession.getGestureCallback()
								.sendPluginResult(callbackResultBuilder.withSuccessMethod(GestureResponse.CREATE_PIN.getName(), "LOGIN").withCallbackKept().build());
								
							}

						} else {
							// Registration successful
							Log.d(TAG, "Register success callback fired. SuccessData is null");
							// With no data the fixed string {message:success} goes to this call's
							// callbackContext, kept open so later events can still reach it.
							PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, "{message:success}");
							pluginResult.setKeepCallback(true);
							callbackContext.sendPluginResult(pluginResult);

						}

					} catch (Exception e) {
						e.printStackTrace();
						Log.d(TAG, "Exception in Register callback");
						// Any exception while reading the data, such as a missing key, ends in a
						// plain Error on this call's callbackContext rather than on the session
						// callback.
						callbackContext.error("Error");
					}

				}

				@Override
				public void failure(JSONObject errorData) {

					Log.d(TAG, "AUTHENTICATION FAILED - GENERAL ERROR");

					// A null errorData sends nothing. The ERROR, REMAINING_ATTEMPTS and
					// TOO_MANY_PIN_FAILURES checks are independent, so one errorData can give an
					// error on callbackContext plus results on the session callback.
					if (errorData != null) {
						// Known registration error types
						if (errorData.has("ERROR")) {
							try {
								final String error = errorData.getString("ERROR");
								// GCM_ERROR, AUTHENTICATION_ERROR and ENROLLMENT_ERROR pass the
								// SDK's MESSAGE through, while USER_ALREADY_ENROLLED sends its own
								// name. Any other ERROR sends nothing, and a missing MESSAGE
								// throws JSONException, which is only printed.
								if ("GCM_ERROR".equalsIgnoreCase(error)) {
									Log.d(TAG, "registration failed. Error: GCM_ERROR");
									String message = errorData.getString("MESSAGE");
									callbackContext.error(message);
								} else if ("USER_ALREADY_ENROLLED".equalsIgnoreCase(error)) {
									Log.d(TAG, "registration failed. Error: USER_ALREADY_ENROLLED");
									callbackContext.error("USER_ALREADY_ENROLLED");
								} else if ("AUTHENTICATION_ERROR".equalsIgnoreCase(error)) {
									Log.d(TAG, "registration failed. Error: AUTHENTICATION_ERROR");
									String message = errorData.getString("MESSAGE");
									callbackContext.error(message);
								} else if ("ENROLLMENT_ERROR".equalsIgnoreCase(error)) {
									Log.d(TAG, "registration failed. Error: ENROLLMENT_ERROR");
									String message = errorData.getString("MESSAGE");
									callbackContext.error(message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						if (errorData.has("REMAINING_ATTEMPTS")) {
							try {
								Log.d(TAG, "registration failed. Error: REMAINING_ATTEMPTS = "+errorData.getString("REMAINING_ATTEMPTS"));
								
								// The count is read as a string: REMAINING_ATTEMPTS 2 goes out as
								// LOGIN_ERROR_INVALID_PIN with value 2, kept open so the page can
								// prompt again.
								GestureCallbackSession.getGestureCallback().sendPluginResult(callbackResultBuilder
										.withErrorMethod(GestureResponse.LOGIN_ERROR_INVALID_PIN.getName(), errorData.getString("REMAINING_ATTEMPTS"))
										.withCallbackKept()
										.build());
								
								
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						try {
							// has() is checked first so getBoolean does not throw for data without
							// the key; a false value sends nothing.
							if (errorData.has("TOO_MANY_PIN_FAILURES") && errorData.getBoolean("TOO_MANY_PIN_FAILURES")) {
								Log.d(TAG, "registration failed. Error: TOO_MANY_PIN_FAILURES");
								// Notify app about too many PIN failures.
								
								GestureCallbackSession.getGestureCallback().sendPluginResult(
										callbackResultBuilder.withErrorMethod(GestureResponse.LOGIN_ERROR_TOO_MANY_PIN.getName()).withCallbackKept().build());
								
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});

		} catch (InternetNotAvailableException internetException) {
			// This catch comes before the general one so a missing connection gets its own
			// message; any other exception from register gets the generic registration error.
			internetException.printStackTrace();
			Log.d(TAG, "No Internet is available");
			callbackContext.error("{message:Internet not available}");
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "exception occur while registering");
			callbackContext.error("{message:Exception in user registration}");
		}

	}

	private static void checkNetworkAvailable(Context baseContext) throws Exception {
		ConnectivityManager conMgr = (ConnectivityManager) baseContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		// ARE WE CONNECTED/CONNECTING TO THE NETWORK
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		if (activeNetwork == null || !activeNetwork.isConnected()) {
			// NOT CONNECTED
			throw new InternetNotAvailableException();
		}
		Log.d(TAG, "Internet is available.. wow !!");
	}

	private void checkServerConnection() {
		try {
			URL myUrl = new URL("https://www.google.com");
			URLConnection connection = myUrl.openConnection();
			connection.setConnectTimeout(10 * 1000); // 10 seconds in millisconds
			connection.connect();
			Log.d(TAG, "goooooo");
		} catch (Exception e) {

			Log.d(TAG, "Fuck !!");

		}
	}

}
