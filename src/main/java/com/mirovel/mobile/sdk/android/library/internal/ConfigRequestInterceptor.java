/*
 * Retrofit request interceptor that applies the superclass's header step built from the config
 * model and then passes the same request to an optional interceptor supplied by the caller.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;

import retrofit.RequestInterceptor;

/**
 * The user-agent headers of the config, then the caller's own interceptor when one is given.
 */
public final class ConfigRequestInterceptor extends UserAgentInterceptor {
    private final RequestInterceptor requestInterceptor;

    public ConfigRequestInterceptor(final MirovelClientConfigModel configModel, final RequestInterceptor requestInterceptor) {
        super(configModel);
        this.requestInterceptor = requestInterceptor;
    }

    @Override
    public final void intercept(final RequestFacade requestFacade) {
        // The superclass runs first, so the caller's interceptor runs after its headers are
        // applied. With a null interceptor only the superclass step happens.
        super.intercept(requestFacade);
        if (requestInterceptor != null) {
            requestInterceptor.intercept(requestFacade);
        }
    }
}
