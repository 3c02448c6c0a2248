package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelAuthenticationHandler;

/**
 * Completes authentication after a refresh token is stored under a PIN.
 */
final class AuthenticationManager$11 implements StorageCallback {

    final MirovelAuthenticationHandler authenticationHandler;
    final AuthenticationManager authenticationManager;

  AuthenticationManager$11(AuthenticationManager manager, MirovelAuthenticationHandler authenticationHandler2) {
    authenticationManager = manager;
    authenticationHandler = authenticationHandler2;
  }

  @Override
  public final void storageSuccess() {
    authenticationManager.tokenStore.onRefreshTokenStored();
    // A successful PIN flow resets the PIN attempt counter, not the fingerprint one.
    AuthenticationManager.getPinAttemptCounter(authenticationManager).reset();
    authenticationHandler.authenticationSuccess(authenticationManager.userProfileStore.getProfile());
  }

  @Override
  public final void storageError() {
    authenticationHandler.authenticationError();
  }
}
