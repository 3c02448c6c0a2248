package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Receives a refresh token read back from PIN-protected storage.
 */
final class AuthenticationManager$1 implements ResponseCallback {

    final ResultCallback readTokenHandler;
    final AuthenticationManager authenticationManager;

  AuthenticationManager$1(AuthenticationManager authenticationManager2, ResultCallback readTokenHandler2) {
    authenticationManager = authenticationManager2;
    readTokenHandler = readTokenHandler2;

  }

  @Override
  public final void readSuccess(String refreshToken) {
    // The token is loaded into the token store before the caller continues, since the next step
    // uses it.
    authenticationManager.tokenStore.useRefreshToken(refreshToken);
    readTokenHandler.readSuccess();
  }

  @Override
  public final void readException(Exception exception) {
    readTokenHandler.readException(exception);
  }
}
