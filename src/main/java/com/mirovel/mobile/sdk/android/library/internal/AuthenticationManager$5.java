package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Revocation outcome is ignored; fingerprint state was already removed.
 */
final class AuthenticationManager$5 implements RequestCallback {

    final AuthenticationManager authenticationManager;

  AuthenticationManager$5(AuthenticationManager manager) {
    authenticationManager = manager;
  }

  @Override
  public final void requestSuccess() {
  }

  @Override
  public final void requestError() {
  }
}
