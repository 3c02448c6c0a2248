package com.mirovel.mobile.sdk.android.library.internal;

import com.google.gson.Gson;

import java.security.GeneralSecurityException;

/**
 * The client secret a registration marks client_secret_encryption: ClientCredentialsStore keeps it
 * encrypted with the preferences' cipher, in the form EncryptedSharedPreferences stores values.
 */
public final class ClientSecretCipher {

    private static final Gson gson = new Gson();

    private ClientSecretCipher() {
    }

    /** The stored form back to the secret; null when it does not decrypt. */
    public static String decrypt(final String stored) {
        return EncryptedPreferencesFactory.getEncryptor().decryptString(gson.fromJson(stored, EncryptedData.class), null);
    }

    /** The secret to its stored form. */
    public static String encrypt(final String secret) throws GeneralSecurityException {
        return gson.toJson(EncryptedPreferencesFactory.getEncryptor().encrypt(secret));
    }
}
