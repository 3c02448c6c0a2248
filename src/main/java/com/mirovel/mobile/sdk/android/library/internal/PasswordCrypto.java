package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;

import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;

public final class PasswordCrypto {

    private final Context context;
    private final StreamHasher crypto;

    public PasswordCrypto(final Context context) {
        this.context = context;
        this.crypto = new StreamHasher();
    }

    public final void encrypt(final String plainText, final char[] password, final EncryptionCallback callback) {
        try {
            callback.encryptionSuccess(
                    StreamHasher.encrypt(
                            StreamHasher.deriveKey(password, context), StreamHasher.fromHex(plainText)
                    )
            );
        } catch (final GeneralSecurityException e) {
            callback.encryptionError();
        }
    }

    public final void decrypt(final SecretKey input, final char[] password, final DecryptionCallback callback) {
        try {
            callback.decryptionSuccess(
                    StreamHasher.toHex(StreamHasher.decrypt(StreamHasher.deriveKey(password, context), input.getEncoded()))
            );
        } catch (final GeneralSecurityException e) {
            callback.decryptionError(e);
        }
    }

}
