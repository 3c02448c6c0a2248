package com.mirovel.mobile.sdk.android.library.handlers;

/**
 * Outcomes of a mobile authentication enrollment: success, a generic error, a thrown exception,
 * and a separate callback for each specific rejection reason.
 */
public interface MirovelMobileAuthenticationEnrollmentHandler {
    void enrollmentSuccess();

    void enrollmentError();

    void enrollmentException(Exception exception);

    void enrollmentInvalidRequest();

    void enrollmentUserAlreadyEnrolled();

    void enrollmentDeviceAlreadyEnrolled();

    void enrollmentNotAvailable();

    void enrollmentInvalidClientCredentials();

    void enrollmentNotAuthenticated();
}
