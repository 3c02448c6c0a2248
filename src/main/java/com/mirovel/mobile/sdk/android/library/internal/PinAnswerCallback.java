package com.mirovel.mobile.sdk.android.library.internal;

import android.util.Log;

/**
 * Receives the outcome of an answer sent with a PIN-unlocked token.
 */
final class PinAnswerCallback implements RequestCallback {

    private static final byte[] ENCODED_BYTES = {44, -11, 48, -4, -45, -5, -4, 18, -13, 82, -83, 14, -9, 10, 68, -83, -2, 18, 0, -2, -14, 0, 13, -15, 9, 0, -13};
    private static int SEED = 208;
    final AuthenticationRequest authenticationRequest;
    final PushAuthenticator client;

    PinAnswerCallback(final PushAuthenticator client, final AuthenticationRequest authenticationRequest) {
        this.client = client;
        this.authenticationRequest = authenticationRequest;
    }

    /**
     * Success clears the PIN failure count held in pinAttempts.
     */
    @Override
    public final void requestSuccess() {
        client.pinAttempts.reset();
        Log.d(PushAuthenticator.TAG, decodeString((byte) ENCODED_BYTES[18], (byte) ENCODED_BYTES[18], (byte) ENCODED_BYTES[18]).intern());
    }

    /**
     * A rejection counts as a PIN failure, which either prompts again or, at the limit, wipes the
     * profile's tokens.
     */
    @Override
    public final void requestError() {
        client.handlePinFailure(authenticationRequest);
    }

    // Decodes an obfuscated string from ENCODED_BYTES
    private static String decodeString(final short offsetSeed, final byte valueSeed, final int lengthSeed) {
        // The output has 24 - 2*lengthSeed bytes. The first is 3*valueSeed + 65, and each next byte
        // subtracts the table entry, reading from index 4 - 2*offsetSeed onward.
        int value = valueSeed * 3 + 65;
        byte[] bytes = ENCODED_BYTES;
        int length = 24 - lengthSeed * 2;
        int index = 3 - offsetSeed * 2;
        byte[] decoded = new byte[length];
        int last = length - 1;
        int position = 0;
        if (bytes == null) {
            value = last - index;
        }
        while (true) {
            index++;
            decoded[position] = (byte) value;
            if (position == last) {
                return new String(decoded, 0);
            }
            byte key = bytes[index];
            position++;
            value -= key;
        }
    }
}
