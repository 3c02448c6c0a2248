/*
 * performRegistration reads the session id and client secret from SecureChannelSession, fetches a
 * registration secret reflectively and posts round one. Only if round one returns the continue
 * value does it post round two and then save the derived session. Each request is a POST whose
 * JSON body wraps the session id and a round payload, plus three headers built from configModel.
 * registrationState is an instance field that carries state from round one into round two and the
 * saved session, and every call on the instance shares it.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.google.gson.Gson;
import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URL;

import org.spongycastle.crypto.CryptoException;

/**
 * Runs the two-round J-PAKE registration through an OkHttp interceptor chain, then saves the
 * derived session in SecureChannelSession.
 */
public final class RegistrationInterceptor {
    private static final byte[] encodedBytes = {
        127, -41, -99, -120, 44, -33, -30, 10, -1, -1, -4, 6, 61, -19, -46, 1, 68, -40, -14, -12, 0, 11, -5, 2, -67, 15, 3, -12, 66, -70, 70, 3, -56, 8, -12, 11, -14, 12, 8, -9, 7, 55,
        -57, -4, 6, -10, -14, 1, 5, 4, 7, 3, -18, 12, -5, 2, 64, -58, -8, 5, 2, 52, 28, -66, -4, 8, -16, 0, 15, -14, 56, -55, 2, 15, 58, -10, 44, -33, -30, 10, -1, -1, -4, 6, 61, -19,
        -46, 1, 68, -34, -27, 12, -18, 15, -8, -2, 6, -67, 15, 3, -12, 66, -70, 70, 3, -56, 8, -12, 11, -14, 12, 8, -9, 7, 55, -54, -2, -4, 6, -9, 12, 44, -33, -30, 10, -1, -1, -4, 6, 61,
        -19, -46, 1, 68, -27, -26, 0, -8, -5, 12, 4, -2, 5, -12
    };

    /**
     * Not reassigned in this class. It only feeds offsets to decodeString, so changing it changes
     * the decoded strings.
     */
    private static int seed = 77;

    /**
     * Decoded once when the class loads. Every request body built by buildRequest uses this media
     * type.
     */
    private static final MediaType mediaType = MediaType.parse(decodeString(encodedBytes[20], (byte) (encodedBytes[20] | 0x2a), encodedBytes[20]));

    private final MirovelClientConfigModel configModel;
    /**
     * One Gson instance serializes the request bodies and parses the successful responses.
     */
    private final Gson gson;
    private RegistrationState registrationState;

    public RegistrationInterceptor(final MirovelClientConfigModel configModel) {
        this.configModel = configModel;
        this.gson = new Gson();
    }

    /**
     * Any round result other than PinErrorType.TOO_SHORT ends the exchange and is returned.
     * TOO_SHORT lets the exchange continue and is also returned once the session has been saved.
     * CryptoException and IOException map to BLACKLISTED.
     */
    public final int performRegistration(final Interceptor.Chain chain) {
        try {
            int result;
            try {
                // Read from the same SecureChannelSession singleton that is written to after round
                // two succeeds.
                final String sessionId = SecureChannelSession.getInstance().getSessionId();
                final String clientSecret = SecureChannelSession.getInstance().getClientSecret();
                // The J-PAKE secret is obtained reflectively from a static factory and an instance getter
                Object jpakeSource;
                // The catch rethrows the cause. If the invoked method itself failed, that is the
                // method's own exception. A cause of type IOException or CryptoException is then
                // caught below as BLACKLISTED; anything else reaches rethrow.
                try {
                    jpakeSource = ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RuntimeSettings")
                        .getMethod("getInstance")
                        .invoke(null);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                String jpakeString;
                try {
                    jpakeString = (String) ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RuntimeSettings")
                        .getMethod("getRegistrationSecret")
                        .invoke(jpakeSource);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                // Each call replaces any state left over from a previous call, pairing the client
                // secret with the registration secret as a char array.
                registrationState = RegistrationState.create(clientSecret, jpakeString.toCharArray());
                String jsonRequest = gson.toJson(new SessionPayload(sessionId, registrationState.getRoundOnePayload()));
                // new URL(base, path) resolves the decoded path against the configured base URL by
                // standard relative-URL rules, so a trailing slash on the base changes the result.
                URL url = new URL(new URL(configModel.getBaseUrl()), decodeString((short) 50, (byte) (0xc ^ 0x18), encodedBytes[33]));
                Request request = buildRequest(jsonRequest, url);
                // Sends the request through the rest of the OkHttp chain. An IOException here ends
                // the exchange with BLACKLISTED.
                Response response = chain.proceed(request);
                Participant participant = parseResponse(response, JpakeRoundOnePayload.class);
                // A 200 response was parsed as JpakeRoundOnePayload, and the cast below depends on
                // that.
                if (PinErrorType.TOO_SHORT != participant.getCachedValue()) {
                    result = participant.getCachedValue();
                } else {
                    JpakeRoundOnePayload serverRoundOne = (JpakeRoundOnePayload) participant;
                    jsonRequest = gson.toJson((new SessionPayload(sessionId, registrationState.getRoundTwoPayload(serverRoundOne))));
                    // Decoded with a different offset and length than the round-one path.
                    url = new URL(new URL(configModel.getBaseUrl()), decodeString((short) 50, (byte) (seed | 16), encodedBytes[11]));
                    request = buildRequest(jsonRequest, url);
                    response = chain.proceed(request);
                    participant = parseResponse(response, JpakePayload.class);
                    if (PinErrorType.TOO_SHORT != participant.getCachedValue()) {
                        result = participant.getCachedValue();
                    } else {
                        JpakePayload jpakePayload = (JpakePayload) participant;
                        registrationState.setRoundThreePayload(jpakePayload);
                        // The session is derived and saved only on this path, after round two's
                        // payload has completed the state. A failed round leaves the stored
                        // session unchanged.
                        SecureChannelSession.getInstance().save(registrationState.createSessionPayload(jpakePayload));
                        result = PinErrorType.TOO_SHORT;
                    }
                }
            } catch (CryptoException | IOException e) {
                // Failures from any step, including reflective causes of these two types, become
                // BLACKLISTED instead of propagating.
                result = PinErrorType.BLACKLISTED;
            }
            return result;
        } catch (Throwable undeclared) {
            // Lets checked throwables from the reflective calls leave this method, which declares
            // none, without wrapping them.
            throw rethrow(undeclared);
        }
    }

    /**
     * The body is read in full for every status code, and OkHttp's string() consumes it, so it
     * cannot be read again.
     */
    private <T extends Participant> Participant parseResponse(final Response response, final Class<T> clazz) throws IOException {
        int responseCode = response.code();
        String responseJsonBody = response.body().string();

        // Only 200 is parsed as clazz. 409, 410 and every other code each map to their own state;
        // for example, a 500 reply gives createThirdState().
        return 200 == responseCode? gson.fromJson(responseJsonBody, clazz) : 409 == responseCode? StateRequestPayload.createFirstState(): 410 == responseCode? StateRequestPayload.createSecondState(): StateRequestPayload.createThirdState();
    }

    /**
     * The three header names come from decodeString, and their values are the app identifier,
     * platform and version from configModel. The body is sessionJson, posted with mediaType to
     * registrationUrl.
     */
    private Request buildRequest(final String sessionJson, final URL registrationUrl) {
        return new Request.Builder()
            .addHeader(decodeString((byte) -encodedBytes[39], (byte) 117, encodedBytes[40]), configModel.getAppIdentifier())
            .addHeader(decodeString((byte) -encodedBytes[39], (byte) (seed - 5), (byte) -encodedBytes[39]), configModel.getAppPlatform())
            .addHeader(decodeString((byte) -encodedBytes[39], encodedBytes[20], encodedBytes[7]), configModel.getAppVersion())
            .post(RequestBody.create(mediaType, sessionJson))
            .url(registrationUrl)
            .build();
    }

    // Rebuilds an obfuscated string from the differences stored in encodedBytes
    private static String decodeString(short start, byte offset, byte length) {
        // The first byte is 97 - start, and the string is 31 - length bytes long. Each later byte
        // is the previous value minus table[index] plus one, with index starting at offset + 4 and
        // read before it advances. For example, length 8 gives 23 bytes and reads 22 table
        // entries. length must be below 31 so the array has at least one byte.
        byte[] table = encodedBytes;
        int value = 97 - start;
        int index = offset + 4;
        int position = -1;
        int size = 31 - length;
        byte[] decoded = new byte[size];
        int last = size - 1;
        while (true) {
            position++;
            decoded[position] = (byte) value;
            if (position == last) {
                // new String(byte[], int) makes each char from one byte with a high byte of 0,
                // with no charset decoding. intern() lets equal results share one instance.
                return new String(decoded, 0).intern();
            }
            int next = value - table[index];
            index++;
            value = next + 1;
        }
    }

    /**
     * Generic erasure turns the cast into a no-op, so the original throwable propagates unchanged.
     * The RuntimeException return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
