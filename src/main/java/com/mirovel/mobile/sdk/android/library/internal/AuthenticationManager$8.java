package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelPinProvidedHandler;

/**
 * New PIN entered after the first token exchange.
 */
final class AuthenticationManager$8 implements MirovelPinProvidedHandler {

    final AuthenticationManager authenticationManager;

  AuthenticationManager$8( AuthenticationManager manager) {
    authenticationManager = manager;
  }

  @Override
  public final void onPinProvided(char[] pin) {
    // An invalid PIN calls nothing, and no handler is notified.
    if (authenticationManager.clientConfigStore.isValidPin(pin)) {
      AuthenticationManager.storePinProtectedToken(authenticationManager, pin, authenticationManager.authenticationHandler);
    }
  }
}
