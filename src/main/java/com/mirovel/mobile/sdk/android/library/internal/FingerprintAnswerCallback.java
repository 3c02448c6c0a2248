package com.mirovel.mobile.sdk.android.library.internal;

import android.util.Log;

/**
 * Receives the outcome of an answer sent with a fingerprint-unlocked token.
 */
final class FingerprintAnswerCallback implements RequestCallback {
    private static final byte[] ENCODED_BYTES = {118, -64, 32, 32, -45, -5, -4, 18, -13, 82, -83, 14, -9, 10, 68, -83, -2, 18, 0, -2, -14, 0, 13, -15, 9, 0, -13};
    private static int SEED = 185;
    final AuthenticationRequest authenticationRequest;
    final PushAuthenticator client;

    FingerprintAnswerCallback(final PushAuthenticator client, final AuthenticationRequest authenticationRequest) {
        this.client = client;
        this.authenticationRequest = authenticationRequest;
    }

    /**
     * Success clears the fingerprint failure count and closes the prompt that
     * authenticateWithFingerprint left open.
     */
    @Override
    public final void requestSuccess() {
        client.fingerprintAttempts.reset();
        Log.d(PushAuthenticator.TAG, decodeString((byte) (ENCODED_BYTES[18] - 1), (byte) ENCODED_BYTES[18], (byte) ENCODED_BYTES[18]).intern());
        DialogRegistry.getInstance().getConfirmationWithFingerprint().hideConfirmation();
    }

    /**
     * A rejection counts as a fingerprint failure, which either scans again or, at the limit,
     * falls back to PIN.
     */
    @Override
    public final void requestError() {
        client.handleFingerprintFailure(authenticationRequest);
    }

    // Decodes an obfuscated string from ENCODED_BYTES
    private static String decodeString(final int offsetSeed, final int valueSeed, final byte lengthSeed) {
        // The output has 24 - 2*lengthSeed bytes. The first is 3*valueSeed + 65, and each next byte
        // subtracts the table entry, reading from index offsetSeed + 5 onward.
        byte[] bytes = ENCODED_BYTES;
        int value = valueSeed * 3 + 65;
        int index = offsetSeed + 4;
        int position = -1;
        int length = 24 - lengthSeed * 2;
        byte[] decoded = new byte[length];
        int last = length - 1;
        if (bytes == null) {
            value = index - value;
        }
        while (true) {
            position++;
            decoded[position] = (byte) value;
            if (position == last) {
                return new String(decoded, 0);
            }
            index++;
            value -= bytes[index];
        }
    }
}
