package com.mirovel.mobile.sdk.android.library.internal;

import com.google.gson.annotations.SerializedName;

/**
 * An error body from the server: the OAuth error name and, for enrollment calls, its error code.
 */
public final class ErrorResponse {
    @SerializedName("error") private String error;
    @SerializedName("error_code") private String errorCode;

    public final String getError() {
        return error;
    }

    public final String getErrorCode() {
        return errorCode;
    }
}
