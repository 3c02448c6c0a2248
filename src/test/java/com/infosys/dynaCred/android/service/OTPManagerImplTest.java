/*
 * Exercises the OTP manager's token store on the Robolectric application. license builds a
 * LicenseVO whose payload is the hex secret and a counter, joined by a colon and encrypted with
 * the user's PIN, and saveToken stores it per user. generateOTP then needs the same PIN to produce
 * the expected HOTP value, and it advances the stored counter on each success. A wrong PIN or an
 * unknown user yields a random nine-digit value instead of an error. Storage starts empty in each
 * test, as isTokenInitialized and getUserCount show by starting false and zero.
 */
package com.infosys.dynaCred.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.infosys.dynaCred.android.exception.OTPClientException;
import com.infosys.dynaCred.util.Encryptor;
import com.infosys.dynaCred.vo.LicenseVO;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The OTP manager's calls; OTP values are RFC 4226's HOTP test vectors truncated to nine digits. */
@RunWith(RobolectricTestRunner.class)
public class OTPManagerImplTest {
	private static final String SECRET = "3132333435363738393031323334353637383930"; // "12345678901234567890"
	/**
	 * Index i is the expected OTP for a stored counter of i, so saving counter 0 and generating
	 * twice yields OTPS[0] then OTPS[1].
	 */
	private static final String[] OTPS = { "284755224", "094287082", "137359152" };

	private final OTPManagerImpl manager = new OTPManagerImpl(RuntimeEnvironment.getApplication());

	private static LicenseVO license(String userId, String clientId, long counter, String pin) throws Exception {
		LicenseVO license = new LicenseVO();
		license.setUserId(userId);
		license.setClientId(clientId);
		// The PIN is the encryption key, so only the same PIN passed to generateOTP or changePIN
		// recovers the secret and counter.
		license.setLicense(new Encryptor(pin).encrypt((SECRET + ":" + counter).getBytes(StandardCharsets.UTF_8)));
		return license;
	}

	/**
	 * fail throws an AssertionError, which is an Error and not an Exception, so neither catch
	 * swallows it. Any other exception is rethrown as a failure, so only an OTPClientException
	 * with exactly this message passes.
	 */
	private void expectFailure(String message, ThrowingCall call) {
		try {
			call.run();
			fail("expected OTPClientException");
		} catch (OTPClientException e) {
			assertEquals(message, e.getMessage());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private interface ThrowingCall {
		void run() throws Exception;
	}

	@Test
	public void saveTokenKeepsItOnTheDeviceOncePerUser() throws Exception {
		assertTrue(manager.saveToken(license("alice", "C-1", 0, "1234")));
		// A second manager on the same application reads the saved token, which shows the token is
		// persisted and not only held in the first instance.
		OTPManagerImpl later = new OTPManagerImpl(RuntimeEnvironment.getApplication());
		assertEquals(OTPS[0], later.generateOTP("alice", "1234"));
		try {
			// The duplicate user is refused and the first record stays, as the C-1 client ID read
			// afterwards shows.
			manager.saveToken(license("alice", "C-2", 0, "1234"));
			fail("second token for the same user saved");
		} catch (OTPClientException expected) {
		}
		assertEquals("C-1", later.getClientId("alice"));
	}

	@Test
	public void isTokenInitializedOnceATokenIsSaved() throws Exception {
		assertFalse(manager.isTokenInitialized());
		manager.saveToken(license("alice", "C-1", 0, "1234"));
		assertTrue(manager.isTokenInitialized());
	}

	@Test
	public void getUserCountCountsSavedUsers() throws Exception {
		assertEquals(0, manager.getUserCount());
		manager.saveToken(license("alice", "C-1", 0, "1234"));
		manager.saveToken(license("bob", "C-2", 0, "9999"));
		assertEquals(2, manager.getUserCount());
	}

	@Test
	public void isUserAlreadyPresentOnlyForSavedUsers() throws Exception {
		manager.saveToken(license("alice", "C-1", 0, "1234"));
		assertTrue(manager.isUserAlreadyPresent("alice"));
		assertFalse(manager.isUserAlreadyPresent("bob"));
	}

	@Test
	public void getClientIdOfTheUser() throws Exception {
		manager.saveToken(license("alice", "C-1", 0, "1234"));
		manager.saveToken(license("bob", "C-2", 0, "9999"));
		assertEquals("C-2", manager.getClientId("bob"));
	}

	@Test
	public void generateOTPAdvancesTheStoredCounter() throws Exception {
		manager.saveToken(license("alice", "C-1", 0, "1234"));
		assertEquals(OTPS[0], manager.generateOTP("alice", "1234"));
		// Each successful generation stores the next counter, here taking the token from counter 0
		// to counter 1.
		assertEquals(OTPS[1], manager.generateOTP("alice", "1234"));
	}

	@Test
	public void changePINReencryptsTheToken() throws Exception {
		manager.saveToken(license("alice", "C-1", 0, "1234"));
		assertTrue(manager.changePIN("alice", "1234", "5678"));
		// The old PIN no longer recovers the token and gets a random value. That failed call
		// leaves the counter at 0, so the new PIN still yields OTPS[0].
		assertNotEquals(OTPS[0], manager.generateOTP("alice", "1234"));
		assertEquals(OTPS[0], manager.generateOTP("alice", "5678"));
	}

	@Test
	public void updateLicenseReplacesTheStoredToken() throws Exception {
		manager.saveToken(license("alice", "C-1", 0, "1234"));
		// Counter 2 in the replacement license makes the next OTP the third vector.
		assertTrue(manager.updateLicense(license("alice", "C-1", 2, "1234")));
		assertEquals(OTPS[2], manager.generateOTP("alice", "1234"));
	}

	@Test
	public void wrongPINGivesARandomOTPAndLeavesTheTokenAsItWas() throws Exception {
		manager.saveToken(license("alice", "C-1", 0, "1234"));
		String otp = manager.generateOTP("alice", "0000");
		// Random fallback values are nine digits and never start with zero.
		assertTrue(otp, otp.matches("[1-9]\\d{8}"));
		assertNotEquals(OTPS[0], otp);
		expectFailure("Invalid MPIN!", () -> manager.changePIN("alice", "0000", "5678"));
		// Neither the wrong-PIN generation nor the refused PIN change moved the counter, since
		// counter 0's value still comes out.
		assertEquals(OTPS[0], manager.generateOTP("alice", "1234"));
	}

	@Test
	public void unknownUserGetsARandomOTPAndErrors() throws Exception {
		manager.saveToken(license("alice", "C-1", 0, "1234"));
		String otp = manager.generateOTP("bob", "1234");
		assertTrue(otp, otp.matches("[1-9]\\d{8}"));
		expectFailure("User not registered on this device.", () -> manager.getClientId("bob"));
		expectFailure("OTP could not be generated!", () -> manager.changePIN("bob", "1234", "5678"));
		expectFailure("Could not update license data for the user. Please try again later.",
				() -> manager.updateLicense(license("bob", "C-2", 0, "1234")));
		// None of bob's refused calls added a user, so only alice is counted.
		assertEquals(1, manager.getUserCount());
	}
}
