/*
 * Retrofit callback for a key-set download, started when a signed object fails against the stored
 * key. On success it parses the body as a JWK set and merges it into the stored registration
 * params through the verifier. It then checks the pending object again with the refreshed signing
 * key and reports the result to the VerificationCallback. A malformed key set or a transport
 * failure is logged and reported as a failure.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.util.Log;

import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.jwk.JWKSet;

import java.text.ParseException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class JwksCallback implements Callback<String> {

    private static final byte[] STRING_DATA = {99, 72, -80, 14, -27, -8, -3, 7, 1, 68, -84, 5, 79, -82, 13, -15, 2, 9, 4,
            -17, 17, 69, -74, -13, 12, -8, 71, 12, -27, -8, -3, 7, 1, 68, -84, 5, 79, -80, 15, -17, -1, 14, 69, -74, -13,
            12, -8, 83, -79, 13, -8, 5, 2, -17, 72, 12};

    private static int decodeSeed = 121;

    /**
     * Object whose verification failed with the old key and is checked again once the download
     * finishes.
     */
    final JWSObject jwsObject;

    final VerificationCallback handler;

    final SignedObjectVerifier verifier;

    JwksCallback(final SignedObjectVerifier verifier, final JWSObject jwsObject, final VerificationCallback handler) {
        this.verifier = verifier;
        this.jwsObject = jwsObject;
        this.handler = handler;
    }

    @Override
    public void success(final String jwksResponse, final Response response) {
        try {
            final JWKSet jwkSet = JWKSet.parse(jwksResponse);
            // stores the downloaded key set together with the registration params
            final RegistrationParams registrationParams = verifier.loadRegistrationParams();
            // Without stored registration params the downloaded set is not kept, so findSigningKey
            // still sees the old key, or none, and the check fails.
            if (registrationParams != null) {
                verifier.saveRegistrationParams(JwkHelper.withJwks(registrationParams, jwkSet));
            }
            // findSigningKey sees the set just saved, because saveRegistrationParams also replaces
            // the verifier's in-memory copy.
            if (verifier.verifySignature(jwsObject, verifier.findSigningKey())) {
                handler.onSuccess();
            } else {
                handler.onFailure();
            }
        } catch (final ParseException e) {
            final byte seed = (byte) STRING_DATA[8];
            final byte lengthSeed = (byte) (seed - 1);
            Log.d(SignedObjectVerifier.TAG, decode(seed, lengthSeed, lengthSeed).intern(), e);
            handler.onFailure();
        }
    }

    @Override
    public void failure(final RetrofitError retrofitError) {
        // A network or HTTP error is logged with the Retrofit error attached and turned into a
        // failure for the caller.
        final byte seed = (byte) (STRING_DATA[8] - 1);
        Log.d(SignedObjectVerifier.TAG, decode(seed, seed, (byte) STRING_DATA[8]).intern(), retrofitError);
        handler.onFailure();
    }

    /**
     * Produces 29-lengthSeed*4 bytes: the first is 70-valueSeed*4, and each next one subtracts the
     * following STRING_DATA entry, read from index offsetSeed*24+4 on.
     */
    private static String decode(final short offsetSeed, final short valueSeed, final short lengthSeed) {
        final byte[] data = STRING_DATA;
        final int length = 29 - lengthSeed * 4;
        int index = -1;
        int value = 70 - valueSeed * 4;
        final int offset = offsetSeed * 24 + 4;
        final byte[] out = new byte[length];
        final int last = length - 1;
        int position;
        if (data == null) {
            position = offset;
            position++;
            value += -offset;
        } else {
            position = offset;
        }
        while (true) {
            index++;
            out[index] = (byte) value;
            if (index == last) {
                return new String(out, 0);
            }
            final byte delta = data[position];
            position++;
            value += -delta;
        }
    }
}
