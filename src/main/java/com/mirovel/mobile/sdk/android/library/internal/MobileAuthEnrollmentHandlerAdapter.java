/*
 * Lets code written against the deprecated enrollment handler receive callbacks from the newer
 * enrollment handler interface. Each callback is forwarded to the wrapped handler as a direct call
 * with the same arguments, with one callback renamed.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelMobileAuthEnrollmentHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelMobileAuthenticationEnrollmentHandler;

/**
 * Passes mobile authentication enrollment outcomes on to a deprecated enrollment handler. Not
 * authenticated is reported there as an authentication error.
 */
@Deprecated
final class MobileAuthEnrollmentHandlerAdapter implements MirovelMobileAuthenticationEnrollmentHandler {

    /**
     * Never null-checked, so a null handler fails with NullPointerException at the first callback,
     * not at construction.
     */
    private final MirovelMobileAuthEnrollmentHandler enrollmentHandler;

    /**
     * The adapter keeps no state of its own. Every call reaches the wrapped handler synchronously
     * on the caller's thread, and enrollmentException passes the same exception object through
     * unchanged.
     */
    MobileAuthEnrollmentHandlerAdapter(final MirovelMobileAuthEnrollmentHandler enrollmentHandler) {
        this.enrollmentHandler = enrollmentHandler;
    }

    @Override
    public void enrollmentSuccess() {
        enrollmentHandler.enrollmentSuccess();
    }

    @Override
    public void enrollmentError() {
        enrollmentHandler.enrollmentError();
    }

    @Override
    public void enrollmentException(final Exception exception) {
        enrollmentHandler.enrollmentException(exception);
    }

    @Override
    public void enrollmentInvalidRequest() {
        enrollmentHandler.enrollmentInvalidRequest();
    }

    @Override
    public void enrollmentUserAlreadyEnrolled() {
        enrollmentHandler.enrollmentUserAlreadyEnrolled();
    }

    @Override
    public void enrollmentDeviceAlreadyEnrolled() {
        enrollmentHandler.enrollmentDeviceAlreadyEnrolled();
    }

    @Override
    public void enrollmentNotAvailable() {
        enrollmentHandler.enrollmentNotAvailable();
    }

    @Override
    public void enrollmentInvalidClientCredentials() {
        enrollmentHandler.enrollmentInvalidClientCredentials();
    }

    /**
     * The deprecated handler has no not-authenticated callback, so changing this line changes what
     * its users receive for this outcome.
     */
    @Override
    public void enrollmentNotAuthenticated() {
        enrollmentHandler.enrollmentAuthenticationError();
    }
}
