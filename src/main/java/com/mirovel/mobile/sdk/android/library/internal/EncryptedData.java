package com.mirovel.mobile.sdk.android.library.internal;

/**
 * One encrypted preference value: the ciphertext with the IV, salt and iteration count it was
 * made with, so it can be decrypted again. Gson stores it as JSON.
 */
public final class EncryptedData {

    private final byte[] data;
    private final byte[] iv;
    private final byte[] salt;
    private final int iterationCount;

    public EncryptedData(final byte[] data, final byte[] iv, final byte[] salt, final int iterationCount) {
        this.data = data;
        this.iv = iv;
        this.salt = salt;
        this.iterationCount = iterationCount;
    }

    public final byte[] getData() {
        return data;
    }

    public final byte[] getIv() {
        return iv;
    }

    public final byte[] getSalt() {
        return salt;
    }

    public final int getIterationCount() {
        return iterationCount;
    }
}
