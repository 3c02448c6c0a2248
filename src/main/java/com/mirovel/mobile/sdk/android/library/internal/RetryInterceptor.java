package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Signs each request and requires a non-empty header on responses below 400. A 410 is retried
 * after a session reset. The retry counter is kept per thread, so each call through this
 * interceptor (whose retries run on its own thread) counts only its own passes.
 */
public final class RetryInterceptor implements Interceptor {
    private static final byte[] encodedStrings = {84, -44, -45, -64, -23, -4, 1, 11, 5, 72, -80, 9, 83, -63, -8, 6, 4, -4, 11, 9, 10, 6, -15, 19, 73, -83, 18, -7, 16, 76, -62, 5, 2, -4, 10, -5, 14, 72, -69, -1, 12, -8, 21, -14, 3, 6, 1, 22, -13, 3, 7, 17, -23, -4, 1, 11, 5, 72, -80, 9, 83, -76, 15, -9, 16, -5, 1, 9, 81, -80, 16, 7, 73, -68, 11, -9, 14, -11, 15, 11, -6, 10, 47, -30, -27, 13, 2, 2, -1, 9, 64, -24, -41};
    private final ThreadLocal<Integer> retryCount = new ThreadLocal<Integer>() {
        @Override
        protected Integer initialValue() {
            return 0;
        }
    };

    private final RegistrationInterceptor registrationInterceptor;
    private final SecureRequestHandler secureRequestHandler;

    public RetryInterceptor(final MirovelClientConfigModel configModel) {
        registrationInterceptor = new RegistrationInterceptor(configModel);
        secureRequestHandler = new SecureRequestHandler(configModel.getBaseUrl());
    }

    @Override
    public final Response intercept(final Chain chain) throws IOException {
        if (SecureChannelSession.getInstance().isSessionRetryEnabled()) {
            // The counter advances only here, so it counts passes through intercept while session
            // retry is enabled.
            retryCount.set(retryCount.get() + 1);
            registrationInterceptor.performRegistration(chain);
        }
        // Final response will always be retrieved from interceptWithRetry
        return interceptWithRetry(chain);
    }

    private Response interceptWithRetry(Chain chain) throws IOException {
        try {
            Request request = chain.request();
            request = secureRequestHandler.encryptRequest(request);
            Response response = chain.proceed(request);

            boolean invalidResponse;
            // A status below 400 still counts as invalid when the expected header is missing or
            // empty.
            if (response.code() < 400) {
                final String headerValue = response.header(decodeString(0, (short) 0, (short) 0).intern());
                invalidResponse = headerValue == null || headerValue.isEmpty();
            } else {
                invalidResponse = true;
            }

            if (invalidResponse) {
                // The invalid response is not passed on, so its body and connection are released.
                response.body().close();
                // The third counted pass fails the call. The counter is cleared first, so the next
                // request starts from zero.
                if (retryCount.get() >= 3) {
                    retryCount.set(0);
                    throw new IOException(decodeString((byte) encodedStrings[8], (byte) encodedStrings[23], (byte) encodedStrings[6]).intern());
                } else {
                    // Only a 410 is retried. The session is reset and the chain rerun through
                    // intercept, which counts the pass again.
                    if (response.code() == 410) {
                        final SecureChannelSession session = SecureChannelSession.getInstance();

                        session.resetSession();

                        // Immediate return to avoid unwrapping
                        return intercept(chain);
                    }
                    retryCount.set(0);
                    throw new IOException(decodeString((byte) encodedStrings[85], (short) 37, (byte) encodedStrings[6]).intern());
                }
            } else {
                // A valid response clears the counter before the body is unwrapped.
                retryCount.set(0);
                return secureRequestHandler.decryptResponse(response, chain.request());
            }
        } catch (GeneralSecurityException e) {
            // Interceptor.intercept may only throw IOException, so signing and unwrapping failures
            // are wrapped.
            throw new IOException(e);
        }
    }

    /**
     * Result length is lengthSeed + 12, so lengthSeed = 37 gives 49 bytes. The first byte is
     * 88 - valueSeed * 18, and table reads start at index 82 - offsetSeed * 6. Each step subtracts
     * the entry and adds 4.
     */
    private static String decodeString(int offsetSeed, short lengthSeed, short valueSeed) {
        byte[] encodedStrings = RetryInterceptor.encodedStrings;
        int length = lengthSeed + 12;
        int index = 82 - offsetSeed * 6;
        int value = 88 - valueSeed * 18;
        byte[] decoded = new byte[length];
        int last = length - 1;
        int position = 0;

        while (true) {

            decoded[position] = (byte) value;

            if (position == last) {
                return new String(decoded, 0);
            }

            value += -encodedStrings[index] + 4;
            position += 1;
            index++;
        }
    }

}
