/*
 * Seals and opens a byte array with a key derived from the PIN given at construction. encrypt
 * draws a fresh salt and nonce on each call and writes them in front of the AES-GCM output, so
 * decrypt can read them back and derive the same key. As a result, the same PIN and data give a
 * different output each time. createCipher does the key derivation and cipher setup for both
 * directions.
 */
package com.infosys.dynaCred.util;

import java.security.SecureRandom;

import org.spongycastle.crypto.CryptoException;
import org.spongycastle.crypto.PBEParametersGenerator;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.engines.AESEngine;
import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.spongycastle.crypto.modes.GCMBlockCipher;
import org.spongycastle.crypto.params.AEADParameters;
import org.spongycastle.crypto.params.KeyParameter;

/**
 * Password-based encryption of a token with the user's PIN: the key is derived with PBKDF2
 * (HMAC-SHA256) over a random salt, the data is sealed with AES-GCM. The output is
 * salt | nonce | cipher text and tag. A wrong PIN fails the tag check in decrypt, which throws
 * CryptoException (InvalidCipherTextException).
 */
public class Encryptor {

	/**
	 * The layout sizes are a 16-byte salt, a 12-byte nonce and a 16-byte tag (TAG_BITS / 8);
	 * decrypt relies on them matching the values used at encryption.
	 */
	private static final int SALT_LENGTH = 16;
	private static final int NONCE_LENGTH = 12;
	/**
	 * Each createCipher call runs 10000 PBKDF2 rounds, so every encrypt and decrypt pays this
	 * cost.
	 */
	private static final int ITERATIONS = 10000;
	private static final int KEY_BITS = 256;
	private static final int TAG_BITS = 128;

	private final char[] pin;

	public Encryptor(String pin) {
		this.pin = pin.toCharArray();
	}

	public byte[] encrypt(byte[] data) throws CryptoException {
		SecureRandom random = new SecureRandom();
		byte[] salt = new byte[SALT_LENGTH];
		byte[] nonce = new byte[NONCE_LENGTH];
		random.nextBytes(salt);
		random.nextBytes(nonce);
		GCMBlockCipher cipher = createCipher(true, salt, nonce);
		// For encryption, getOutputSize is the data length plus the 16-byte tag; for example, 20
		// bytes of data give 16 + 12 + 36 = 64 bytes.
		byte[] out = new byte[SALT_LENGTH + NONCE_LENGTH + cipher.getOutputSize(data.length)];
		System.arraycopy(salt, 0, out, 0, SALT_LENGTH);
		System.arraycopy(nonce, 0, out, SALT_LENGTH, NONCE_LENGTH);
		int offset = SALT_LENGTH + NONCE_LENGTH;
		int length = cipher.processBytes(data, 0, data.length, out, offset);
		// doFinal appends the tag after the cipher text that processBytes wrote.
		cipher.doFinal(out, offset + length);
		return out;
	}

	public byte[] decrypt(byte[] data) throws CryptoException {
		// The minimum of 16 + 12 + 16 = 44 bytes is the size of an encrypted empty input.
		if (data == null || data.length < SALT_LENGTH + NONCE_LENGTH + TAG_BITS / 8) {
			throw new CryptoException("Encrypted data too short");
		}
		byte[] salt = new byte[SALT_LENGTH];
		byte[] nonce = new byte[NONCE_LENGTH];
		System.arraycopy(data, 0, salt, 0, SALT_LENGTH);
		System.arraycopy(data, SALT_LENGTH, nonce, 0, NONCE_LENGTH);
		GCMBlockCipher cipher = createCipher(false, salt, nonce);
		int offset = SALT_LENGTH + NONCE_LENGTH;
		// For decryption, getOutputSize leaves out the tag, so out holds just the plain text; for
		// example, 64 bytes in give 64 - 28 - 16 = 20.
		byte[] out = new byte[cipher.getOutputSize(data.length - offset)];
		int length = cipher.processBytes(data, offset, data.length - offset, out, 0);
		// If the tag check here fails, the partly filled out array is dropped along with the
		// exception and nothing is returned.
		cipher.doFinal(out, length);
		return out;
	}

	private GCMBlockCipher createCipher(boolean forEncryption, byte[] salt, byte[] nonce) {
		PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA256Digest());
		// The PIN is turned into UTF-8 bytes for PBKDF2 with HMAC-SHA256, which yields a 256-bit
		// AES key.
		generator.init(PBEParametersGenerator.PKCS5PasswordToUTF8Bytes(pin), salt, ITERATIONS);
		KeyParameter key = (KeyParameter) generator.generateDerivedParameters(KEY_BITS);
		GCMBlockCipher cipher = new GCMBlockCipher(new AESEngine());
		cipher.init(forEncryption, new AEADParameters(key, TAG_BITS, nonce));
		return cipher;
	}
}
