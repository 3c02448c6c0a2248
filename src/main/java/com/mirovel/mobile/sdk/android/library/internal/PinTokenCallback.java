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
    private static String decodeString(final short lengthSeed, final int valueSeed, final int offsetSeed) {
        // The output has 28 - 4*lengthSeed bytes. The first is 70 - 4*valueSeed, and each next byte
        // adds the table entry, reading from index 4 - 2*offsetSeed onward.
        int index = 4 - offsetSeed * 2;
        byte[] bytes = ENCODED_BYTES;
        int value = 70 - valueSeed * 4;
        int length = 28 - lengthSeed * 4;
        byte[] decoded = new byte[length];
        int lastIndex = length - 1;
        int position = 0;
        if (bytes == null) {
            value = index + lastIndex;
            index++;
        }
        while (true) {
            decoded[position] = (byte) value;
            if (position == lastIndex) {
                return new String(decoded, 0);
            }
            byte key = bytes[index];
            position++;
            value += key;
            index++;
        }
    }
}
