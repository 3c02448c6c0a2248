package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelFingerprintEnrollmentHandler;

/**
 * Server outcome of the PIN entered to enroll fingerprint.
 */
final class AuthenticationManager$17 extends EnrollmentRequestCallback {

    final char[] pin;
    final AuthenticationManager authenticationManager;

  AuthenticationManager$17(AuthenticationManager authenticationManager2, MirovelFingerprintEnrollmentHandler enrollmentHandler2,
                           char[] pin2) {
    super(enrollmentHandler2);
    authenticationManager = authenticationManager2;
    pin = pin2;
  }

  @Override
  final public void requestSuccess() {
    AuthenticationManager.storePinProtectedTokenForEnrollment(authenticationManager, pin, enrollmentHandler);
  }

  @Override
  final public void requestErrorInvalidGrant() {
    // A wrong PIN counts toward the limit. At the limit the profile is removed.
    AuthenticationManager.handleInvalidEnrollmentPin(authenticationManager, enrollmentHandler);
  }
}
