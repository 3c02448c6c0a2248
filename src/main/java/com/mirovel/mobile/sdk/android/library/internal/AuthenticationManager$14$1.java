package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Last step of enrollment: the fingerprint token is stored.
 */
final class AuthenticationManager$14$1 implements StorageCallback {

    final AuthenticationManager$14 storageCallback;

  AuthenticationManager$14$1(AuthenticationManager$14 storageCallback2) {
    storageCallback = storageCallback2;
  }

  @Override
  public final void storageSuccess() {
    storageCallback.authenticationManager.tokenStore.onFingerprintTokenStored();
    // Both counters are reset, because enrollment succeeded after a valid PIN.
    AuthenticationManager.getPinAttemptCounter(storageCallback.authenticationManager).reset();
    AuthenticationManager.getFingerprintAttemptCounter(storageCallback.authenticationManager).reset();
    storageCallback.enrollmentHandler.enrollmentSuccess();
  }

  @Override
  public final void storageError() {
    storageCallback.enrollmentHandler.enrollmentFailure();
  }
}
