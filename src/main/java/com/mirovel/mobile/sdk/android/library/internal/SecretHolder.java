/*
 * Keeps secret material for one session. The salt is fixed when the holder is built, the secret
 * sits in a char array that can be wiped in place, and the request id is replaced each time a new
 * one is generated.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import java.math.BigInteger;
import java.util.UUID;

/**
 * This class is responsible for managing the lifetime of the secret and its backing array.
 */
public final class SecretHolder {

    private final String sessionSalt;

    private char[] secret;

    private String requestId;

    public SecretHolder() {
        // Digest of 32 fresh random bytes, so each holder has its own salt for its whole lifetime.
        sessionSalt = CryptoUtils.digest(CryptoUtils.randomBytes(32));
    }

    public final void setSecret(final byte[] secretIn) {
        // The bytes are read as a signed big-endian number and kept as decimal text: {0x01, 0x00}
        // gives "256" and {(byte) 0xFF} gives "-1". An empty array makes BigInteger throw
        // NumberFormatException. A secret already held is replaced without being wiped.
        secret = (new BigInteger(secretIn)).toString().toCharArray();
    }

    public final char[] getSecret() {
        // Hands out the held array itself, so wiping later affects what callers already hold.
        return secret;
    }

    public final boolean isSecretEmpty() {
        return secret == null || secret.length == 0;
    }

    public final void wipeSecret() {
        // An empty array is left in place; only a non-empty one is passed to clearChars and then
        // dropped.
        if (secret != null && secret.length != 0) {
            CryptoUtils.clearChars(secret);
            secret = null;
        }
    }

    public final String generateRequestId() {
        // Each call replaces the id that getRequestId returns; before the first call that getter
        // returns null.
        requestId = UUID.randomUUID().toString();
        return requestId;
    }

    public final String getRequestId() {
        return requestId;
    }

    public final String getSessionSalt() {
        return sessionSalt;
    }
}
