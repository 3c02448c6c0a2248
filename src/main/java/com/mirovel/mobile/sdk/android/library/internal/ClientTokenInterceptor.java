package com.mirovel.mobile.sdk.android.library.internal;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Adds the client's own (anonymous) access token, for the auth client, as a bearer Authorization header, to each request while one is held.
 */
public final class ClientTokenInterceptor implements Interceptor {
    private final TokenHolder tokens;

    public ClientTokenInterceptor(final TokenHolder tokens) {
        this.tokens = tokens;
    }

    @Override
    public final Response intercept(final Chain chain) throws IOException {
        final String token = tokens.getSecondaryAccessToken();
        Request request = chain.request();
        if (token != null) {
            request = request.newBuilder().header("Authorization", "Bearer " + token).build();
        }
        return chain.proceed(request);
    }
}
