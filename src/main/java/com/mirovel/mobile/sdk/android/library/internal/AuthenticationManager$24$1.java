package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Result of reading the stored token with the PIN entered for enrollment.
 */
final class AuthenticationManager$24$1 implements ResultCallback {

    final char[] pin;
    final AuthenticationManager$24 pinProvidedHandler;

  AuthenticationManager$24$1(AuthenticationManager$24 pinProvidedHandler2, char[] pin2) {
    pinProvidedHandler = pinProvidedHandler2;
    pin = pin2;
  }

  @Override
  public final void readSuccess() {
    // The token was read, so the PIN is validated with the server before enrollment.
    AuthenticationManager.validatePinForEnrollment(pinProvidedHandler.authenticationManager, pin, pinProvidedHandler.enrollmentHandler);
  }

  @Override
  public final void readException(Exception exception) {
    pinProvidedHandler.enrollmentHandler.enrollmentFailure();
  }
}
