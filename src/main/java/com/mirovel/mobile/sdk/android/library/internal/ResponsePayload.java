package com.mirovel.mobile.sdk.android.library.internal;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * A whole response as it comes decrypted out of the secure channel: status, headers and Base64
 * body.
 */
public final class ResponsePayload {
    @SerializedName("status_code") private int statusCode;
    @SerializedName("headers") private Map<String, String> headers;
    @SerializedName("body") private String body;

    public final int getStatusCode() {
        return statusCode;
    }

    public final Map<String, String> getHeaders() {
        return headers;
    }

    public final String getBody() {
        return body;
    }
}
