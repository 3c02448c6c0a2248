package com.mirovel.mobile.sdk.android.library.internal;

import com.squareup.okhttp.Request;

/**
 * The request source RequestInterceptor2 sends in place of the chain's request when the settings
 * ask for it (they do not: see د).
 */
public final class ᔇ {

    private final Request request;

    public ᔇ(final Request request) {
        this.request = request;
    }

    public Request ˊ() {
        return request;
    }
}
