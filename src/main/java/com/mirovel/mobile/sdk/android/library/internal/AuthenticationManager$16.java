package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelAuthenticationHandler;

/**
 * Server outcome of the current PIN during a PIN change.
 */
final class AuthenticationManager$16 extends AuthenticationRequestCallback {

    final char[] pin;
    final AuthenticationManager authenticationManager;

  AuthenticationManager$16(AuthenticationManager authenticationManager2, MirovelAuthenticationHandler authenticationHandler2,
                           char[] pin2) {
    super(authenticationHandler2);
    authenticationManager = authenticationManager2;
    pin = pin2;
  }

  @Override
  final public void requestSuccess() {
    // The validated old PIN is kept, and a new PIN is asked for.
    AuthenticationManager.storeOldPinAndAskNewPin(authenticationManager, pin);
  }

  @Override
  final public void requestErrorInvalidGrant() {
    AuthenticationManager.handleInvalidPin(authenticationManager, authenticationHandler);
  }

  @Override
  final public void requestErrorInvalidProfile() {
    // The local profile is dropped because the server rejected it.
    authenticationManager.removeProfile(authenticationManager.userProfileStore.getProfile());
    authenticationHandler.authenticationErrorInvalidProfile();
  }
}
