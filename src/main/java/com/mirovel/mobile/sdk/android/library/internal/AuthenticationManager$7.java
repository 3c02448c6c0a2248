package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Storing under the old PIN is not checked. The PIN change continues regardless.
 */
final class AuthenticationManager$7 implements StorageCallback {

    final AuthenticationManager authenticationManager;

  AuthenticationManager$7(AuthenticationManager manager) {
    authenticationManager = manager;
  }

  @Override
  public final void storageSuccess() {
  }

  @Override
  public final void storageError() {
  }
}
