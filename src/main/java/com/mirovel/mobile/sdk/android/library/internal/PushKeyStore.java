package com.mirovel.mobile.sdk.android.library.internal;

import android.util.Base64;

/**
 * Stores the profile's PGP key pair and the server's public key in PreferencesStorage under two
 * computed keys. A read and its matching write must use the same argument triple.
 */
public final class PushKeyStore {

    private static final byte[] encodedKey = {
        79, -76, -5, 8, -12, 0, 1, -12, -9, 18, -15, 3, -23, 23, -20, 12, -11, -12, 11, -16, -7, 14, -16, 16, -20, -8, 16, -13, 0, 3, 1, -15, 3, -23
    };

    private final PreferencesStorage secureStorage;

    public PushKeyStore(final PreferencesStorage secureStorage) {
        this.secureStorage = secureStorage;
    }

    // Rebuilds an obfuscated storage key from the differences stored in encodedKey
    private static String decodeKey(int start, byte indexOffset, short length) {
        // Output length is length * 2 + 15. Because index is incremented first, the first table
        // entry read is indexOffset + 5. Each next byte is current - table[index] - 3.
        int currentValue = 115 - (start << 4);
        int position = -1;
        byte[] table = encodedKey;
        int size = length * 2 + 15;
        int index = indexOffset + 4;
        byte[] decoded = new byte[size];
        int last = size - 1;
        while (true) {
            position++;
            decoded[position] = (byte) currentValue;
            index++;
            if (position == last) {
                // Not interned here, so callers intern the result.
                return new String(decoded, 0);
            }
            currentValue = currentValue - table[index] - 3;
        }
    }

    public final PgpKeyPair getKeyPair() {
        // Same key arguments as saveKeyPair, so this reads what saveKeyPair wrote.
        return secureStorage.getObject(decodeKey((byte) encodedKey[6], (byte) -encodedKey[6], (byte) encodedKey[5]).intern(), PgpKeyPair.class);
    }

    public final byte[] getServerPublicKey() {
        final String decodedKey = decodeKey(encodedKey[5], (byte) -encodedKey[27], encodedKey[6]).intern();
        // saveServerPublicKey writes the key with putJson, so it is read back as JSON.
        final String storedKey = secureStorage.getObject(decodedKey, String.class);
        // The flags must match the alphabet the stored value was encoded with.
        return Base64.decode(storedKey, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public final void saveServerPublicKey(final ClientConfig clientConfig) {
        // Same key arguments as getServerPublicKey, so that method reads back this value.
        secureStorage.putJson(decodeKey(encodedKey[5], (byte) -encodedKey[27], encodedKey[6]).intern(), clientConfig.getPublicKey());
    }

    public final void saveKeyPair(final PgpKeyPair keyPair) {
        secureStorage.putJson(decodeKey((byte) encodedKey[6], (byte) -encodedKey[6], (byte) encodedKey[5]).intern(), keyPair);
    }
}
