/*
 * Turns a password and salt into a SecretKeySpec through the standard JCA secret key factory. The
 * iteration count and key length go to PBEKeySpec.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import java.security.GeneralSecurityException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Derives a key of the given algorithm from a PIN or passphrase with PBKDF2 (HMAC-SHA256).
 */
public final class Pbkdf2KeyDerivation {

    private Pbkdf2KeyDerivation() {
    }

    public static SecretKeySpec deriveKey(final char[] password, final byte[] salt, final int iterations,
                                       final String keyAlgorithm, final int keyLength) throws GeneralSecurityException {
        final PBEKeySpec spec = new PBEKeySpec(password, salt, iterations, keyLength);
        try {
            // keyLength is in bits, so 256 yields a 32-byte key. The call throws
            // NoSuchAlgorithmException where the platform lacks this algorithm.
            return new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded(), keyAlgorithm);
        } finally {
            // Runs on both success and failure and clears the spec's internal copy of the
            // password. The caller's char array is left as it is.
            spec.clearPassword();
        }
    }
}
