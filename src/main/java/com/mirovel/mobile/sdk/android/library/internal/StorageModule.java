/*
 * Provides storage objects: two PreferencesStorage instances that differ only in a name decoded
 * from encodedNames, and a ProtectedPreferenceGuard. Every provider method builds a new object on
 * each call and keeps no state.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;

public final class StorageModule {
    private static final byte[] encodedNames = {
        92, -5, -75, -12, 0, 8, -3, -3, -6, 4, 24, -35, 2, 8, -4, -4, 6, -15, 0, 8, -3, -3, -6, 4, 37, -42, 2, 3, -10, -7, 48, -48, 12, 0, -2, -10, -7, 10, 7, -12, -8
    };

    @StorageName("mirovelClientCredentials")
    @Internal
    static PreferencesStorage provideCredentialsStorage(Context context) {
        // Uses the same start value as provideProfilesStorage but a different offset and length
        // factor. A value written under one name is read back only through the same method.
        return new PreferencesStorage(context, decodeName(encodedNames[4], (byte) (encodedNames[4] | 13), encodedNames[4]).intern());
    }

    @StorageName("mirovelProfiles")
    @Internal
    static PreferencesStorage provideProfilesStorage(Context context) {
        return new PreferencesStorage(context, decodeName(encodedNames[4], (byte) ((encodedNames[4] - 1)), (byte) -(encodedNames[4] - 1)).intern());
    }

    @Internal
    static ProtectedPreferenceGuard provideFileStorage(Context context) {
        return new ProtectedPreferenceGuard(context);
    }

    // Rebuilds an obfuscated storage name from the differences stored in encodedNames
    private static String decodeName(byte start, short offset, byte lengthFactor) {
        // The length is 24 - lengthFactor * 9, so lengthFactor must be 2 or less to avoid a
        // NegativeArraySizeException. For example, lengthFactor 1 gives 15 bytes.
        int size = 24 - lengthFactor * 9;
        // Each later byte subtracts table[index] + 1 from the previous one. index is advanced
        // before it is read, so the second byte uses entry offset + 5.
        int currentValue = start * 3 + 111;
        int position = -1;
        byte[] table = encodedNames;
        int index = offset + 4;
        byte[] decoded = new byte[size];
        int last = size - 1;
        while (true) {
            position++;
            decoded[position] = (byte) currentValue;
            index++;
            if (position == last) {
                return new String(decoded, 0);
            }
            currentValue = currentValue - table[index] - 1;
        }
    }
}
