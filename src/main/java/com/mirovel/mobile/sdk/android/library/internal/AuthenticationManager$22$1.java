package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Result of reading the PIN-protected token with the entered PIN.
 */
final class AuthenticationManager$22$1 implements ResultCallback {

    final char[] pin;
    final AuthenticationManager$22 pinProvidedHandler;

  AuthenticationManager$22$1(AuthenticationManager$22 pinProvidedHandler2, char[] pin2) {
    pinProvidedHandler = pinProvidedHandler2;
    pin = pin2;
  }

  @Override
  public final void readSuccess() {

    // Local decryption succeeded, so the PIN is now checked with the server.
    AuthenticationManager.validatePin(pinProvidedHandler.authenticationManager, pin, pinProvidedHandler.authenticationHandler);
  }

  @Override
  public final void readException(Exception exception) {

    // Cleared so the next authentication may offer fingerprint again.
    pinProvidedHandler.authenticationManager.fallbackTriggered = false;
    pinProvidedHandler.authenticationHandler.authenticationError();
  }
}
