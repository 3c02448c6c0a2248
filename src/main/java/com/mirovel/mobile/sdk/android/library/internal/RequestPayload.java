package com.mirovel.mobile.sdk.android.library.internal;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * A whole request as it is encrypted into the secure channel: path with query, method, headers,
 * Base64 body and a per-request number.
 */
public final class RequestPayload {
    @SerializedName("path") private final String path;
    @SerializedName("method") private final String method;
    @SerializedName("headers") private final Map<String, String> headers;
    @SerializedName("body") private final String body;
    @SerializedName("nonce") private final String nonce;

    public RequestPayload(final String path, final String method, final Map<String, String> headers, final String body, final String nonce) {
        this.path = path;
        this.method = method;
        this.headers = headers;
        this.body = body;
        this.nonce = nonce;
    }
}
