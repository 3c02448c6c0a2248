/*
 * Encrypts and decrypts with a key that CryptoUtils derives from a password and the Context.
 * Results go through the same callback interfaces that the fingerprint path uses.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;

import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;

public final class PasswordCrypto {

    private final Context context;
    private final CryptoUtils crypto;

    public PasswordCrypto(final Context context) {
        this.context = context;
        this.crypto = new CryptoUtils();
    }

    /**
     * Hex input is turned into bytes before encryption, and any security failure becomes
     * encryptionError without its cause.
     */
    public final void encrypt(final String plainText, final char[] password, final EncryptionCallback callback) {
        try {
            callback.encryptionSuccess(
                    CryptoUtils.encrypt(
                            CryptoUtils.deriveKey(password, context), CryptoUtils.fromHex(plainText)
                    )
            );
        } catch (final GeneralSecurityException e) {
            callback.encryptionError();
        }
    }

    /**
     * The encoded bytes of the SecretKey are the ciphertext, decrypted with a key derived the same
     * way as in encrypt. Unlike encrypt, this method passes the exception on to the callback.
     */
    public final void decrypt(final SecretKey input, final char[] password, final DecryptionCallback callback) {
        try {
            callback.decryptionSuccess(
                    CryptoUtils.toHex(CryptoUtils.decrypt(CryptoUtils.deriveKey(password, context), input.getEncoded()))
            );
        } catch (final GeneralSecurityException e) {
            callback.decryptionError(e);
        }
    }

}
