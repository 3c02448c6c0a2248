package com.mirovel.mobile.sdk.android.library.internal;

final class AuthenticationManager$10 implements ResultCallback {

    final char[] newPin;
    final char[] oldPin;
    final AuthenticationManager authenticationManager;

  /**
   * Holds both PINs: the old one opens stored data, the new one protects it afterwards.
   */
  AuthenticationManager$10(AuthenticationManager manager, char[] newPin2, char[] oldPin2) {
    authenticationManager = manager;
    newPin = newPin2;
    oldPin = oldPin2;
  }

  @Override
  public final void readSuccess() {
     AuthenticationManager.storePinProtectedToken(authenticationManager, newPin, authenticationManager.authenticationHandler);

    // The old PIN is cleared once storing under the new one has started.
    StreamHasher.clear(oldPin);
  }

  @Override
  public final void readException(Exception exception) {
    // On failure both PINs are cleared before the error is reported.
    StreamHasher.clear(oldPin);
    StreamHasher.clear(newPin);
    authenticationManager.authenticationHandler.authenticationException(exception);
  }
}
