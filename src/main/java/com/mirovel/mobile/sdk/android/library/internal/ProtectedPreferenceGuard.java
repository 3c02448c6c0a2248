package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;

/**
 * Holds a single boolean flag in its own preferences file. Nothing in this class clears it once
 * set.
 */
public final class ProtectedPreferenceGuard {

    private final PreferencesStorage preferences;

    public ProtectedPreferenceGuard(Context context) {
        // The file name is decoded with encodedBytes[15] - 1 and the flag key with
        // encodedBytes[15], so they come from different table offsets.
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
     * Builds 10s + 20 bytes. The first is 111 - 6b, and each next one adds encodedBytes[19i + 4 +
     * n] + 3. Callers pass the same value for all three arguments.
     */
    private static String decodeString(byte b, short s, int i) {
        byte[] encodedBytes = ProtectedPreferenceGuard.encodedBytes;
        int i2 = (s * 10) + 20;
        int i3 = 111 - (b * 6);
        byte[] bArr = new byte[i2];
        int i4 = 0;
        int i5 = (i * 19) + 4;
        while (true) {
            int i6 = i4 + 1;
            bArr[i4] = (byte) i3;
            if (i6 == i2) {
                String str = new String(bArr, 0);
                return str;
            } else {
                i3 = ((i3 + encodedBytes[i5]) + 3);
                i5++;
                i4 = i6;
            }
        }
    }
}
