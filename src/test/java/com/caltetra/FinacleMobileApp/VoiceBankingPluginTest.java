package com.caltetra.FinacleMobileApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.infosys.finacle.banking.chatbanking.ChatActivity;
import com.infosys.finacle.banking.voicebanking.VoiceActivity;
import com.infosys.finacle.voicebanking.CLientUtility.MBaasParamUtilityCreate;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** The VoiceBankingActivity plug-in through the Cordova bridge, as the web layer calls it. */
@RunWith(RobolectricTestRunner.class)
public class VoiceBankingPluginTest {

	private static String args(String session) {
		return new JSONArray().put(session).put("MB-1").put("Asha").put("plugin").put("Y").put("en").put("VOICE")
				.put("01").put("1.0").put("D-1").put("NATIVE").put("RELEASE").put("FP").put("Android")
				.put("10.0.0.1").put("0011223344").put(new JSONArray().put("VBANK")).put("INR").toString();
	}

	@Test
	public void invokeVoiceBankingOpensTheVoiceScreenAndReportsTheSessionEnd() throws Exception {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		AppBridge app = new AppBridge();
		app.exec("VoiceBankingActivity", "invokeVoiceBanking", args("S1"));
		ShadowActivity.IntentForResult started = Shadows.shadowOf(app.activity).getNextStartedActivityForResult();
		assertEquals(VoiceActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("S1", MBaasParamUtilityCreate.JSESSIONID);
		assertEquals("VBANK", MBaasParamUtilityCreate.MENU_OPT_LIST[0]);
		assertEquals("INR", MBaasParamUtilityCreate.HOME_CURRENCY);

		MBaasParamUtilityCreate.JSESSIONID = "";
		Shadows.shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
		String messages = app.poll();
		assertTrue(messages, messages.contains("S11 VoiceBankingActivity1"));
	}

	@Test
	public void invokeChatBankingOpensChatAndNeedsTheStoragePermission() throws Exception {
		AppBridge app = new AppBridge();
		String refused = app.exec("VoiceBankingActivity", "invokeChatBanking", args("S2"));
		assertTrue(refused, refused.contains("F07 VoiceBankingActivity1 sInvalid action"));

		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		app.exec("VoiceBankingActivity", "invokeChatBanking", args("S2"));
		Intent started = Shadows.shadowOf(app.activity).getNextStartedActivityForResult().intent;
		assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("S2", MBaasParamUtilityCreate.JSESSIONID);
	}
}
