package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelAuthenticationHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelPinProvidedHandler;

/**
 * PIN entered during normal authentication.
 */
final class AuthenticationManager$22 implements MirovelPinProvidedHandler {

    final MirovelAuthenticationHandler authenticationHandler;
    final AuthenticationManager authenticationManager;

  AuthenticationManager$22(AuthenticationManager authenticationManager2, MirovelAuthenticationHandler authenticationHandler2) {
    authenticationManager = authenticationManager2;
    authenticationHandler = authenticationHandler2;
  }

  @Override
  public final void onPinProvided(char[] pin) {
    // The PIN first opens the local token. Server validation runs only if that read succeeds.
    AuthenticationManager.readPinProtectedToken(authenticationManager, pin,
        new AuthenticationManager$22$1(this, pin));
  }
}
