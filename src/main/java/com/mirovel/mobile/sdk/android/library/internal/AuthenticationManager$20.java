package com.mirovel.mobile.sdk.android.library.internal;

import java.util.List;

/**
 * Validation step of a PIN change. changePin has already set the manager handler to this same
 * ChangePinHandler.
 */
final class AuthenticationManager$20 implements ValidationCallback {

    final ChangePinHandler changePinAuthHandler;

  final AuthenticationManager authenticationManager;

  AuthenticationManager$20(AuthenticationManager manager, ChangePinHandler changePinHandler) {
    authenticationManager = manager;
    changePinAuthHandler = changePinHandler;
  }

  @Override
  public final void validationSuccess(ClientConfig clientConfig, List<String> registeredProfiles) {
    authenticationManager.clientConfigStore.setClientConfig(clientConfig);
    AuthenticationManager.removeUnregisteredProfiles(authenticationManager, registeredProfiles);
    if (authenticationManager.userProfileStore.getProfile() == null) {
      // Reported through the manager handler, which changePin set to this same ChangePinHandler.
      authenticationManager.authenticationHandler.authenticationErrorInvalidProfile();
    } else {
      AuthenticationManager.askCurrentPinForChange(authenticationManager, changePinAuthHandler);
    }
  }

  @Override
  public final void validationErrorInvalidClient() {
    // The current profile is removed before the handler is told the client is invalid.
    authenticationManager.removeProfile(authenticationManager.userProfileStore.getProfile());
    changePinAuthHandler.handleInvalidClient();
  }

  @Override
  public final void validationErrorInvalidApplication() {
    changePinAuthHandler.authenticationErrorInvalidApplication();
  }

  @Override
  public final void validationErrorUnsupportedOS() {
    changePinAuthHandler.authenticationErrorUnsupportedOS();
  }

  @Override
  public final void validationError() {
    // Unlike normal authentication, a generic validation error still goes on to the PIN prompt.
    AuthenticationManager.askCurrentPinForChange(authenticationManager, changePinAuthHandler);
  }

  @Override
  public final void validationLoopDetected() {
    // A detected validation loop ends the PIN change with a generic error.
    changePinAuthHandler.authenticationError();
  }
}
