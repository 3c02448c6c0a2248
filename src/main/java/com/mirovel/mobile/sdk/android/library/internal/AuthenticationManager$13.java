package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelAuthenticationHandler;

/**
 * Completes authentication after a refresh token is stored with fingerprint.
 */
final class AuthenticationManager$13 implements StorageCallback {

    final MirovelAuthenticationHandler authenticationHandler;

    final AuthenticationManager authenticationManager;

  AuthenticationManager$13(AuthenticationManager manager, MirovelAuthenticationHandler authenticationHandler2) {
    authenticationManager = manager;
    authenticationHandler = authenticationHandler2;
  }

  @Override
  public final void storageSuccess() {
    authenticationManager.tokenStore.onRefreshTokenStored();
    // Only the fingerprint counter is reset here. The PIN counter keeps its count.
    AuthenticationManager.getFingerprintAttemptCounter(authenticationManager).reset();
    authenticationHandler.authenticationSuccess(authenticationManager.userProfileStore.getProfile());
  }

  @Override
  public final void storageError() {
    authenticationHandler.authenticationError();
  }
}
