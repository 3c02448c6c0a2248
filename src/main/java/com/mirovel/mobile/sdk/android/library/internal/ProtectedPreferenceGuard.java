/*
 * Records one boolean flag in a dedicated preferences file. The file name and the flag key both
 * come from decodeString, with seeds taken from encodedBytes[15] and from one less than that
 * value. hasFlag reads the flag, and setFlag writes true; nothing in this class clears it.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;

public final class ProtectedPreferenceGuard {

    private final PreferencesStorage preferences;

    public ProtectedPreferenceGuard(Context context) {
        // The file name uses a seed one below the key's seed, so the two decoded strings differ in
        // length by 10 and start at different table offsets.
        byte b = (byte) (encodedBytes[15] - 1);
        this.preferences = new PreferencesStorage(context, decodeString(b, (short) b, (byte) b).intern(), false);
    }

    public boolean hasFlag() {
        byte b = (byte) encodedBytes[15];
        return this.preferences.getBoolean(decodeString(b, (short) b, (byte) b).intern());
    }

    public void setFlag() {
        byte b = (byte) encodedBytes[15];
        this.preferences.putBoolean(decodeString(b, (short) b, (byte) b).intern(), true);
    }

    private static final byte[] encodedBytes = { 118, -19, -5, 124, -4, -12, -1, -1, 2, -8, -37, -7, 7, -11, 38, 1, -6, -6, -3, -2,
            -11, 6, 3, 7, -23, 14, 2, -5, -14, -12, -1, 17, -4, -15, -6, 6, 3, -14, -9, -5, 16, -14,
            3, -4, -18, 3, 6, -16, -2, 7, -10, -4 };

    /**
     * Builds 10*lengthSeed + 20 bytes. The first is 111 - 6*valueSeed, and each next one adds
     * encodedBytes[19*offsetSeed + 4 + n] + 3. Callers pass the same value for all three arguments.
     */
    private static String decodeString(byte valueSeed, short lengthSeed, int offsetSeed) {
        byte[] encodedBytes = ProtectedPreferenceGuard.encodedBytes;
        // A seed of -2 or below gives a length of zero or less, which fails at allocation or at
        // the first write.
        int length = (lengthSeed * 10) + 20;
        int value = 111 - (valueSeed * 6);
        byte[] decoded = new byte[length];
        int position = 0;
        int index = (offsetSeed * 19) + 4;
        while (true) {
            int nextPosition = position + 1;
            decoded[position] = (byte) value;
            if (nextPosition == length) {
                String text = new String(decoded, 0);
                return text;
            } else {
                // value keeps a running int, and only its low 8 bits are stored in each slot.
                value = ((value + encodedBytes[index]) + 3);
                index++;
                position = nextPosition;
            }
        }
    }
}
