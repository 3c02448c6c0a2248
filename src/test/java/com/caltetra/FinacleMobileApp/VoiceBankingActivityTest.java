/*
 * Drives the voice banking plug-in the way the web layer calls it: exec hands the bridge a plug-in
 * name, an action and a JSON argument array. The tests then check the static session fields the
 * plug-in copies out of that array and the screen it starts for a result. Results are fed back
 * with Robolectric's receiveResult, and the text poll returns is checked for the plug-in's
 * callback message. start runs a fresh loopback voice server and grants the storage permission
 * before each test, and stop shuts the server down so the next test gets its own.
 */
package com.caltetra.FinacleMobileApp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.infosys.finacle.banking.voicebanking.VoiceActivity;
import com.infosys.finacle.voicebanking.CLientUtility.MBaasParamUtilityCreate;
import com.infosys.finacle.voicebanking.VoiceTestServer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import voiceserver.VoiceServer;

/** The VoiceBankingActivity plug-in called from the web layer through the Cordova bridge. */
@RunWith(RobolectricTestRunner.class)
public class VoiceBankingActivityTest {

	/**
	 * Argument array for both actions. The %s at index 5 takes the locale. The tests read back
	 * index 0 as JSESSIONID, index 3 as MODE, index 12 as MACHINEFINGERPRINT, the nested list at
	 * index 16 as MENU_OPT_LIST and index 17 as HOME_CURRENCY.
	 */
	private static final String ARGS = "[\"S9\",\"MB9\",\"Asha Rao\",\"Plugin\",\"Y\",\"%s\",\"VOICE\",\"01\",\"1.0\",\"D9\","
			+ "\"NATIVE\",\"RELEASE\",\"FP9\",\"Android\",\"10.0.0.9\",\"0011223344\",[\"VBANK\",\"FT\"],\"INR\"]";

	private VoiceServer server;
	private AppBridge app;

	@Before
	public void start() throws Exception {
		server = VoiceTestServer.start();
		app = new AppBridge();
		// Granted before every test because, as withoutStoragePermissionNothingIsStarted shows,
		// the plug-in starts no screen without it; that test revokes it again.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void invokeVoiceBankingOpensTheVoiceScreenAndReportsTheEndedSession() throws Exception {
		app.exec("VoiceBankingActivity", "invokeVoiceBanking", String.format(ARGS, "en"));
		assertEquals("S9", MBaasParamUtilityCreate.JSESSIONID);
		assertEquals("Plugin", MBaasParamUtilityCreate.MODE);
		assertEquals("FP9", MBaasParamUtilityCreate.MACHINEFINGERPRINT);
		assertArrayEquals(new String[] {"VBANK", "FT"}, MBaasParamUtilityCreate.MENU_OPT_LIST);
		assertEquals("INR", MBaasParamUtilityCreate.HOME_CURRENCY);
		// The plug-in opens the voice screen for a result, so the intent captured here is the one
		// whose result is handed back at the end of the test.
		ShadowActivity.IntentForResult opened = shadowOf(app.activity).getNextStartedActivityForResult();
		assertEquals(VoiceActivity.class.getName(), opened.intent.getComponent().getClassName());

		// the voice screen as Android starts it: the user logs out by voice
		ActivityController<VoiceActivity> voice = Robolectric.buildActivity(VoiceActivity.class, opened.intent).setup();
		// Setting up the voice screen immediately asks the speech recogniser for input, and
		// answering that request with "log out" plays the user's spoken logout.
		ShadowActivity.IntentForResult listening = shadowOf(voice.get()).getNextStartedActivityForResult();
		shadowOf(voice.get()).receiveResult(listening.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("log out"))));
		// The server's reply arrives asynchronously, so the test waits until the voice screen is
		// finishing before asserting it.
		VoiceTestServer.await(() -> voice.get().isFinishing());
		assertTrue(voice.get().isFinishing());

		// Handing the voice screen's OK result back to the plug-in activity makes it report the
		// ended session, with S11 followed by the plug-in name and 1 in the message.
		shadowOf(app.activity).receiveResult(opened.intent, Activity.RESULT_OK, null);
		String messages = app.poll();
		assertTrue(messages, messages.contains("S11 VoiceBankingActivity1 "));
	}

	@Test
	public void moveToLoginPageIsReportedOnceAndReset() throws Exception {
		app.exec("VoiceBankingActivity", "invokeVoiceBanking", String.format(ARGS, "en"));
		Intent opened = shadowOf(app.activity).getNextStartedActivityForResult().intent;
		// Set as if the voice screen had ended the session. The first result is then reported and
		// the flag cleared, so delivering the same result a second time produces no message, which
		// the empty poll shows.
		MBaasParamUtilityCreate.MovetoLoginPage = true;
		shadowOf(app.activity).receiveResult(opened, Activity.RESULT_OK, null);
		assertTrue(app.poll().contains("S11 VoiceBankingActivity1 "));
		assertFalse(MBaasParamUtilityCreate.MovetoLoginPage);
		shadowOf(app.activity).receiveResult(opened, Activity.RESULT_OK, null);
		assertEquals("", app.poll());
	}

	@Test
	public void invokeChatBankingSetsTheLocaleAndOpensTheChatScreen() throws Exception {
		InputMethodManager ime = (InputMethodManager) RuntimeEnvironment.getApplication().getSystemService(Activity.INPUT_METHOD_SERVICE);
		// With the keyboard's current subtype also set to hi, the chat action is checked to switch
		// both the static LOCALE and the application's resource configuration to hi.
		shadowOf(ime).setCurrentInputMethodSubtype(new InputMethodSubtype.InputMethodSubtypeBuilder().setSubtypeLocale("hi").build());
		app.exec("VoiceBankingActivity", "invokeChatBanking", String.format(ARGS, "hi"));
		assertEquals("hi", MBaasParamUtilityCreate.LOCALE);
		assertEquals("hi", RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage());
		Intent opened = shadowOf(app.activity).getNextStartedActivityForResult().intent;
		assertEquals("com.infosys.finacle.banking.chatbanking.ChatActivity", opened.getComponent().getClassName());
	}

	@Test
	public void invokeChatBankingOpensChatWhenNoInputMethodSubtypeIsCurrent() throws Exception {
		// No input method subtype is current here, and the action must still open the chat screen.
		app.exec("VoiceBankingActivity", "invokeChatBanking", String.format(ARGS, "en"));
		Intent opened = shadowOf(app.activity).getNextStartedActivityForResult().intent;
		assertEquals("com.infosys.finacle.banking.chatbanking.ChatActivity", opened.getComponent().getClassName());
	}

	@Test
	public void withoutStoragePermissionNothingIsStarted() throws Exception {
		// Once the permission is revoked, the action answers through the bridge with the plug-in's
		// 1 message and starts nothing, so the next started activity is null.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		String messages = app.exec("VoiceBankingActivity", "invokeVoiceBanking", String.format(ARGS, "en"));
		assertTrue(messages, messages.contains("VoiceBankingActivity1"));
		assertEquals(null, shadowOf(app.activity).getNextStartedActivityForResult());
	}
}
