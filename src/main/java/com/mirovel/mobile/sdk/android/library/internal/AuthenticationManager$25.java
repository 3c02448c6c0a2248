package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelAuthenticationHandler;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.MirovelFingerprintDialog;

/**
 * Result of the fingerprint-protected token read.
 */
final class AuthenticationManager$25 implements ResultCallback {

    final MirovelFingerprintDialog fingerprintDialog;
    final MirovelAuthenticationHandler authenticationHandler;
    final AuthenticationManager authenticationManager;

  AuthenticationManager$25(AuthenticationManager manager, MirovelFingerprintDialog fingerprintDialog2,
                           MirovelAuthenticationHandler authenticationHandler2) {
    authenticationManager = manager;
    fingerprintDialog = fingerprintDialog2;
    authenticationHandler = authenticationHandler2;
  }

  @Override
  public final void readSuccess() {
    // The dialog is notified on both outcomes before branching.
    fingerprintDialog.onFingerprintReceived();
    AuthenticationManager.requestTokenWithFingerprint(authenticationManager, authenticationHandler);
  }

  @Override
  public final void readException(Exception exception) {
    fingerprintDialog.onFingerprintReceived();
    // AuthenticationException counts as a failed attempt. Any other exception falls back to PIN at
    // once.
    if (exception instanceof AuthenticationException) {
      AuthenticationManager.handleFingerprintFailure(authenticationManager);
    } else {
      AuthenticationManager.fallBackToPin(authenticationManager);
    }

  }
}
