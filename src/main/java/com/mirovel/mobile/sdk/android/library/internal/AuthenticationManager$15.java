package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelAuthenticationHandler;

/**
 * Server outcome of a PIN entered during normal authentication.
 */
final class AuthenticationManager$15 extends AuthenticationRequestCallback {

    final char[] pin;

    final AuthenticationManager authenticationManager;

  AuthenticationManager$15(AuthenticationManager manager, MirovelAuthenticationHandler authenticationHandler,
                           char[] pin) {
    super(authenticationHandler);
    authenticationManager = manager;
    this.pin = pin;
  }

  @Override
  final public void requestSuccess() {
    AuthenticationManager.onPinValidated(authenticationManager, pin, authenticationHandler);
  }

  @Override
  final public void requestErrorInvalidGrant() {
    // Counts a failed attempt. The profile is removed at the limit.
    AuthenticationManager.handleInvalidPin(authenticationManager, authenticationHandler);
  }

  @Override
  final public void requestErrorInvalidProfile() {
    // The local profile is dropped because the server rejected it.
    authenticationManager.removeProfile(authenticationManager.userProfileStore.getProfile());
    authenticationHandler.authenticationErrorInvalidProfile();
  }
}
