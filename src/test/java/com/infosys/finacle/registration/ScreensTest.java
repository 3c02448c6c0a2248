/*
 * Drives the login and chat screens and the chat list adapter against the loopback server, which
 * startServer seeds with one user, asha with password secret, before each test. login builds the
 * registration screen, fills its two fields and clicks the button, then returns the screen so
 * tests can wait on what follows. dialogText reads the newest alert dialog's message. The chat
 * tests set up a plug-in session first. The adapter tests build rows with message and render them
 * directly, checking that each row type gets its layout and that each transfer row answers only
 * its own pending request.
 */
package com.infosys.finacle.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caltetra.FinacleMobileApp.R;
import com.infosys.finacle.banking.chatbanking.ChatActivity;
import com.infosys.finacle.banking.chatbanking.ChatAdapter;
import com.infosys.finacle.banking.chatbanking.ChatMessage;
import com.infosys.finacle.voicebanking.CLientUtility.MBaasParamUtilityCreate;
import com.infosys.finacle.voicebanking.VoiceTestServer;
import com.infosys.finacle.voicebanking.client.VoiceCommandProcessor;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import voiceserver.LoginService;
import voiceserver.VoiceServer;

/** The native screens as a user drives them: login, chat, and the chat list's rows. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private VoiceServer server;

	@Before
	public void startServer() throws Exception {
		server = VoiceTestServer.start();
		LoginService.on(server).addUser("asha", "secret", "Asha", "Rao");
		// Gives the telephony service a device ID and the permission to read phone state, so the
		// screens can obtain a device ID.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		// Static fields outlive a single test, so MODE is cleared here to start every test from
		// the same state.
		MBaasParamUtilityCreate.MODE = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private UserRegistration login(String user, String password) throws Exception {
		UserRegistration screen = Robolectric.buildActivity(UserRegistration.class).setup().get();
		((EditText) screen.findViewById(R.id.username)).setText(user);
		((EditText) screen.findViewById(R.id.password)).setText(password);
		((Button) screen.findViewById(R.id.button)).performClick();
		return screen;
	}

	private static String dialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null means no alert dialog has been shown yet.
		return dialog == null ? null : Shadows.shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void loginOfARegisteredDeviceOpensChat() throws Exception {
		// A device already marked registered skips registration, so a good login closes this
		// screen and fills the session fields from the server's reply.
		RuntimeEnvironment.getApplication().getSharedPreferences("Voice_Banking", 0).edit().putBoolean("isRegistered", true).commit();
		final UserRegistration screen = login("asha", "secret");
		// The login runs asynchronously, so the test waits for either a started screen or this one
		// finishing, then asserts it finished.
		VoiceTestServer.await(() -> Shadows.shadowOf(screen).getNextStartedActivity() != null || screen.isFinishing());
		assertTrue(screen.isFinishing());
		assertEquals("Asha", MBaasParamUtilityCreate.FIRST_NAME);
		assertFalse(MBaasParamUtilityCreate.JSESSIONID.isEmpty());
	}

	@Test
	public void firstLoginRegistersTheDevice() throws Exception {
		// Without the isRegistered flag the first good login registers the device, which is
		// confirmed by the dialog and by the flag now being set.
		login("asha", "secret");
		VoiceTestServer.await(() -> "Device registered for VOICE".equals(dialogText()));
		assertEquals("Device registered for VOICE", dialogText());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("Voice_Banking", 0).getBoolean("isRegistered", false));
	}

	@Test
	public void emptyFieldsAndRefusedLoginsShowTheirMessage() throws Exception {
		// Empty fields are rejected before any server call, so the dialog text can be read at
		// once. The wrong password needs a wait for the server's answer and leaves the screen
		// open.
		login("", "");
		assertEquals("Please enter all mandatory fields", dialogText());
		login("asha", "");
		assertEquals("Please enter password", dialogText());
		UserRegistration screen = login("asha", "wrong");
		VoiceTestServer.await(() -> "Invalid user name or password".equals(dialogText()));
		assertEquals("Invalid user name or password", dialogText());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void chatShowsTheMessageAndTheReply() throws Exception {
		VoiceTestServer.pluginSession("S7", "en");
		MBaasParamUtilityCreate.CUSTOMER_NAME = "Asha";
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
		final ListView list = chat.findViewById(R.id.messagesContainer);
		// The first row is the welcome text built from CUSTOMER_NAME.
		assertTrue(((ChatMessage) list.getAdapter().getItem(0)).getMessage().startsWith("Welcome Asha."));
		((EditText) chat.findViewById(R.id.messageEdit)).setText("What is my balance");
		chat.findViewById(R.id.chatSendButton).performClick();
		// The user's text is added as a request row straight away. The reply arrives later as row
		// 2, after which the send button is enabled again.
		assertEquals("request", ((ChatMessage) list.getAdapter().getItem(1)).getUserType());
		VoiceTestServer.await(() -> list.getAdapter().getCount() == 3 && "response".equals(((ChatMessage) list.getAdapter().getItem(2)).getUserType()));
		assertEquals("The balance of account 0011223344 is INR 50000.00.", ((ChatMessage) list.getAdapter().getItem(2)).getMessage());
		assertTrue(chat.findViewById(R.id.chatSendButton).isEnabled());
	}

	@Test
	public void adapterRowsAndTheTransferConfirmation() throws Exception {
		VoiceTestServer.pluginSession("S8", "en");
		VoiceCommandProcessor processor = VoiceCommandProcessor.getInstance();
		// Returns the confirmation question for a pending transfer, which becomes the fundtransfer
		// row's text.
		String question = processor.processVoiceCommand("send 500 to John", "en");
		List<ChatMessage> rows = new ArrayList<>();
		rows.add(message("request", "send 500 to John"));
		// A response framed by the title markers renders as a caption plus a numbered list, so
		// {"1":"Savings"},{"2":"Current"} becomes "1. Savings" and "2. Current" on separate lines.
		rows.add(message("response", "||TitleStart||Accounts||TitleEnd||{\"List\":[{\"1\":\"Savings\"},{\"2\":\"Current\"}]}"));
		rows.add(message("progress", null));
		rows.add(message("fundtransfer", question));
		ChatAdapter adapter = new ChatAdapter(RuntimeEnvironment.getApplication(), processor, rows);

		View titled = adapter.getView(1, null, null);
		assertEquals("Accounts", ((TextView) titled.findViewById(R.id.caption)).getText().toString());
		assertEquals("1. Savings\n2. Current", ((TextView) titled.findViewById(R.id.txtMessage)).getText().toString());
		// A progress row shows its progress indicator.
		assertEquals(View.VISIBLE, adapter.getView(2, null, null).findViewById(R.id.progress).getVisibility());

		View transfer = adapter.getView(3, null, null);
		assertEquals(question, ((TextView) transfer.findViewById(R.id.txtMessage)).getText().toString());
		// OK answers the transfer and appends one reply row, taking rows from 4 to 5. The cancel
		// that follows changes nothing, and the OK button stays disabled once the row is answered.
		transfer.findViewById(R.id.okbtn).performClick();
		transfer.findViewById(R.id.cancelBtn).performClick();
		assertEquals(5, rows.size());
		assertTrue(rows.get(4).getMessage().startsWith("INR 500 has been transferred to John."));
		assertFalse(transfer.findViewById(R.id.okbtn).isEnabled());
		// An unrecognised row type still gets a view.
		rows.add(message("notice", "Unknown row"));
		assertNotNull(adapter.getView(5, null, null));
	}

	@Test
	public void eachTransferRowTakesItsAnswerAndTheListShowsTheReply() throws Exception {
		VoiceTestServer.pluginSession("S9", "en");
		VoiceCommandProcessor processor = VoiceCommandProcessor.getInstance();
		List<ChatMessage> rows = new ArrayList<>();
		ChatAdapter adapter = new ChatAdapter(RuntimeEnvironment.getApplication(), processor, rows);
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		list.setAdapter(adapter);
		rows.add(message("fundtransfer", processor.processVoiceCommand("send 500 to John", "en")));
		adapter.notifyDataSetChanged();
		View first = adapter.getView(0, null, list);
		// Cancelling the first transfer appends one answer row, so the list view counts 2.
		first.findViewById(R.id.cancelBtn).performClick();
		assertEquals(2, list.getCount());

		rows.add(message("fundtransfer", processor.processVoiceCommand("send 300 to Mary", "en")));
		adapter.notifyDataSetChanged();
		View second = adapter.getView(2, null, list);
		// The first row was already answered by its cancel, so its OK adds nothing and rows stays
		// at 3.
		first.findViewById(R.id.okbtn).performClick();
		assertEquals(3, rows.size());
		// The second row's OK completes its own Mary transfer, not John's, so the reply at index 3
		// names 300 and Mary.
		second.findViewById(R.id.okbtn).performClick();
		assertEquals(4, list.getCount());
		assertTrue(rows.get(3).getMessage().startsWith("INR 300 has been transferred to Mary."));

		rows.add(message("fundtransfer", processor.processVoiceCommand("send 200 to Ravi", "en")));
		adapter.notifyDataSetChanged();
		// With the server stopped, confirming the third transfer appends a row carrying the
		// SERVER_ERROR string at index 5.
		server.stop();
		adapter.getView(4, null, list).findViewById(R.id.okbtn).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.SERVER_ERROR), ((TextView) adapter.getView(5, null, list).findViewById(R.id.txtMessage)).getText().toString());
	}

	/**
	 * Builds a row with only its type and text; the tests above show the adapter picks each row's
	 * layout from that type.
	 */
	private static ChatMessage message(String type, String text) {
		ChatMessage message = new ChatMessage();
		message.setUserType(type);
		message.setMessage(text);
		return message;
	}
}
