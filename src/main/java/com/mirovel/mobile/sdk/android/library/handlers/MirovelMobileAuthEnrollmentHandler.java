package com.mirovel.mobile.sdk.android.library.handlers;

/**
 * Deprecated set of enrollment outcomes. Compared with
 * MirovelMobileAuthenticationEnrollmentHandler, it adds authentication-error and
 * invalid-transaction cases and has no not-authenticated case.
 */
@Deprecated
public interface MirovelMobileAuthEnrollmentHandler {
    void enrollmentSuccess();

    void enrollmentError();

    void enrollmentException(Exception exception);

    void enrollmentInvalidRequest();

    void enrollmentUserAlreadyEnrolled();

    void enrollmentDeviceAlreadyEnrolled();

    void enrollmentNotAvailable();

    void enrollmentAuthenticationError();

    void enrollmentInvalidClientCredentials();

    void enrollmentInvalidTransaction();
}
