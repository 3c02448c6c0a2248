package com.mirovel.mobile.sdk.android.library.internal;

import com.squareup.okhttp.Request;

/**
 * The request source RequestReplacingInterceptor sends in place of the chain's request when the settings
 * ask for it (they do not: see RuntimeSettings).
 */
public final class ReplacementRequest {

    private final Request request;

    public ReplacementRequest(final Request request) {
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }
}
