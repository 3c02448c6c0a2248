/*
 * Resets the static request and session state that voice-banking code shares and starts a
 * VoiceServer on the ports the config names. start clears the error and navigation flags and the
 * request object before the server comes up. pluginSession fills the fields a plug-in-mode session
 * reads, and await pumps the Robolectric main looper while it polls a condition.
 */
package com.infosys.finacle.voicebanking;

import com.infosys.finacle.voicebanking.CLientUtility.MBaasParamUtilityCreate;
import com.infosys.finacle.voicebanking.client.RequestBuilder;

import java.net.URL;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import voiceserver.VoiceServer;

/** Starts the voice server stand-in where the bundled settings point (HTTP and HTTPS), with the voice statics reset. */
public class VoiceTestServer {

	public static VoiceServer start() throws Exception {
		// Uses the keystore bundled under the test resources for the HTTPS side.
		return start("/voiceserver/voiceserver.p12");
	}

	public static VoiceServer start(String keyStore) throws Exception {
		// The context is set before the config reads below and before the flags are cleared.
		MBaasParamUtilityCreate.SetContext(RuntimeEnvironment.getApplication());
		RequestBuilder.resetRequestObj();
		MBaasParamUtilityCreate.MovetoLoginPage = false;
		MBaasParamUtilityCreate.NoNetwork = false;
		MBaasParamUtilityCreate.MBAAS_ERROR = false;
		MBaasParamUtilityCreate.TransComplete = false;
		MBaasParamUtilityCreate.SERVICE_ID = "";
		int port = new URL(MBaasParamUtilityCreate.readConfigProperties("VOICE_COMMAND_URL")).getPort();
		int httpsPort = new URL(MBaasParamUtilityCreate.getValuefromJsonFile("VoiceUrl")).getPort();
		// Only the ports are compared; the two sources may still name different hosts.
		if (httpsPort != new URL(MBaasParamUtilityCreate.readConfigProperties("HTTPS_VOICE_COMMAND_URL")).getPort()) {
			throw new IllegalStateException("cordovaProps.json and voice.properties name different HTTPS voice servers");
		}
		return new VoiceServer(port, httpsPort, keyStore).start();
	}

	/** The session values the plug-in hands over (positional args of invokeVoiceBanking). */
	public static void pluginSession(String session, String locale) {
		MBaasParamUtilityCreate.MODE = "Plugin";
		MBaasParamUtilityCreate.JSESSIONID = session;
		MBaasParamUtilityCreate.MBPARAM = "MB-" + session;
		MBaasParamUtilityCreate.LOCALE = locale;
		MBaasParamUtilityCreate.PRIMARY_ACCNT = "0011223344";
		MBaasParamUtilityCreate.PRIMARYACCOUNT = "Y";
		MBaasParamUtilityCreate.HOME_CURRENCY = "INR";
		MBaasParamUtilityCreate.MENU_OPT_LIST = new String[] {"VBANK"};
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void await(Callable<Boolean> condition) throws Exception {
		// The condition is checked before each idle, so one that already holds costs no wait; at
		// most 200 rounds of 50 ms is the 10 s cap.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		// Runs once more after success or timeout; a timeout returns without throwing.
		ShadowLooper.idleMainLooper();
	}
}
