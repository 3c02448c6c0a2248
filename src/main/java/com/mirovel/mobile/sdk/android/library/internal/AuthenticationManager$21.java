package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelAuthenticationHandler;

/**
 * Continues a pending authentication once the client registration call returns.
 */
final class AuthenticationManager$21 implements RegistrationCallback {

    final MirovelAuthenticationHandler authenticationHandler;
    final String[] scopes;
    final AuthInitHandler initAuthenticationHandler;
    final boolean canRegisterUser;
    final AuthenticationManager authenticationManager;

  AuthenticationManager$21(AuthenticationManager manager, String[] scopes2, MirovelAuthenticationHandler authenticationHandler2,
                           AuthInitHandler initAuthenticationHandler2,
                           boolean canRegisterUser2) {
    authenticationManager = manager;
    scopes = scopes2;
    authenticationHandler = authenticationHandler2;
    initAuthenticationHandler = initAuthenticationHandler2;
    canRegisterUser = canRegisterUser2;
  }

  @Override
  public final void registrationSuccess() {
    // Re-enters authenticateInternal with the same arguments. It decides again between registering
    // and validating.
    AuthenticationManager.continueAuthentication(authenticationManager, scopes, authenticationHandler, initAuthenticationHandler,
        canRegisterUser);
  }

  @Override
  public final void registrationErrorInvalidApplication() {
    authenticationHandler.authenticationErrorInvalidApplication();
  }

  @Override
  public final void registrationError() {
    authenticationHandler.authenticationError();
  }

  @Override
  public final void registrationErrorBadRequest() {
    // A bad request during registration is reported as a failed client registration.
    authenticationHandler.authenticationErrorClientRegistrationFailed();
  }
}
