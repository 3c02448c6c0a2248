/*
 * Attempt policy that Gson fills from JSON through the @SerializedName fields and that is then
 * asked which check it calls for. requiresPin and requiresFingerprint each upper-case the method
 * value and compare it with a string from decodeString. The two calls pass different length
 * arguments and so get strings of different lengths. A method that matches neither string answers
 * false to both.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.google.gson.annotations.SerializedName;

public final class ModelAttemptPolicy {

    /**
     * Step table for decodeString, filled once in the static block and only read after that.
     */
    private static final byte[] encodedStrings;

    static {
        final byte[] array = new byte[36];
        array[0] = 115;
        array[1] = -58;
        array[2] = 81;
        array[3] = -40;
        array[4] = -6;
        array[5] = 1;
        array[6] = 10;
        array[7] = -24;
        array[8] = 7;
        array[9] = 13;
        array[10] = -12;
        array[11] = 11;
        array[12] = -24;
        array[13] = 24;
        array[14] = -4;
        array[15] = -6;
        array[16] = 6;
        array[17] = 1;
        array[18] = -14;
        array[19] = 1;
        array[20] = -3;
        array[21] = 8;
        array[22] = -6;
        array[23] = -7;
        array[24] = -6;
        array[25] = 1;
        array[26] = 10;
        array[27] = -24;
        array[28] = 7;
        array[29] = 13;
        array[30] = -12;
        array[31] = 11;
        array[32] = -24;
        array[33] = 14;
        array[34] = 6;
        array[35] = -6;
        encodedStrings = array;
    }

    /**
     * Null when the key is absent from the JSON. Both require methods test for null or empty
     * before using it.
     */
    @SerializedName("method")
    private String method;

    @SerializedName("max_allowed_attempts")
    private int maxAllowedAttempts;

    @SerializedName("time_to_live")
    private int timeToLive;

    @SerializedName("name")
    private String name;

    public final String getName() {
        return name;
    }

    /**
     * With no method, the policy asks for a PIN only when max_allowed_attempts is above 0, so a
     * missing key means no PIN. With a method, only the method name counts, compared after
     * toUpperCase, and the attempt count is ignored.
     */
    public final boolean requiresPin() {
        if (method == null || method.isEmpty()) {
            return maxAllowedAttempts > 0;
        }
        // toUpperCase() without a Locale follows the device default locale, so the case folding
        // depends on that locale's rules.
        return method.toUpperCase().equals(decodeString((byte) (encodedStrings[5] - 1), (byte) (encodedStrings[5] - 1), (byte) encodedStrings[5]).intern());
    }

    /**
     * A null or empty method never asks for a fingerprint.
     */
    public final boolean requiresFingerprint() {
        if (method == null || method.isEmpty()) {
            return false;
        }
        return method.toUpperCase().equals(decodeString((byte) (encodedStrings[5] - 1), (byte) encodedStrings[5], (byte) (encodedStrings[5] - 1)).intern());
    }

    // Decodes an obfuscated string from the encoded table.
    private static String decodeString(byte start, short offset, short length) {
        // Output size is 21 - (length << 3). Length 1 gives 13 chars, length 2 gives 5, and 3 or
        // more gives a negative size and a NegativeArraySizeException. The first char is 80 -
        // start*4, and each next one is the previous minus source[index] minus 1. index starts at
        // 24 - offset*20, so offset 0 starts at entry 24 and offset 1 at entry 4.
        int index = 24 - offset * 20;
        int current = 80 - start * 4;
        final byte[] source = encodedStrings;
        final int size = 21 - (length << 3);
        final byte[] result = new byte[size];
        final int last = size - 1;
        int position = 0;
        while (true) {
            result[position] = (byte) current;
            if (position == last) {
                return new String(result, 0);
            }
            position++;
            final byte delta = source[index];
            index++;
            current = current - delta - 1;
        }
    }
}
