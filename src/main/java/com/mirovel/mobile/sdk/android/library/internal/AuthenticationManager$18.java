package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelAuthenticationHandler;

/**
 * Server outcome of a token request made with the fingerprint-protected token.
 */
final class AuthenticationManager$18 extends AuthenticationRequestCallback {

    final AuthenticationManager authenticationManager;

  AuthenticationManager$18(AuthenticationManager manager, MirovelAuthenticationHandler authenticationHandler2) {
    super(authenticationHandler2);
    authenticationManager = manager;
  }

  @Override
  final public void requestSuccess() {
     AuthenticationManager.storeFingerprintProtectedToken(authenticationManager, authenticationHandler);
  }

  @Override
  final public void requestErrorInvalidGrant() {
    // A rejected fingerprint grant removes all fingerprint keys and switches to PIN entry.
    AuthenticationManager.resetFingerprintAndAskPin(authenticationManager);
  }

  @Override
  final public void requestErrorInvalidProfile() {
    authenticationManager.removeProfile(authenticationManager.userProfileStore.getProfile());
    authenticationHandler.authenticationErrorInvalidProfile();
  }
}
