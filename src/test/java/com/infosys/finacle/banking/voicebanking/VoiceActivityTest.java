/*
 * Runs the voice screen against the loopback server. open starts the server, sets up an English
 * plug-in session and builds the activity, whose setup already asks the speech recogniser for
 * input. hear answers that pending recogniser request with a spoken text and waits for the turn to
 * finish, after which the tests read the conversation text view. The server is stopped after each
 * test.
 */
package com.infosys.finacle.banking.voicebanking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.speech.RecognizerIntent;
import android.widget.TextView;

import com.caltetra.FinacleMobileApp.R;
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
import org.robolectric.shadows.ShadowActivity;

import voiceserver.VoiceServer;

/** The voice screen as a user runs it: it listens, the recogniser answers, the reply shows. */
@RunWith(RobolectricTestRunner.class)
public class VoiceActivityTest {

	private VoiceServer server;
	private VoiceActivity activity;
	private TextView conversation;

	@Before
	public void open() throws Exception {
		server = VoiceTestServer.start();
		VoiceTestServer.pluginSession("V1", "en");
		activity = Robolectric.buildActivity(VoiceActivity.class).setup().get();
		conversation = (TextView) activity.findViewById(R.id.voiceConversation);
	}

	@After
	public void close() {
		server.stop();
	}

	/**
	 * The wait ends when the listen button is enabled again and the conversation has grown by more
	 * than the echoed line. For "log out" (7 characters) the echo "> log out" plus a newline adds
	 * 10, so more than 10 new characters means the reply or error line has been written too.
	 */
	private void hear(String text) throws Exception {
		ShadowActivity.IntentForResult listening = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listening.intent.getAction());
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(text)));
		shadowOf(activity).receiveResult(listening.intent, Activity.RESULT_OK, heard);
		final int before = conversation.getText().length();
		VoiceTestServer.await(() -> activity.findViewById(R.id.voiceListenButton).isEnabled()
				&& conversation.getText().length() > before + text.length() + 3);
	}

	@Test
	public void aSpokenCommandIsAnsweredOnScreen() throws Exception {
		assertEquals("Voice", MBaasParamUtilityCreate.TOUCH_POINT);
		hear("what is my balance");
		assertTrue(conversation.getText().toString(),
				conversation.getText().toString().endsWith("> what is my balance\nThe balance of account 0011223344 is INR 50000.00.\n"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void noReplyShowsTheServerOrTheNetworkError() throws Exception {
		// With the server gone the turn gets no reply, which the screen shows as the server error
		// line.
		server.stop();
		hear("what is my balance");
		assertTrue(conversation.getText().toString().endsWith(activity.getString(R.string.voice_server_error) + "\n"));

		// Clicking the listen button issues a fresh recogniser request for the next hear call to
		// answer.
		activity.findViewById(R.id.voiceListenButton).performClick();
		ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the screen shows the network error line instead, and NoNetwork is
		// left false afterwards.
		shadowOf(network).setActiveNetworkInfo(null);
		hear("what is my balance");
		assertTrue(conversation.getText().toString().endsWith(activity.getString(R.string.voice_network_error) + "\n"));
		assertFalse(MBaasParamUtilityCreate.NoNetwork);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void theScreenClosesWhenTheSessionEnds() throws Exception {
		hear("log out");
		// The logout reply clears JSESSIONID, and the screen closes with RESULT_OK for the plug-in
		// that opened it.
		assertEquals("", MBaasParamUtilityCreate.JSESSIONID);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}
}
