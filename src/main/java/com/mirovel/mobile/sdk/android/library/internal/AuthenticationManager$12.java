package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Same steps as $1, but fed by the fingerprint token read.
 */
final class AuthenticationManager$12 implements ResponseCallback {

    final ResultCallback readTokenHandler;
    final AuthenticationManager authenticationManager;

  AuthenticationManager$12(AuthenticationManager authenticationManager2, ResultCallback readTokenHandler2) {
    authenticationManager = authenticationManager2;
    readTokenHandler = readTokenHandler2;
  }

  @Override
  public final void readSuccess(String refreshToken) {
    // Loaded before readSuccess so the following token request has a refresh token.
    authenticationManager.tokenStore.useRefreshToken(refreshToken);
    readTokenHandler.readSuccess();
  }

  @Override
  public final void readException(Exception exception) {
    readTokenHandler.readException(exception);
  }
}
