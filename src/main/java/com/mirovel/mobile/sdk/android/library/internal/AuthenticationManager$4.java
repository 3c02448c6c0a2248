package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Revocation outcome is ignored, since the access token was already cleared locally.
 */
final class AuthenticationManager$4 implements RequestCallback {

    final AuthenticationManager authenticationManager;

  AuthenticationManager$4(AuthenticationManager manager) {
    authenticationManager = manager;
  }

  @Override
  public final void requestSuccess() {
  }

  @Override
  public final void requestError() {
  }
}
