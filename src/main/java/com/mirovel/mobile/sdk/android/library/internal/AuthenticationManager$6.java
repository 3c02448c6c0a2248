package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelDeregisterUserProfileHandler;

/**
 * Only forwards the server outcome, since the profile was already removed locally.
 */
final class AuthenticationManager$6 implements RequestCallback {

    final MirovelDeregisterUserProfileHandler deleteUserProfileHandler;
    final AuthenticationManager authenticationManager;

  AuthenticationManager$6( AuthenticationManager authenticationManager2,  MirovelDeregisterUserProfileHandler deleteUserProfileHandler2) {
    this.authenticationManager = authenticationManager2;
    deleteUserProfileHandler = deleteUserProfileHandler2;
  }

  @Override
  public final void requestSuccess() {
    // Reached after the server accepted deregistration.
    deleteUserProfileHandler.onSuccess();
  }

  @Override
  public final void requestError() {
    deleteUserProfileHandler.onRequestError();
  }
}
