/*
 * Stores one PIN per type string in private shared preferences, sealed with AES-GCM under the
 * SHA-256 digest of the caller's key bytes, and reads it back. Each stored value is Base64 of a
 * 12-byte random IV followed by the ciphertext and its 128-bit tag. encrypt and decrypt need the
 * same key bytes for a type, and GestureSDK.context must be set before either runs.
 */
package ixnodex.edge.ev.com.gesturesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the user's PIN encrypted per type: AES-GCM under the SHA-256 of the caller's key, stored
 * in the IXNODEX_AUTH preferences file.
 */
public class AuthManager {

	private static final String PREF_NAME = "IXNODEX_AUTH";
	/**
	 * GCM's 96-bit nonce size; decrypt reads the same 12 leading bytes back as the IV.
	 */
	private static final int IV_LENGTH = 12;

	public static void encrypt(String pin, String type, byte[] key) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		// A fresh random IV on each call, so saving the same PIN twice stores different text.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new GCMParameterSpec(128, iv));
		byte[] sealed = cipher.doFinal(pin.getBytes(StandardCharsets.UTF_8));
		byte[] stored = new byte[IV_LENGTH + sealed.length];
		System.arraycopy(iv, 0, stored, 0, IV_LENGTH);
		System.arraycopy(sealed, 0, stored, IV_LENGTH, sealed.length);
		// apply writes in the background and replaces any earlier value for the type.
		preferences().edit().putString(type, Base64.encodeToString(stored, Base64.NO_WRAP)).apply();
	}

	/**
	 * @return the PIN stored for the type, or null when none is stored
	 */
	public static String decrypt(String type, byte[] key) throws Exception {
		String value = preferences().getString(type, null);
		if(value == null) {
			return null;
		}
		byte[] stored = Base64.decode(value, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// A wrong key or altered stored bytes make doFinal throw instead of returning a PIN.
		cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new GCMParameterSpec(128, stored, 0, IV_LENGTH));
		return new String(cipher.doFinal(stored, IV_LENGTH, stored.length - IV_LENGTH), StandardCharsets.UTF_8);
	}

	private static SecretKeySpec secretKey(byte[] key) throws Exception {
		// Hashing turns a key of any length into 32 bytes, so even a 5-byte key gives a valid AES
		// key.
		return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key), "AES");
	}

	private static SharedPreferences preferences() {
		return GestureSDK.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
