package com.mirovel.mobile.sdk.android.library.handlers;

import com.mirovel.mobile.sdk.android.library.model.entity.UserProfile;

/**
 * Callbacks reporting how a user authentication ended. The success callback receives the
 * UserProfile. Each failure category has its own method, and an exception raised during the
 * attempt goes to authenticationException.
 */
public interface MirovelAuthenticationHandler {
    void authenticationSuccess(UserProfile profile);

    void authenticationError();

    void authenticationErrorNotAuthorized();

    void authenticationErrorInvalidRequest();

    void authenticationErrorInvalidProfile();

    void authenticationErrorInvalidApplication();

    /**
     * remainingFailureCount is whatever count the caller passes; this interface sets no range for
     * it.
     */
    void authenticationErrorInvalidGrant(int remainingFailureCount);

    void authenticationErrorInvalidGrantType();

    void authenticationErrorInvalidScope();

    void authenticationErrorUnsupportedOS();

    void authenticationErrorInvalidState();

    void authenticationErrorClientRegistrationFailed();

    void authenticationErrorTooManyPinFailures();

    void authenticationErrorNotAuthenticated();

    void authenticationException(Exception exception);
}
