/*
 * Pairs each response kind with the method name string, returned by getName, that is sent through
 * the callback; GCMIntentService uses it to name push and fingerprint results. The string goes
 * out, not the constant name, so CONFRIM_WITH_FINGERPRINT sends askForFingerprint.
 */
package com.ixnodex.response;

public enum GestureResponse {

	CREATE_PIN("createPin"),
	HANDLE_REGISTER_URL("handleRegisterURL"),
	FINGERPRINT_ERROR_INVALID_PIN("fingerprintErrorInvalidPIN"),
	FINGERPRINT_ERROR_TOO_MANY_PIN("fingerprintTooManyPIN"),
	LOGIN_ERROR_INVALID_PIN("loginErrorInvalidPIN"),
	LOGIN_ERROR_TOO_MANY_PIN("loginErrorTooManyPIN"),
	NOTIFY_PUSH("pushNotificationReceived"),
	CONFRIM_WITH_FINGERPRINT("askForFingerprint"),
	FINGERPRINT_PROVIDED("fingerprintRecieved"),
	HIDE_FINGERPRINT("hideFingerprint"),
	PUSH_WITH_PIN("pinNotificationReceived"),
	CONFRIM_WITH_FINGERPRINT_PUSH("fingerprintNotificationReceived"),
	PIN_ERRORS("pinErrors");
	
	private final String name;
	
	/**
	 * @param text : String version of the enum
	 */
	private GestureResponse(final String text){
		this.name = text;
	}
	
	public String getName(){
		return name;
	}
}
