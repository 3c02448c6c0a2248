package com.infosys.dynaCred.android.util;

import java.nio.charset.StandardCharsets;

import org.spongycastle.crypto.digests.SHA1Digest;
import org.spongycastle.crypto.macs.HMac;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.util.encoders.Hex;

/**
 * Event-based one-time password (HOTP, RFC 4226) over a token's secret and counter.
 * The decrypted token is the text "secret:counter" (secret in hex, counter in decimal).
 * Each OTP uses the current counter; getUpdatedLicenseInfo gives the token with the counter
 * advanced by one, which the caller stores again. The OTP has nine digits, as has the
 * random value the OTP manager gives in its place on a failure.
 */
public class OTPGenerator {

	private static final int DIGITS = 9;
	private static final int MODULUS = 1000000000;

	private String secret;
	private long counter;

	public String generateOTP(byte[] token) {
		String[] parts = new String(token, StandardCharsets.UTF_8).trim().split(":");
		if (parts.length != 2) {
			throw new IllegalArgumentException("Invalid token");
		}
		secret = parts[0];
		counter = Long.parseLong(parts[1]);

		HMac hmac = new HMac(new SHA1Digest());
		hmac.init(new KeyParameter(Hex.decode(secret)));
		byte[] movingFactor = new byte[8];
		for (int i = 7, value = 0; i >= 0; i--, value++) {
			movingFactor[i] = (byte) (counter >>> (8 * value));
		}
		hmac.update(movingFactor, 0, movingFactor.length);
		byte[] hash = new byte[hmac.getMacSize()];
		hmac.doFinal(hash, 0);

		int offset = hash[hash.length - 1] & 0x0f;
		int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
				| ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
		String otp = Integer.toString(binary % MODULUS);
		while (otp.length() < DIGITS) {
			otp = "0" + otp;
		}
		return otp;
	}

	public String getUpdatedLicenseInfo() {
		return secret + ":" + (counter + 1);
	}
}
