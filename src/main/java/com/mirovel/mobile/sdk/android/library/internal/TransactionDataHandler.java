/*
 * Receives the server reply to the transaction fetch that PushAuthenticator.authenticate starts.
 * On success it decrypts the payload for the current userProfile through PushMessageCrypto and
 * passes the request to handleAuthenticationRequest. A null decryption result is logged and ends
 * the flow. On error it only logs a warning with the transaction id, so the push gets no answer.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.util.Log;

import com.mirovel.mobile.sdk.android.library.model.entity.UserProfile;

final class TransactionDataHandler implements RequestHandler {

    /**
     * Read only by decodeString. Entries 37 and 43 are also passed as decodeString arguments, so
     * editing them changes every message in this class.
     */
    private static final byte[] ENCODED_BYTES = {123, -43, 122, -101, 32, -3, 14, 6, -10, 3, -12, 4, -8, -72, 83, -13, -4, -70, 73, 8, -5, -2, -79, 81, -14, 13, -4, -2, -2, 4, -15, -70, 67, 4, -6, -69, 77, 0, 4, -85, 81, -14, 13, 1, -10, 7, -85, 72, 4, -79, 64, -66, 85, -22, 10, -4, -6, -69, 76, 1, -14, 6, 2, -8, -70, 64, 19, -2, -13, -4, 8, 5, -12, -7, -3, 18, -12, 5, -2, -79, 81, -14, 11, 3, -17, 13, 0, -73, -13, 72, -3, 6, 0, 2, -10, 4, -8, -72, 83, -13, -4, -70, 79, 4, -3, -12, -73, 76, -9, 13, -1, -19, 5, -3, 26, 7, 2, -8, -2, -69, 83, -6, -80, 69, -2, 14, -18, 4, -73, 64, 19, -2, -13, -4, 8, 5, -12, -7, -3, 18, -12, 5, -2, -79, 76, -9, 13, -1, -19, 5, -3, -58, -13};
    private static int SEED = 246;
    final PushAuthenticator client;
    /**
     * Kept only for the warning that requestError logs.
     */
    final String transactionId;

    TransactionDataHandler(final PushAuthenticator client, String transactionId) {
        this.client = client;
        this.transactionId = transactionId;
    }

    @Override
    public final void requestSuccess(final String encodedAuthenticationRequest) {

        // The outer try lets the unwrapped cause, which may be a checked type, be rethrown
        // unchecked through sneakyThrow.
        try {
            AuthenticationRequest authenticationRequest;
            try {
                // decryptRequest receives the profile resolved in authenticate and the encoded
                // payload exactly as the server returned it.
                authenticationRequest = (AuthenticationRequest) ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.PushMessageCrypto").getMethod(
                        "decryptRequest",
                        UserProfile.class,
                        String.class
                ).invoke(
                        PushAuthenticator.getPushMessageCrypto(client),
                        client.userProfile,
                        encodedAuthenticationRequest
                );
            } catch (Throwable throwable) {
                // Unwrap the exception thrown by the reflectively invoked method
                throw throwable.getCause();
            }

            // A null request ends the flow after an error log, and no answer is sent.
            if (authenticationRequest == null) {
                Log.e(PushAuthenticator.TAG, decodeString((byte) ENCODED_BYTES[43], (byte) ENCODED_BYTES[37], (byte) ENCODED_BYTES[37]).intern());
                return;
            }

            // Control returns to PushAuthenticator, which chooses the PIN, fingerprint or plain
            // dialog path.
            client.handleAuthenticationRequest(authenticationRequest);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final void requestError() {
        // A failed fetch is logged with the transaction id appended, and nothing else happens.
        Log.w(PushAuthenticator.TAG, decodeString((byte) ENCODED_BYTES[37], (byte) ENCODED_BYTES[43], (byte) ENCODED_BYTES[43]).intern() + transactionId);
    }

    // Decodes an obfuscated string from ENCODED_BYTES
    private static String decodeString(final byte valueSeed, final byte offsetSeed, int lengthSeed) {
        // The output has 111 - 71*lengthSeed bytes. The first is 70 - 2*valueSeed, and each next
        // byte adds the table entry plus 1, reading from index 110*offsetSeed + 4 onward.
        byte[] bytes = ENCODED_BYTES;
        int value = 70 - valueSeed * 2;
        int index = offsetSeed * 110 + 4;
        int length = 111 - lengthSeed * 71;
        byte[] decoded = new byte[length];
        int last = length - 1;
        int position = 0;
        if (bytes == null) {
            value = value + index + 1;
            index++;
        }
        while (true) {
            decoded[position] = (byte) value;
            if (position == last) {
                return new String(decoded, 0);
            }
            // The byte cast keeps only the low 8 bits, so sums beyond the byte range wrap around.
            value = bytes[index] + value + 1;
            position++;
            index++;
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Throws the given throwable unchanged; the declared return type only lets callers write
        // throw sneakyThrow(...).
        throw (T) thrown;
    }
}
