package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Result of reading the stored token with the current PIN during a PIN change.
 */
final class AuthenticationManager$23$1 implements ResultCallback {

    final char[] pin;
    final AuthenticationManager$23 pinProvidedHandler;

  AuthenticationManager$23$1(AuthenticationManager$23 pinProvidedHandler2, char[] pin2) {
    pinProvidedHandler = pinProvidedHandler2;
    pin = pin2;
  }

  @Override
  public final void readSuccess() {
    // The token was read, so the current PIN is checked with the server.
    AuthenticationManager.validateCurrentPinForChange(pinProvidedHandler.authenticationManager, pin, pinProvidedHandler.authenticationHandler);
  }

  @Override
  public final void readException(Exception exception) {
    pinProvidedHandler.authenticationHandler.authenticationError();
  }
}
