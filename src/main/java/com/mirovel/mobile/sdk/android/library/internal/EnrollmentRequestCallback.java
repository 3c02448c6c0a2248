/*
 * Base for the token-request callbacks used during fingerprint enrollment. Subclasses decide what
 * success and an invalid grant mean. Each of the other error callbacks here ends the enrollment by
 * calling enrollmentFailure on the shared handler, so a concrete step only writes two methods.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelClientAuthenticationHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelFingerprintEnrollmentHandler;

/**
 * Token request outcome during fingerprint enrollment: every request error ends the enrollment
 * with enrollmentFailure. Success and invalid grant are given by the step.
 */
abstract class EnrollmentRequestCallback implements MirovelClientAuthenticationHandler {

    /**
     * Package-visible so that subclasses can report their own outcomes to the same handler the
     * error methods use.
     */
    final MirovelFingerprintEnrollmentHandler enrollmentHandler;

    EnrollmentRequestCallback(MirovelFingerprintEnrollmentHandler enrollmentHandler) {
        this.enrollmentHandler = enrollmentHandler;
    }

    /**
     * Abstract, so each subclass must say how enrollment goes on once the token request succeeds.
     */
    @Override
    public abstract void requestSuccess();

    /**
     * Left to subclasses, unlike the error methods below, which all end in enrollmentFailure.
     */
    @Override
    public abstract void requestErrorInvalidGrant();

    @Override
    public void requestError() {
        enrollmentHandler.enrollmentFailure();
    }

    @Override
    public void requestErrorInvalidRequest() {
        enrollmentHandler.enrollmentFailure();
    }

    @Override
    public void requestErrorInvalidApplication() {
        enrollmentHandler.enrollmentFailure();
    }

    @Override
    public void requestErrorUnauthorizedClient() {
        enrollmentHandler.enrollmentFailure();
    }

    @Override
    public void requestErrorInvalidGrantType() {
        enrollmentHandler.enrollmentFailure();
    }

    @Override
    public void requestErrorInvalidProfile() {
        enrollmentHandler.enrollmentFailure();
    }

    @Override
    public void requestErrorInvalidScope() {
        enrollmentHandler.enrollmentFailure();
    }

    @Override
    public void requestErrorNotAuthenticated() {
        enrollmentHandler.enrollmentFailure();
    }
}
