package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelFingerprintEnrollmentHandler;

/**
 * Enrollment in two steps: first the PIN-protected refresh token, then the fingerprint token.
 */
final class AuthenticationManager$14 implements StorageCallback {

    final MirovelFingerprintEnrollmentHandler enrollmentHandler;
    final AuthenticationManager authenticationManager;

  AuthenticationManager$14(AuthenticationManager authenticationManager2, MirovelFingerprintEnrollmentHandler enrollmentHandler2) {
    authenticationManager = authenticationManager2;
    enrollmentHandler = enrollmentHandler2;
  }

  @Override
  public final void storageSuccess() {
    authenticationManager.tokenStore.onRefreshTokenStored();
    // Started only after the PIN copy succeeded. A failure in either step reports
    // enrollmentFailure.
    authenticationManager.fingerprintManager.storeToken(authenticationManager.userProfileStore.getProfile(), authenticationManager.tokenStore.getFingerprintRefreshToken(), new AuthenticationManager$14$1(this));
  }

  @Override
  public final void storageError() {
    enrollmentHandler.enrollmentFailure();
  }
}
