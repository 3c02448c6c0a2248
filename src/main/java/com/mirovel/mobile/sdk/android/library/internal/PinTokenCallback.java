package com.mirovel.mobile.sdk.android.library.internal;

import android.util.Log;

/**
 * Receives the result of reading the refresh token with the entered PIN.
 */
final class PinTokenCallback implements ResponseCallback {
    private static final byte[] ENCODED_BYTES = {4, 11, -67, -122, 27, 8, 3, -7, -1, -68, 84, -5, -79, 71, -2, 15, -84, 82, -13, 1, 12, -13, 14, -11, -72, 84, -5, -4, -6, 9, -64};
    private static int SEED = 37;
    final AuthenticationRequest authenticationRequest;
    final PushAuthenticator client;

    PinTokenCallback(final PushAuthenticator client, final AuthenticationRequest authenticationRequest) {
        this.client = client;
        this.authenticationRequest = authenticationRequest;
    }

    /**
     * The token goes into the answer, and PinAnswerCallback then treats a server rejection as a PIN
     * failure.
     */
    @Override
    public final void readSuccess(final String encryptedRefreshToken) {
        client.sendAnswer(authenticationRequest.getTransactionId(), TokenRequest.forRefreshToken(authenticationRequest, encryptedRefreshToken), new PinAnswerCallback(client, authenticationRequest));
    }

    /**
     * A failed local read does not count as a PIN failure; the request is answered as
     * unauthenticated at once.
     */
    @Override
    public final void readException(final Exception e) {
        Log.d(PushAuthenticator.TAG, decodeString((byte) (ENCODED_BYTES[19] - 1), (byte) (ENCODED_BYTES[19] - 1), (byte) (ENCODED_BYTES[19] - 1)).intern());
        client.sendAnswer(authenticationRequest.getTransactionId(), TokenRequest.forUnauthenticated(authenticationRequest), new EmptyRequestCallback(client));
    }

    // Decodes an obfuscated string from ENCODED_BYTES
    private static String decodeString(final short b, final int i, final int j) {
        // The output has 28 - 4*b bytes. The first is 70 - 4*i, and each next byte adds the table
        // entry, reading from index 4 - 2*j onward.
        int index = 4 - j * 2;
        byte[] bytes = ENCODED_BYTES;
        int value = 70 - i * 4;
        int length = 28 - b * 4;
        byte[] array = new byte[length];
        int lastIndex = length - 1;
        int bIndex = 0;
        if (bytes == null) {
            value = index + lastIndex;
            index++;
        }
        while (true) {
            array[bIndex] = (byte) value;
            if (bIndex == lastIndex) {
                return new String(array, 0);
            }
            byte key = bytes[index];
            bIndex++;
            value += key;
            index++;
        }
    }
}
