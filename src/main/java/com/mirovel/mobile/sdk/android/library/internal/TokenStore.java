package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.model.entity.UserProfile;

import java.security.GeneralSecurityException;

/**
 * Keeps each profile's refresh token encrypted under the user's PIN. The encrypted bytes are held
 * in the refresh-token key store, one entry per profile, so a stored entry means the profile has a
 * PIN-protected token.
 */
public final class TokenStore {

    private final UserKeyStore keyStore;
    private final PasswordCrypto passwordCrypto;

    public TokenStore(final UserKeyStore keyStore, final PasswordCrypto passwordCrypto) {
        this.keyStore = keyStore;
        this.passwordCrypto = passwordCrypto;
    }

    public final boolean hasPinProtectedToken(final UserProfile profile) {
        return keyStore.hasKey(profile);
    }

    /**
     * Encrypts the token with the PIN and replaces the profile's stored entry. The callback hears
     * of success only after the entry is written.
     */
    public final void storeToken(final UserProfile profile, final String token, final char[] pin, final StorageCallback callback) {
        passwordCrypto.encrypt(token, pin, new EncryptionCallback() {
            @Override
            public void encryptionSuccess(final byte[] value) {
                keyStore.putKey(profile, value);
                callback.storageSuccess();
            }

            @Override
            public void encryptionError() {
                callback.storageError();
            }
        });
    }

    /**
     * Decrypts the profile's stored entry with the PIN. A wrong PIN reaches the callback as
     * readException.
     */
    public final void readToken(final UserProfile profile, final char[] pin, final ResponseCallback callback) {
        passwordCrypto.decrypt(keyStore.getKey(profile), pin, new DecryptionCallback() {
            @Override
            public void decryptionSuccess(final String token) {
                callback.readSuccess(token);
            }

            @Override
            public void decryptionError(final GeneralSecurityException e) {
                callback.readException(e);
            }
        });
    }

    public final void clearTokens(final UserProfile profile) {
        keyStore.deleteKey(profile);
    }
}
