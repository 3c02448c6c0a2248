/*
 * Reads one JSON string out of an Android Bundle and keeps three string values from it. The
 * constructor does all the work. It looks up the Bundle entry under a key built by decodeString,
 * parses that entry with JSONObject, and copies three values, each also named by a decodeString
 * call, into the fields. A JSONException is printed and swallowed, so a bad or incomplete entry
 * still gives an object whose getters can return null.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public final class BundleJsonParser {

    /**
     * Non-final seed, read only as decodeSeed & 23 when one key name is built; changing it changes
     * the name decodeString returns.
     */
    private static int decodeSeed = 249;
    /**
     * Step table for decodeString, filled once in the static block and only read after that.
     */
    private static final byte[] encodedStrings;

    static {
        final byte[] array = new byte[47];
        array[0] = 63;
        array[1] = -46;
        array[2] = 6;
        array[3] = -59;
        array[4] = 9;
        array[5] = 9;
        array[6] = -20;
        array[7] = 3;
        array[8] = 18;
        array[9] = -12;
        array[10] = -4;
        array[11] = 19;
        array[12] = -1;
        array[13] = -16;
        array[14] = 12;
        array[15] = -5;
        array[16] = 2;
        array[17] = 16;
        array[18] = -9;
        array[19] = 6;
        array[20] = -11;
        array[21] = 2;
        array[22] = -5;
        array[23] = 16;
        array[24] = -8;
        array[25] = -5;
        array[26] = 9;
        array[27] = 9;
        array[28] = -16;
        array[29] = -1;
        array[30] = 4;
        array[31] = 10;
        array[32] = -2;
        array[33] = -2;
        array[34] = 8;
        array[35] = 7;
        array[36] = -9;
        array[37] = 6;
        array[38] = 9;
        array[39] = 9;
        array[40] = -13;
        array[41] = 9;
        array[42] = -13;
        array[43] = 1;
        array[44] = 19;
        array[45] = -5;
        array[46] = 3;
        encodedStrings = array;
    }

    private String accessToken;
    private String refreshToken;
    private String scope;

    public BundleJsonParser(Bundle bundle) {
        try {
            JSONObject jobject = new JSONObject(bundle.getString(decodeString((byte) (encodedStrings[43] - 1), (byte) encodedStrings[4], (byte) encodedStrings[43]).intern()));

            // The keys are read in order and getString throws on a missing key. A failure here
            // leaves this field and the later ones null, while a failure at a later key keeps the
            // values already read.
            accessToken = jobject.getString(decodeString((byte) encodedStrings[31], (byte) (decodeSeed & 23), (byte) (encodedStrings[43] - 1)).intern());
            refreshToken = jobject.getString(decodeString((byte) encodedStrings[7], (byte) (encodedStrings[7] - 3), (byte) (encodedStrings[7] - 3)).intern());
            scope = jobject.getString(decodeString((byte) encodedStrings[2], (byte) encodedStrings[2], (byte) (encodedStrings[43] - 1)).intern());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getScope() {
        return scope;
    }

    // Decodes an obfuscated string from the encoded table.
    private static String decodeString(int length, int offset, byte start) {
        // The output has length + 7 chars. The first is 111 - start*12, and each next one is the
        // previous minus source[index] plus 1, with index starting at 38 - offset*2 and rising by
        // one per char. For example, length 2 gives 9 chars and reads 8 table entries. A walk that
        // runs past the table end throws ArrayIndexOutOfBoundsException.
        int index = 38 - offset * 2;
        final int size = length + 7;
        int current = 111 - start * 12;
        final byte[] source = encodedStrings;
        final byte[] result = new byte[size];
        final int last = size - 1;
        int position = 0;
        while (true) {
            result[position] = (byte) current;
            if (position == last) {
                // String(byte[], int) puts hibyte 0 above each byte, so every byte b becomes the
                // char (b & 0xff).
                return new String(result, 0);
            }
            final byte delta = source[index];
            position++;
            current = current - delta + 1;
            index++;
        }
    }
}
