/*
 * Lets a caller that still supplies the older MirovelAuthorizationHandler receive the outcome of
 * an authentication. It does this by implementing the newer authentication handler and forwarding
 * each callback to its authorization counterpart. Apart from success and invalid profile, each
 * method maps one to one and passes its arguments on unchanged, such as the remaining failure
 * count and the exception. The wrapped handler is fixed at construction, so one adapter serves one
 * handler.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelAuthenticationHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelAuthorizationHandler;
import com.mirovel.mobile.sdk.android.library.model.entity.UserProfile;

/**
 * Passes authentication outcomes on to a deprecated authorization handler. That handler has no
 * profile and no invalid-profile case, so success drops the profile and an invalid profile is
 * reported as a generic error.
 */
@Deprecated
final class AuthorizationHandlerAdapter implements MirovelAuthenticationHandler {

    /**
     * Receives every forwarded call and is never replaced after construction.
     */
    private final MirovelAuthorizationHandler authorizationHandler;

    AuthorizationHandlerAdapter(final MirovelAuthorizationHandler authorizationHandler) {
        this.authorizationHandler = authorizationHandler;
    }

    @Override
    public void authenticationSuccess(final UserProfile profile) {
        authorizationHandler.authorizationSuccess();
    }

    @Override
    public void authenticationError() {
        authorizationHandler.authorizationError();
    }

    @Override
    public void authenticationErrorNotAuthorized() {
        authorizationHandler.authorizationErrorNotAuthorized();
    }

    @Override
    public void authenticationErrorInvalidRequest() {
        authorizationHandler.authorizationErrorInvalidRequest();
    }

    @Override
    public void authenticationErrorInvalidProfile() {
        authorizationHandler.authorizationError();
    }

    @Override
    public void authenticationErrorInvalidApplication() {
        authorizationHandler.authorizationErrorInvalidApplication();
    }

    @Override
    public void authenticationErrorInvalidGrant(final int remainingFailureCount) {
        // The remaining failure count passes through unchanged, so a value of 2 reaches the older
        // handler as 2 and it still knows how many tries remain.
        authorizationHandler.authorizationErrorInvalidGrant(remainingFailureCount);
    }

    @Override
    public void authenticationErrorInvalidGrantType() {
        authorizationHandler.authorizationErrorInvalidGrantType();
    }

    @Override
    public void authenticationErrorInvalidScope() {
        authorizationHandler.authorizationErrorInvalidScope();
    }

    @Override
    public void authenticationErrorUnsupportedOS() {
        authorizationHandler.authorizationErrorUnsupportedOS();
    }

    @Override
    public void authenticationErrorInvalidState() {
        authorizationHandler.authorizationErrorInvalidState();
    }

    @Override
    public void authenticationErrorClientRegistrationFailed() {
        authorizationHandler.authorizationErrorClientRegistrationFailed();
    }

    @Override
    public void authenticationErrorTooManyPinFailures() {
        // Too many PIN failures keeps its own callback here and is not folded into the generic
        // error.
        authorizationHandler.authorizationErrorTooManyPinFailures();
    }

    @Override
    public void authenticationErrorNotAuthenticated() {
        authorizationHandler.authorizationErrorNotAuthenticated();
    }

    @Override
    public void authenticationException(final Exception exception) {
        // The same exception object is forwarded, so its type and cause stay visible to the older
        // handler.
        authorizationHandler.authorizationException(exception);
    }
}
