/*
 * Runs a voice conversation loop. onCreate opens the speech recogniser, onActivityResult takes its
 * best match, and process hands it to VoiceCommandProcessor on one background thread. showReply
 * then posts the answer back on the UI thread to the conversation text and, once text to speech is
 * ready, to the speaker. Session state is read from and written to the static fields of
 * MBaasParamUtilityCreate, which onCreate points at the Voice touch point and the app context. The
 * listen button stays disabled while a command is in flight.
 */
package com.infosys.finacle.banking.voicebanking;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caltetra.FinacleMobileApp.R;
import com.infosys.finacle.voicebanking.CLientUtility.MBaasParamUtilityCreate;
import com.infosys.finacle.voicebanking.client.VoiceCommandProcessor;
import com.infosys.finacle.voicebanking.common.MultilingualManager;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The voice banking screen. It listens through the speech recogniser, sends what was said through
 * VoiceCommandProcessor off the UI thread, then shows the reply and speaks it (unless the
 * "textToSpeech" setting of the app configuration is "none"). Without a reply it
 * shows the network or server error. It closes when the session has ended or the server asked for
 * the login page; its chat button switches to the chat screen.
 */
public class VoiceActivity extends Activity implements TextToSpeech.OnInitListener {

	/**
	 * This request code is matched in onActivityResult to pick out the recogniser's answer.
	 */
	static final int SPEECH_REQUEST = 10;
	private static final String CHAT_SCREEN = "com.infosys.finacle.banking.chatbanking.ChatActivity";

	private TextView conversation;
	private Button listenButton;
	private TextToSpeech textToSpeech;
	/**
	 * Set only by onInit on success; it stays false when text to speech is off or fails to start,
	 * and showReply then skips speaking.
	 */
	private boolean speechReady = false;
	/**
	 * One thread runs the commands one after another, in the order they were heard.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice);
		MBaasParamUtilityCreate.SetContext(getApplicationContext());
		MBaasParamUtilityCreate.TOUCH_POINT = "Voice";
		conversation = (TextView) findViewById(R.id.voiceConversation);
		listenButton = (Button) findViewById(R.id.voiceListenButton);
		listenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listen();
			}
		});
		findViewById(R.id.voiceChatButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VoiceCommandProcessor.getInstance().resetTransaction();
				// The chat screen is started by class name from a string, and the shared
				// processor's transaction is reset just before.
				startActivity(new Intent().setClassName(getPackageName(), CHAT_SCREEN));
				finish();
			}
		});
		// A missing setting reads as the empty string, which is not "none", so speech is on by
		// default.
		if (!"none".equalsIgnoreCase(getSharedPreferences("Voice_Banking", MODE_PRIVATE).getString("textToSpeech", ""))) {
			textToSpeech = new TextToSpeech(this, this);
		}
		show(MultilingualManager.getMultilingualClass(MBaasParamUtilityCreate.LOCALE).getWELCOME_MSG());
		// Listening starts at once, without waiting for a tap.
		listen();
	}

	private void listen() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, MBaasParamUtilityCreate.LOCALE);
		try {
			startActivityForResult(intent, SPEECH_REQUEST);
		} catch (ActivityNotFoundException e) {
			// A device without a speech recogniser gets a message instead of a crash.
			show(getString(R.string.voice_no_recognizer));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled recognition, another request code or a missing intent leaves the screen
		// waiting for the next tap.
		if (requestCode != SPEECH_REQUEST || resultCode != RESULT_OK || data == null) {
			return;
		}
		ArrayList<String> heard = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		if (heard != null && !heard.isEmpty()) {
			// Only the first result, the recogniser's best match, is processed.
			process(heard.get(0));
		}
	}

	private void process(final String command) {
		show("> " + command);
		// The button stays disabled until showReply runs, so a second command cannot be started
		// before the first reply arrives.
		listenButton.setEnabled(false);
		worker.execute(new Runnable() {
			@Override
			public void run() {
				// The command runs on the worker thread, and its result is posted back to the UI
				// thread because views may only be touched there.
				final String reply = VoiceCommandProcessor.getInstance().processVoiceCommand(command, MBaasParamUtilityCreate.LOCALE);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showReply(reply);
					}
				});
			}
		});
	}

	private void showReply(String reply) {
		listenButton.setEnabled(true);
		if (reply == null) {
			if (MBaasParamUtilityCreate.NoNetwork) {
				// NoNetwork is a shared flag, cleared after use so that a later server error is
				// not shown as a network error.
				MBaasParamUtilityCreate.NoNetwork = false;
				show(getString(R.string.voice_network_error));
			} else {
				show(getString(R.string.voice_server_error));
			}
		} else {
			show(reply);
			if (speechReady) {
				textToSpeech.speak(reply, TextToSpeech.QUEUE_FLUSH, null, "reply");
			}
		}
		// This is checked after every reply: a login request, or a missing or empty session id,
		// ends the activity with RESULT_OK.
		if (MBaasParamUtilityCreate.MovetoLoginPage || MBaasParamUtilityCreate.JSESSIONID == null
				|| "".equals(MBaasParamUtilityCreate.JSESSIONID)) {
			setResult(RESULT_OK);
			finish();
		}
	}

	private void show(String text) {
		conversation.append(text + "\n");
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			// The voice language follows the same LOCALE string that the recogniser uses.
			textToSpeech.setLanguage(new Locale(MBaasParamUtilityCreate.LOCALE));
			speechReady = true;
		}
	}

	@Override
	protected void onDestroy() {
		// textToSpeech is null when speech was turned off in the settings.
		if (textToSpeech != null) {
			textToSpeech.shutdown();
		}
		// shutdown accepts no new commands but lets one already running finish.
		worker.shutdown();
		super.onDestroy();
	}
}
