package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelPinProvidedHandler;

/**
 * New PIN entered during a PIN change. It is paired with the copied old PIN.
 */
final class AuthenticationManager$9 implements MirovelPinProvidedHandler {

    final char[] oldPin;
    final AuthenticationManager authenticationManager;

  AuthenticationManager$9(AuthenticationManager manager, char[] oldPin2) {
    authenticationManager = manager;
    oldPin = oldPin2;
  }

  @Override
  public final void onPinProvided(char[] pin) {
    // An invalid PIN calls nothing, and no handler is notified.
    if (authenticationManager.clientConfigStore.isValidPin(pin)) {
      AuthenticationManager.changePinWithOldPin(authenticationManager, oldPin, pin);
    }
  }
}
