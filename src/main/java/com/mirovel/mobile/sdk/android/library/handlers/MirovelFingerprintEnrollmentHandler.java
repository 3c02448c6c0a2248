package com.mirovel.mobile.sdk.android.library.handlers;

/**
 * Outcomes of a fingerprint enrollment; PIN failures are reported separately, and the invalid PIN
 * case carries the remaining attempts.
 */
public interface MirovelFingerprintEnrollmentHandler {
    void enrollmentSuccess();
    void enrollmentFailure();
    void enrollmentErrorInvalidPin(int remainingPinAttempts);
    void enrollmentErrorTooManyPinFailures();
}
