package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelAuthenticationHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelPinProvidedHandler;

/**
 * Current PIN entered at the start of a PIN change.
 */
final class AuthenticationManager$23 implements MirovelPinProvidedHandler {

    final MirovelAuthenticationHandler authenticationHandler;
    final AuthenticationManager authenticationManager;

  AuthenticationManager$23(AuthenticationManager manager, MirovelAuthenticationHandler authenticationHandler2) {
    authenticationManager = manager;
    authenticationHandler = authenticationHandler2;
  }

  @Override
  public final void onPinProvided(char[] pin) {
    // The PIN opens the local token first, then it is validated for the change.
    AuthenticationManager.readPinProtectedToken(authenticationManager, pin,
        new AuthenticationManager$23$1(this, pin));
  }
}
