/*
 * Turns each failure of a re-authorization into a call on the resource handler, so code that makes
 * a resource call reuses one set of error mappings and leaves only authorizationSuccess to its
 * subclass. Most cases, among them an invalid grant, an unsupported OS, an invalid state, failed
 * registration, too many PIN failures and not authenticated, collapse into
 * resourceCallErrorAuthenticationFailed. Only not-authorized, invalid request, invalid grant type,
 * invalid scope and exceptions reach other methods.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelAuthorizationHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelErrorResourceHandler;

/**
 * Maps the authorization errors met while a resource call re-authorizes onto the resource
 * handler, as AuthenticationErrorHandler does for client authentication; success is the caller's.
 */
public abstract class AuthorizationErrorHandler<T extends MirovelErrorResourceHandler> implements MirovelAuthorizationHandler {

    /**
     * Set once in the constructor; every callback forwards to it and does nothing else.
     */
    private final T resourceHandler;

    public AuthorizationErrorHandler(final T resourceHandler) {
        this.resourceHandler = resourceHandler;
    }

    @Override
    public void authorizationError() {
        resourceHandler.resourceCallErrorAuthenticationFailed();
    }

    @Override
    public void authorizationErrorNotAuthorized() {
        resourceHandler.getUnauthorizedClient();
    }

    @Override
    public void authorizationErrorInvalidRequest() {
        resourceHandler.resourceCallBadRequest();
    }

    @Override
    public void authorizationErrorInvalidApplication() {
        resourceHandler.resourceCallErrorAuthenticationFailed();
    }

    /**
     * The remaining count is dropped: the resource handler learns only that authentication failed,
     * not how many tries are left.
     */
    @Override
    public void authorizationErrorInvalidGrant(final int remainingFailureCount) {
        resourceHandler.resourceCallErrorAuthenticationFailed();
    }

    @Override
    public void authorizationErrorInvalidGrantType() {
        resourceHandler.getInvalidGrantType();
    }

    @Override
    public void authorizationErrorInvalidScope() {
        resourceHandler.getScopeError();
    }

    @Override
    public void authorizationErrorUnsupportedOS() {
        resourceHandler.resourceCallErrorAuthenticationFailed();
    }

    @Override
    public void authorizationErrorInvalidState() {
        resourceHandler.resourceCallErrorAuthenticationFailed();
    }

    @Override
    public void authorizationErrorClientRegistrationFailed() {
        resourceHandler.resourceCallErrorAuthenticationFailed();
    }

    @Override
    public void authorizationErrorTooManyPinFailures() {
        resourceHandler.resourceCallErrorAuthenticationFailed();
    }

    @Override
    public void authorizationErrorNotAuthenticated() {
        resourceHandler.resourceCallErrorAuthenticationFailed();
    }

    @Override
    public void authorizationException(final Exception exception) {
        // The exception itself is not passed on; the handler gets only a plain resource call
        // error.
        resourceHandler.resourceCallError();
    }
}
