package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelAuthenticationHandler;

/**
 * Result of exchanging the redirect code for tokens.
 */
final class AuthenticationManager$2 extends AuthenticationRequestCallback {

    final AuthenticationManager authenticationManager;

  AuthenticationManager$2( AuthenticationManager manager, MirovelAuthenticationHandler authenticationHandler2) {
    super( authenticationHandler2);
    authenticationManager = manager;
  }

  @Override
  public final void requestSuccess() {
    // The profile must be stored and made current before the PIN dialog, which uses the current
    // profile.
    AuthenticationManager.storeAuthenticatedProfile(authenticationManager);
    AuthenticationManager.askForNewPin(authenticationManager);
  }

  @Override
  final public void requestErrorNotAuthenticated() {
    // Not-authenticated and invalid-grant both re-run registration from scratch.
    AuthenticationManager.reregisterProfile(authenticationManager);

  }
  @Override
  public final void requestErrorInvalidGrant() {
    AuthenticationManager.reregisterProfile(authenticationManager);
  }

  @Override
  public final void requestErrorInvalidProfile() {
    authenticationManager.removeProfile(authenticationManager.userProfileStore.getProfile());
    authenticationHandler.authenticationErrorInvalidProfile();
  }
}
