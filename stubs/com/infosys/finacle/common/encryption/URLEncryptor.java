/*
 * Stand-in for URLEncryptor of the bank's encryption library (not served by any registry).
 * It does not encrypt: cdata is the text in Base64, hdata the hex SHA-256 of the text, given as
 * "cdata:hdata" as the callers split it. The voice server stand-in (stubs/voiceserver) reads it back.
 */
package com.infosys.finacle.common.encryption;

import android.util.Base64;

import java.security.MessageDigest;

public class URLEncryptor {

	public String encryptURL(String text) throws Exception {
		byte[] bytes = text.getBytes("UTF-8");
		StringBuilder hash = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
			hash.append(String.format("%02x", b));
		}
		return Base64.encodeToString(bytes, Base64.NO_WRAP) + ":" + hash;
	}
}
