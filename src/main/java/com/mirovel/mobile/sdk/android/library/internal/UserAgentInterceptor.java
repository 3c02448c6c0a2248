/*
 * Retrofit request interceptor that adds one fixed header to every request. The constructor builds
 * the value once from the configured app version, the OS release, the device model and
 * manufacturer, a system property and separator strings from decodeString. intercept() adds it
 * under a header name that decodeString also produces. Because the value is built once, later
 * changes to the config model do not reach requests sent through this instance.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.os.Build;

import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;

import retrofit.RequestInterceptor;

public class UserAgentInterceptor implements RequestInterceptor {

    /**
     * Non-final seed, used only in the arithmetic that picks decodeString arguments.
     */
    private static int decodeSeed = 4;
    private static final byte[] encodedStrings;

    static {
        final byte[] array = new byte[44];
        array[0] = 38;
        array[1] = -52;
        array[2] = -58;
        array[3] = -8;
        array[4] = -16;
        array[5] = 24;
        array[6] = 1;
        array[7] = 25;
        array[8] = 8;
        array[9] = 5;
        array[10] = 6;
        array[11] = 15;
        array[12] = -58;
        array[13] = 62;
        array[14] = 28;
        array[15] = -4;
        array[16] = 16;
        array[17] = 41;
        array[18] = -3;
        array[19] = 24;
        array[20] = -58;
        array[21] = 31;
        array[22] = 49;
        array[23] = 9;
        array[24] = 20;
        array[25] = 17;
        array[26] = 4;
        array[27] = 13;
        array[28] = 14;
        array[29] = 6;
        array[30] = 13;
        array[31] = 13;
        array[32] = 42;
        array[33] = 2;
        array[34] = 13;
        array[35] = 13;
        array[36] = 16;
        array[37] = 6;
        array[38] = -62;
        array[39] = 62;
        array[40] = -4;
        array[41] = 18;
        array[42] = -32;
        array[43] = 19;
        encodedStrings = array;
    }

    /**
     * Protected and final, so subclasses can read both values but not replace them.
     */
    protected final String appVersion;
    protected final String userAgent;

    public UserAgentInterceptor(MirovelClientConfigModel clientConfigModel) {
        appVersion = clientConfigModel.getAppVersion();

        String modelPattern = decodeString((byte) -encodedStrings[1], (byte) (decodeSeed - 4), (byte) (decodeSeed - 4)).intern();
        String modelReplacement = decodeString((byte) 67, (byte) encodedStrings[10], (byte) (decodeSeed - 4)).intern();
        // replaceAll treats the pattern as a regular expression, and a dollar sign or backslash in
        // the replacement has special meaning.
        String deviceModel = android.os.Build.MODEL.replaceAll(modelPattern, modelReplacement);
        // Uses the same pattern and replacement as for the model, decoded again with identical
        // arguments, so both values are rewritten the same way.
        String deviceManufacturer = android.os.Build.MANUFACTURER.replaceAll(decodeString((byte) -encodedStrings[1], (byte) (decodeSeed - 4), (byte) (decodeSeed - 4)).intern(), decodeString((byte) 67, (byte) encodedStrings[10], (byte) (decodeSeed - 4)).intern());

        StringBuilder sb = new StringBuilder(decodeString((byte) -encodedStrings[42], (byte) (decodeSeed - 4), (byte) ((decodeSeed - 4) | 0xc)).intern());
        sb.append(decodeString((byte) -encodedStrings[2], (byte) encodedStrings[10], (byte) encodedStrings[10]).intern());
        // One separator string, decoded from identical arguments each time, surrounds the app
        // version and the OS release and follows the model and the manufacturer. A null appVersion
        // is appended as the text null.
        sb.append(decodeString((byte) -encodedStrings[1], (byte) encodedStrings[14], (byte) encodedStrings[6]).intern()).append(appVersion).append(decodeString((byte) -encodedStrings[1], (byte) encodedStrings[14], (byte) encodedStrings[6]).intern());
        sb.append(decodeString((byte) encodedStrings[28], (byte) (encodedStrings[14] - 1), (byte) encodedStrings[10]).intern());
        sb.append(decodeString((byte) -encodedStrings[1], (byte) encodedStrings[14], (byte) encodedStrings[6]).intern()).append(android.os.Build.VERSION.RELEASE).append(decodeString((byte) -encodedStrings[1], (byte) encodedStrings[14], (byte) encodedStrings[6]).intern());
        sb.append(deviceModel).append(decodeString((byte) -encodedStrings[1], (byte) encodedStrings[14], (byte) encodedStrings[6]).intern()).append(deviceManufacturer).append(decodeString((byte) -encodedStrings[1], (byte) encodedStrings[14], (byte) encodedStrings[6]).intern());
        // StringBuilder appends the text null if the property is missing, so the header value is
        // still built.
        sb.append(System.getProperty(decodeString((byte) (decodeSeed - 4), (byte) (decodeSeed - 4 | 21), (byte) encodedStrings[10]).intern())).append(decodeString((byte) -encodedStrings[1], (byte) (decodeSeed - 4), (byte) (decodeSeed - 4)).intern()).append(decodeString((byte) (decodeSeed | 66), (byte) encodedStrings[10], (byte) (decodeSeed - 4)).intern());

        userAgent = sb.toString();
    }

    @Override
    public void intercept(RequestFacade requestFacade) {
        // addHeader adds rather than replaces, so a header of the same name set elsewhere is sent
        // alongside this one.
        requestFacade.addHeader(decodeString((byte) (encodedStrings[7] + 1), (byte) encodedStrings[11], (byte) encodedStrings[23]).intern(), userAgent);
    }

    // Decodes an obfuscated string from the encoded table.
    private static String decodeString(byte start, short offset, short length) {
        // The output has length + 1 chars. The first is 111 - start, and each next one is the
        // previous plus source[index] minus 11, with index starting at 32 - offset. The result is
        // interned here, so the intern() calls at the use sites return the same instance.
        final int size = length + 1;
        final byte[] source = encodedStrings;
        int index = 32 - offset;
        int current = 111 - start;
        final byte[] result = new byte[size];
        final int last = size - 1;
        int position = 0;
        while (true) {
            result[position] = (byte) current;
            if (position == last) {
                return new String(result, 0).intern();
            }
            position++;
            final byte delta = source[index];
            index++;
            current = current + delta - 11;
        }
    }
}
