package com.mirovel.mobile.sdk.android.library.internal;

import android.util.Base64;

/**
 * An encrypted payload and its IV. On the wire the ciphertext is the body and the IV travels
 * Base64-encoded in a header.
 */
public final class EncryptedPayload {

    private final byte[] encryptedData;
    private final byte[] iv;

    private EncryptedPayload(final byte[] encryptedData, final byte[] iv) {
        this.encryptedData = encryptedData;
        this.iv = iv;
    }

    public static EncryptedPayload create(final byte[] encryptedData, final byte[] iv) {
        return new EncryptedPayload(encryptedData, iv);
    }

    /**
     * Builds it from a received body and the header value that carries the IV.
     */
    public static EncryptedPayload create(final byte[] encryptedData, final String headerValue) {
        return new EncryptedPayload(encryptedData, Base64.decode(headerValue, Base64.NO_WRAP));
    }

    public final byte[] getEncryptedData() {
        return encryptedData;
    }

    public final byte[] getIv() {
        return iv;
    }

    /**
     * The body to send: the ciphertext.
     */
    public final byte[] getContent() {
        return encryptedData;
    }

    /**
     * The header value to send: the IV, Base64-encoded without line breaks.
     */
    public final String getHeaderValue() {
        return Base64.encodeToString(iv, Base64.NO_WRAP);
    }
}
