/*
 * ResourceHelperAbstract's createAuthorizationHandler builds its implementation by extending
 * AuthorizationErrorHandler. It overrides only authorizationSuccess, which replays the pending
 * resource call. Every other callback keeps the behaviour of that base class.
 */
package com.mirovel.mobile.sdk.android.library.handlers;

/**
 * Deprecated authorization callbacks, mirroring MirovelAuthenticationHandler without a user
 * profile or an invalid profile case.
 */
@Deprecated
public interface MirovelAuthorizationHandler {
    void authorizationSuccess();

    void authorizationError();

    void authorizationErrorNotAuthorized();

    void authorizationErrorInvalidRequest();

    void authorizationErrorInvalidApplication();

    /**
     * remainingFailureCount is passed through from the caller; the interface sets no range for it.
     */
    void authorizationErrorInvalidGrant(int remainingFailureCount);

    void authorizationErrorInvalidGrantType();

    void authorizationErrorInvalidScope();

    void authorizationErrorUnsupportedOS();

    void authorizationErrorInvalidState();

    void authorizationErrorClientRegistrationFailed();

    void authorizationErrorTooManyPinFailures();

    void authorizationErrorNotAuthenticated();

    void authorizationException(Exception exception);
}
