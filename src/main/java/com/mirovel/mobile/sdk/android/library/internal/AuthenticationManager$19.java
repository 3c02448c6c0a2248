package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelAuthenticationHandler;
import com.mirovel.mobile.sdk.android.library.model.entity.UserProfile;

import java.util.List;

/**
 * Continues authentication once the client configuration has been validated.
 */
final class AuthenticationManager$19 implements ValidationCallback {

    final boolean canRegisterUser;
    final String[] scopes;
    final MirovelAuthenticationHandler authenticationHandler;
    final AuthInitHandler initAuthenticationHandler;
    final AuthenticationManager authenticationManager;

  AuthenticationManager$19(AuthenticationManager manager, MirovelAuthenticationHandler authenticationHandler2,
                           boolean canRegisterUser2,
                           AuthInitHandler initAuthenticationHandler2,
                           String[] scopes2) {
    authenticationManager = manager;
    authenticationHandler = authenticationHandler2;
    canRegisterUser = canRegisterUser2;
    initAuthenticationHandler = initAuthenticationHandler2;
    scopes = scopes2;
  }

  @Override
  public final void validationSuccess(ClientConfig clientConfig, List<String> registeredProfiles) {
    authenticationManager.clientConfigStore.setClientConfig(clientConfig);
    // Profiles the server no longer lists are pruned first. A pruned current profile becomes null
    // below and gets an invalid-profile error.
    AuthenticationManager.removeUnregisteredProfiles(authenticationManager, registeredProfiles);
    UserProfile profile = authenticationManager.userProfileStore.getProfile();
    if (profile == null) {
      authenticationHandler.authenticationErrorInvalidProfile();
    } else if (authenticationManager.isRegistered(profile)) {
      AuthenticationManager.authenticateRegisteredProfile(authenticationManager, authenticationHandler);
    } else if (canRegisterUser) {
      AuthenticationManager.startRegistration(authenticationManager, initAuthenticationHandler, scopes);
    } else {
      authenticationHandler.authenticationErrorInvalidProfile();
    }
  }

  @Override
  public final void validationErrorInvalidClient() {
    // The current profile is removed before client registration is retried. Registration success
    // re-enters authenticateInternal.
    authenticationManager.removeProfile(authenticationManager.userProfileStore.getProfile());
    AuthenticationManager.registerClient(authenticationManager, scopes, authenticationHandler, initAuthenticationHandler,
        canRegisterUser);
  }

  @Override
  public final void validationErrorInvalidApplication() {
    authenticationHandler.authenticationErrorInvalidApplication();
  }

  @Override
  public final void validationErrorUnsupportedOS() {
    authenticationHandler.authenticationErrorUnsupportedOS();
  }

  @Override
  public final void validationError() {
    authenticationHandler.authenticationError();
  }

  @Override
  public final void validationLoopDetected() {
    // A detected validation loop ends with a generic error.
    authenticationHandler.authenticationError();
  }
}
