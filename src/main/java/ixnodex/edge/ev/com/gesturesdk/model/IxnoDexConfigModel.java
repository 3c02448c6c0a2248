/*
 * Holds the authentication SDK's client settings, filled once by setupInstance from a JSON object
 * and afterwards only read through the interface getters. Cookie storage is fixed off, the pinning
 * key store is a fixed raw resource and the device name comes from the build properties; every
 * other value comes from the JSON.
 */
package ixnodex.edge.ev.com.gesturesdk.model;

import android.content.Context;
import android.os.Build;

import com.caltetra.FinacleMobileApp.R;
import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The authentication SDK's settings, taken from the config data GestureSDK.initialize receives.
 * The certificate-pinning key store is res/raw/pinning_keystore; its digest is keyStoreHash.
 */
public class IxnoDexConfigModel implements MirovelClientConfigModel {

	private String baseUrl;
	private String keyStoreHash;
	private String appIdentifier;
	private String appVersion;
	private String resourceBaseUrl;
	private String appScheme;
	private String appPlatform;
	/**
	 * Filled from the JSON key timeout and returned by getHttpClientTimeout.
	 */
	private int timeout;
	private int maxPinFailures;
	/**
	 * Filled from the JSON key idTokenRequested and returned by shouldGetIdToken.
	 */
	private boolean idTokenRequested;

	/**
	 * Every key is required: getString, getInt and getBoolean throw JSONException when a key is
	 * missing or cannot be coerced, so a failing call returns no model at all. The getters coerce
	 * where they can, so a timeout given as the string "30000" still reads as 30000.
	 */
	public static IxnoDexConfigModel setupInstance(Context context, JSONObject configData) throws JSONException {
		IxnoDexConfigModel configModel = new IxnoDexConfigModel();
		configModel.appIdentifier = configData.getString("appIdentifier");
		configModel.appPlatform = configData.getString("appPlatform");
		configModel.appScheme = configData.getString("appScheme");
		configModel.appVersion = configData.getString("appVersion");
		configModel.baseUrl = configData.getString("baseUrl");
		configModel.maxPinFailures = configData.getInt("maxPinFailures");
		configModel.resourceBaseUrl = configData.getString("resourceBaseUrl");
		configModel.idTokenRequested = configData.getBoolean("idTokenRequested");
		configModel.keyStoreHash = configData.getString("keyStoreHash");
		configModel.timeout = configData.getInt("timeout");
		return configModel;
	}

	@Override
	public String getBaseUrl() {
		return baseUrl;
	}

	@Override
	public String getKeyStoreHash() {
		return keyStoreHash;
	}

	@Override
	public String getAppIdentifier() {
		return appIdentifier;
	}

	@Override
	public String getAppVersion() {
		return appVersion;
	}

	@Override
	public String getResourceBaseUrl() {
		return resourceBaseUrl;
	}

	@Override
	public String getAppScheme() {
		return appScheme;
	}

	@Override
	public int getHttpClientTimeout() {
		return timeout;
	}

	@Override
	public int getMaxPinFailures() {
		return maxPinFailures;
	}

	@Override
	public boolean shouldGetIdToken() {
		return idTokenRequested;
	}

	@Override
	public boolean shouldStoreCookies() {
		// Fixed to false whatever the config holds, so the SDK is told not to keep cookies.
		return false;
	}

	@Override
	public int getCertificatePinningKeyStore() {
		return R.raw.pinning_keystore;
	}

	@Override
	public String getDeviceName() {
		// Joins brand and model with one space, so brand "abc" and model "X1" give "abc X1".
		return Build.BRAND + " " + Build.MODEL;
	}

	@Override
	public String getAppPlatform() {
		return appPlatform;
	}
}
