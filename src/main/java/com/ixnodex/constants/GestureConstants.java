/*
 * Collects the string names of the actions as static fields, so the same text can be referenced by
 * field name. They cover initialization, registration, PIN setting and checks, fingerprint support
 * and registration, forgetting devices, logout, push results and PIN change. Each value is the
 * exact text that is matched, and some differ from their field names, such as IS_USER_REGISTERED
 * holding isRegistered.
 */
package com.ixnodex.constants;

public class GestureConstants {

	public static String INIT_ACTION = "initialize";
	public static String REGISTER = "register";
	public static String SET_PIN = "setPin";
	public static String GESTURE_CALLBACK = "initGestureCallbackSession";
	public static String REGISTER_FINGERPRINT = "registerFingerprint";
	public static String DEREGISTER_FINGERPRINT = "deregisterFingerprint";
	public static String FINGERPRINT_AVAILABLE = "isFingerprintSupported";
	public static String FINGERPRINT_REGISTERED = "isRegisteredForFingerprint";
	public static String VERIFY_PIN = "verifyPin";
	public static String VALIDATE_PIN = "validatePin";
	public static String GET_USERTOKEN = "getUserToken";
	public static String GET_USERID = "getUserId";
	public static String FORGET_DEVICE = "forgetDevice";
	public static String FORGET_ALL_DEVICES = "forgetAllDevices";
	public static String LOGOUT = "logout";
	public static String SEND_PUSH_RESULT = "sendPushResult";
	public static String SEND_PUSH_WITH_PIN_RESULT = "sendPushWithPINResult";
	public static String SEND_FPPUSH_RESULT = "sendPushFingerprintResult";
	public static String CHANGE_PIN = "changePin";
	public static String IS_USER_REGISTERED = "isRegistered";
	public static String FALLBACK_PIN_HANDLER = "fallbackToPin";
}
