/*
 * Sends conversation turns through the singleton processor the way the chat screen does, passing
 * the static LOCALE, against a loopback server that has plug-in session S1 in English before each
 * test. RequestBuilder holds a multi-turn request between turns. Prompts ask for missing
 * parameters, reject invalid values and read back a confirmation, and once the request completes
 * getRequestObj is null. The static session fields are checked after turns. stopServer clears the
 * proxy properties set by the translation test so later tests do not go through them.
 */
package com.infosys.finacle.voicebanking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.infosys.finacle.voicebanking.CLientUtility.MBaasParamUtilityCreate;
import com.infosys.finacle.voicebanking.client.RequestBuilder;
import com.infosys.finacle.voicebanking.client.VoiceCommandProcessor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import voiceserver.VoiceServer;

/** Conversation turns as ChatActivity sends them: processVoiceCommand(text, LOCALE) against the loopback stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCommandProcessorTest {

	private VoiceServer server;
	private final VoiceCommandProcessor processor = VoiceCommandProcessor.getInstance();

	@Before
	public void startServer() throws Exception {
		server = VoiceTestServer.start();
		VoiceTestServer.pluginSession("S1", "en");
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private String say(String text) {
		return processor.processVoiceCommand(text, MBaasParamUtilityCreate.LOCALE);
	}

	@Test
	public void oneTurnCompletesAndCopiesTheSessionBack() {
		// Emptied first so that a non-empty MBPARAM afterwards shows the turn copied the session
		// parameters back.
		MBaasParamUtilityCreate.MBPARAM = "";
		assertEquals("The balance of account 0011223344 is INR 50000.00.", say("What is my balance"));
		assertEquals("S1", MBaasParamUtilityCreate.JSESSIONID);
		assertFalse(MBaasParamUtilityCreate.MBPARAM.isEmpty());
		assertEquals("BALANCE", MBaasParamUtilityCreate.SERVICE_ID);
		assertEquals("VBANK", MBaasParamUtilityCreate.MENU_OPT_LIST[0]);
		assertEquals("INR", MBaasParamUtilityCreate.HOME_CURRENCY);
		assertTrue(MBaasParamUtilityCreate.TransComplete);
		// A completed transaction leaves no request in progress.
		assertNull(RequestBuilder.getRequestObj());
	}

	@Test
	public void parametersAreAskedValidatedRepromptedAndConfirmed() {
		// The missing payee and amount are asked for in turn, and "lots" is rejected with a
		// reprompt. The confirmation is then filled with 500 and John.
		assertEquals("Whom do you want to send money to?", say("transfer money"));
		assertEquals("How much do you want to transfer?", say("John"));
		assertEquals("Please say a valid amount.", say("lots"));
		assertEquals("Shall I transfer INR 500 to John?", say("500"));
		// The balance drops from 50000.00 by 500 to 49500.00, so the later 60000 transfer exceeds
		// it. It fails with MBAAS_ERROR set but without a move to the login page.
		assertEquals("INR 500 has been transferred to John. Your balance is INR 49500.00.", say("yes"));
		assertEquals("Shall I transfer INR 60000 to Mary?", say("send 60000 to Mary"));
		assertEquals("Insufficient balance: your balance is INR 49500.00.", say("yes"));
		assertTrue(MBaasParamUtilityCreate.MBAAS_ERROR);
		assertFalse(MBaasParamUtilityCreate.MovetoLoginPage);
	}

	@Test
	public void anEmptyListDisplayStillRepromptsAnUnacceptedValue() throws Exception {
		say("transfer money");
		// With the Amount parameter's ListDisplay emptied, an unaccepted amount must still get the
		// reprompt.
		RequestBuilder.getRequestObj().getParameter("Amount").put("ListDisplay", "");
		say("John");
		assertEquals("Please say a valid amount.", say("lots"));
	}

	@Test
	public void confirmationPlaceholdersMatchParametersInAnyCase() {
		say("transfer money");
		// The placeholders differ in case from the parameter names and are still filled.
		RequestBuilder.getRequestObj().setConfirmation("Shall I transfer INR <<amount>> to <<PAYEE>>?");
		say("John");
		assertEquals("Shall I transfer INR 500 to John?", say("500"));
	}

	@Test
	public void billListIsShownAndABillPaidOrCancelled() {
		assertEquals("Your pending bills: Electricity INR 1200.00, Water INR 350.00, Mobile INR 499.00. Which one do you want to pay?",
				say("Show my pending bills"));
		// The spoken response differs from the displayed text and puts two spaces between a bill's
		// name and its amount.
		assertTrue(RequestBuilder.getRequestObj().getVoiceResponse(), RequestBuilder.getRequestObj().getVoiceResponse()
				.startsWith("You have following bills (Electricity  INR 1200.00, Water  INR 350.00"));
		assertEquals("Shall I pay INR 350.00 for your Water bill?", say("Water"));
		// Cancelling pays nothing, so the later payment starts from 50000.00 and leaves 49650.00
		// after the 350.00 water bill; "the water one" still selects that bill.
		assertEquals("Transaction Cancelled", say("no"));
		say("Show my pending bills");
		say("the water one");
		assertEquals("Your Water bill of INR 350.00 is paid. Your balance is INR 49650.00.", say("yes"));
	}

	@Test
	public void blankCommandGivesTheLanguagesErrorWithoutAServerTurn() {
		// The server is stopped to show that blank or whitespace input is answered in either
		// locale without a server turn, and NoNetwork stays false.
		server.stop();
		assertEquals("Please use valid command", processor.processVoiceCommand("   ", "hi"));
		assertEquals("Please use valid command", say(""));
		assertFalse(MBaasParamUtilityCreate.NoNetwork);
	}

	@Test
	public void unknownCommandGetsTheGenericError() {
		// An unrecognised command gets the generic error, and a valid command in the next turn
		// still works.
		assertEquals("Please use valid command", say("sing me a song"));
		assertEquals("The balance of account 0011223344 is INR 50000.00.", say("my balance please"));
	}

	@Test
	public void endedSessionMovesToTheLoginPageAndLogoutEndsTheSession() {
		// An empty session ID gets the session-ended reply and sets both MovetoLoginPage and
		// MBAAS_ERROR.
		MBaasParamUtilityCreate.JSESSIONID = "";
		assertEquals("Your session has ended. Please log in again.", say("balance"));
		assertTrue(MBaasParamUtilityCreate.MovetoLoginPage);
		assertTrue(MBaasParamUtilityCreate.MBAAS_ERROR);

		// Reset before logging out, to show that a logout clears JSESSIONID without asking for the
		// login page.
		MBaasParamUtilityCreate.MovetoLoginPage = false;
		MBaasParamUtilityCreate.JSESSIONID = "S2";
		assertEquals("You have been logged out.", say("logout"));
		assertEquals("", MBaasParamUtilityCreate.JSESSIONID);
		assertFalse(MBaasParamUtilityCreate.MovetoLoginPage);
	}

	@Test
	public void noServerReplyGivesNullAndStartsOver() {
		say("transfer money");
		// Stopping the server mid-request makes the turn return null and drops the pending
		// transfer.
		server.stop();
		assertNull(say("123"));
		assertNull(RequestBuilder.getRequestObj());
	}

	@Test
	public void aServerWithoutTheBundledCertificateIsRefused() throws Exception {
		server.stop();
		// This server presents a certificate other than the bundled one, so the connection is
		// refused and the turn returns null.
		server = VoiceTestServer.start("/voiceserver/unknown.p12");
		VoiceTestServer.pluginSession("S1", "en");
		assertNull(say("What is my balance"));
	}

	@Test
	public void otherLanguagesAreTranslatedFirst() {
		// Points the HTTP proxy at the loopback server so the translation request is answered
		// there, after which the Hindi text reaches the balance service.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		MBaasParamUtilityCreate.LOCALE = "hi";
		assertEquals("The balance of account 0011223344 is INR 50000.00.", say("मेरा बैलेंस दिखाओ"));
	}

	@Test
	public void outsidePluginModeTheVoicePropertiesServerIsUsed() {
		// An empty MODE and an empty menu list take the non-plug-in path, which reads the server
		// from the voice properties, and the turn still runs under session S1.
		MBaasParamUtilityCreate.MODE = "";
		MBaasParamUtilityCreate.MENU_OPT_LIST = new String[0];
		assertEquals("Whom do you want to send money to?", say("transfer money"));
		assertEquals("S1", MBaasParamUtilityCreate.JSESSIONID);
	}
}
