package com.mirovel.mobile.sdk.android.library.internal;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * The custom CA interceptor HttpClientsProvider adds when the settings ask for it; the app
 * brings no custom CA, so the request goes on as it is.
 */
public final class CustomCaInterceptor implements Interceptor {

    @Override
    public Response intercept(final Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
