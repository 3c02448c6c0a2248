/*
 * Pairs each enrollment error constant with the server's string form, which getCode returns for
 * comparison with a parsed error code.
 */
package com.mirovel.mobile.sdk.android.library.internal;

/**
 * The error codes of the enrollment calls, as ErrorResponse.getErrorCode gives them.
 */
enum EnrollmentErrors {
    NOT_AVAILABLE("not_available"),
    INVALID_REQUEST("invalid_request"),
    INVALID_CLIENT_CREDENTIALS("invalid_client_credentials"),
    DEVICE_ALREADY_ENROLLED("device_already_enrolled"),
    USER_ALREADY_ENROLLED("user_already_enrolled"),
    NOT_AUTHENTICATED("not_authenticated");

    private final String code;

    EnrollmentErrors(final String code) {
        this.code = code;
    }

    /**
     * Gives the wire string, not name(); USER_ALREADY_ENROLLED gives user_already_enrolled.
     */
    String getCode() {
        return code;
    }
}
