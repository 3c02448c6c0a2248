package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelLogoutHandler;

/**
 * Logout callback. AppSettings is reset on both outcomes.
 */
final class AuthenticationManager$3 implements RequestCallback {

    final MirovelLogoutHandler mirovelLogoutHandler;
    final AuthenticationManager authenticationManager;

  AuthenticationManager$3(AuthenticationManager authenticationManager2,  MirovelLogoutHandler mirovelLogoutHandler2) {
    this.authenticationManager = authenticationManager2;
    mirovelLogoutHandler = mirovelLogoutHandler2;
  }

  @Override
  public final void requestSuccess() {
    AppSettings.getInstance().reset();
    mirovelLogoutHandler.logoutSuccess();
  }

  @Override
  public final void requestError() {
    AppSettings.getInstance().reset();
    // Reset happens even on error because the tokens were already cleared.
    this.mirovelLogoutHandler.logoutError();
  }
}
