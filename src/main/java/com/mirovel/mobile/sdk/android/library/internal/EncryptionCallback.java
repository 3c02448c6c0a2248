/*
 * Reports how encryption ended: ciphertext bytes on success, or an error with no detail.
 */
package com.mirovel.mobile.sdk.android.library.internal;

public interface EncryptionCallback {
    void encryptionSuccess(byte[] value);

    void encryptionError();
}
