package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelFingerprintEnrollmentHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelPinProvidedHandler;

/**
 * PIN entered to enroll fingerprint.
 */
final class AuthenticationManager$24 implements MirovelPinProvidedHandler {

    final MirovelFingerprintEnrollmentHandler enrollmentHandler;
    final AuthenticationManager authenticationManager;

  AuthenticationManager$24(AuthenticationManager manager, MirovelFingerprintEnrollmentHandler fingerprintEnrollmentHandler) {
    authenticationManager = manager;
    enrollmentHandler = fingerprintEnrollmentHandler;
  }

  @Override
  public final void onPinProvided(char[] pin) {
    // The PIN must open the local token before server validation.
    AuthenticationManager.readPinProtectedToken(authenticationManager, pin, new AuthenticationManager$24$1(this, pin));
  }
}
