/*
 * Holds app-wide request and session state in static fields, along with helpers for reading
 * settings. voice.properties in assets and a cordova JSON props file are re-read and parsed on
 * every lookup. readConfigProperties, writeConfigProperties, showDialog and genMachineFingerprint
 * all use appcontext, so SetContext must run before any of them. Other helpers build 10-digit
 * request ids and a device fingerprint string.
 */
package com.infosys.finacle.voicebanking.CLientUtility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.view.WindowManager;

import com.infosys.finacle.voicebanking.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class MBaasParamUtilityCreate {

	public static String MBPARAM = null;
	public static String JSESSIONID = null;
	public static String PRIMARY_ACCOUNT_FLAG = null;
	public static String FIRST_NAME = null;
	public static String LAST_NAME = null;
	public static String CUSTOMER_NAME = null;
	public static String MODE = "";
	public static String PRIMARYACCOUNT = null;
	public static String LOCALE = null;
	public static String CHANNELID = null;
	public static String BANKID = null;
	public static String APPVERISON = null;
	public static String DEVICEID = null;
	public static String BUILDTYPE = null;
	public static String BUILD_TYPE = null;
	public static String MACHINEFINGERPRINT = null;
	public static String DEVICETYPE = null;
	public static String IPADDRESS = null;
	public static String PRIMARY_ACCNT = null;
	public static String TOUCH_POINT = null;
	public static String HOME_CURRENCY = null;
	public static String SERVICE_ID = "";

	public static String[] MENU_OPT_LIST = new String[0];
	public static boolean MovetoLoginPage = false;
	public static boolean FromChat = false;
	public static boolean TransComplete = false;
	public static boolean MBAAS_ERROR = false;
	public static String VOICE_ACCESS = "VBANK";

	// network disconnection
	public static Context appcontext;
	public static boolean NoNetwork = false;

	/**
	 * Picks a number in the range from 1e9 up to but not including 1e10. Math.random times 9e9
	 * lies between 0 and 9e9, and adding 1e9 gives ten digits. For example, 0.5 yields 4500000000
	 * + 1000000000 = 5500000000. The length check throws if the result is not ten digits.
	 */
	public static String genUserReqId() {
		int len = 10;
		long tLen = (long) Math.pow(10, 9) * 9;
		long number = (long) (Math.random() * tLen) + (long) Math.pow(10, 9) * 1;
		String tVal = "" + number;
		if (tVal.length() != len) {
			throw new IllegalStateException(
					"The random number '" + tVal + "' is not '" + len + "' digits");
		}
		return tVal;

	}

	/**
	 * An empty string leaves the matching VoiceConstant default unchanged. A null argument throws
	 * NullPointerException.
	 */
	public static void setDeviceIP_ID(String IPADDRESS, String DEVICE_ID) {
		if (!DEVICE_ID.equalsIgnoreCase(""))
			VoiceConstant.DEVICE_ID = new String(DEVICE_ID);
		if (!IPADDRESS.equalsIgnoreCase(""))
			VoiceConstant.IPADDRESS = new String(IPADDRESS);

	}

	public static void SetContext(Context c) {
		appcontext = c;
	}

	/**
	 * Opens and parses voice.properties on every call. Returns null for a missing key, and also
	 * when reading fails, after printing the message.
	 */
	public static String readConfigProperties(String key) {

		Resources resources = appcontext.getResources();
		AssetManager assetManager = resources.getAssets();
		String value = null;
		try {

			InputStream inputStream = assetManager.open("voice.properties");
			Properties properties = new Properties();
			properties.load(inputStream);
			value = properties.getProperty(key);
			inputStream.close();

		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
		return value;
	}

	/**
	 * Returns "" when the file cannot be read or parsed. A missing key makes get throw
	 * JSONException, which is caught, so that case also returns "".
	 */
	public static String getValuefromJsonFile(String key) {

		String value = "";
		try {

			String strJson = new JsonReader().readFile("assets/www/js/cordova/cordovaProps.json");
			JSONObject jsonRootObject = new JSONObject(strJson);

			if (jsonRootObject != null) {
				value=jsonRootObject.get(key).toString();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Loads voice.properties into a Properties object local to this call, sets the key on it, and
	 * returns value unchanged. An IOException is only printed.
	 */
	public static String writeConfigProperties(String key, String value) {
		Resources resources = appcontext.getResources();
		AssetManager assetManager = resources.getAssets();

		try {

			InputStream inputStream = assetManager.open("voice.properties");
			Properties properties = new Properties();
			properties.load(inputStream);
			properties.setProperty(key, value);

			inputStream.close();

		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
		return value;
	}

	/**
	 * setCancelable(false) means only the OK button dismisses the dialog. The window type is set
	 * to system alert because the builder uses the stored context rather than an Activity.
	 */
	public static void showDialog(final String data) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(appcontext);
		dialog.setMessage(data).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = dialog.create();
		alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alert.show();
	}
	
	/**
	 * Joins the build fingerprint, serial, OS release, and the APP_VERSION and DEVICE_TYPE
	 * properties with "||". A missing property appears as the text null.
	 */
	public static String genMachineFingerprint(){
		
		return Build.FINGERPRINT + "||" + android.os.Build.SERIAL + "||" + 
				 android.os.Build.VERSION.RELEASE + "||" + MBaasParamUtilityCreate.readConfigProperties("APP_VERSION") + "||" +
				 MBaasParamUtilityCreate.readConfigProperties("DEVICE_TYPE");
	}
}
