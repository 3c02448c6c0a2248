/*
 * Adapts the client token-request callbacks onto a user authentication handler, so an
 * authentication step can send a token request and have its failures arrive as authentication
 * errors. Subclasses supply only requestSuccess and requestErrorInvalidGrant, while every other
 * request error goes to the one handler held in authenticationHandler.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelAuthenticationHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelClientAuthenticationHandler;

/**
 * Token request outcome during a user authentication: each request error is reported as the
 * matching authentication error. Success and invalid grant depend on the step, so each step
 * gives its own.
 */
abstract class AuthenticationRequestCallback implements MirovelClientAuthenticationHandler {

    /**
     * Package-visible so subclasses report success and invalid grant to the same handler that the
     * shared error mappings use.
     */
    final MirovelAuthenticationHandler authenticationHandler;

    AuthenticationRequestCallback(MirovelAuthenticationHandler authenticationHandler) {
        this.authenticationHandler = authenticationHandler;
    }

    @Override
    public abstract void requestSuccess();

    @Override
    public abstract void requestErrorInvalidGrant();

    @Override
    public void requestError() {
        // A generic request error, such as one with no response or a status other than 400 and 401
        // in reportError, stays a generic authentication error.
        authenticationHandler.authenticationError();
    }

    @Override
    public void requestErrorInvalidRequest() {
        authenticationHandler.authenticationErrorInvalidRequest();
    }

    @Override
    public void requestErrorInvalidApplication() {
        authenticationHandler.authenticationErrorInvalidApplication();
    }

    @Override
    public void requestErrorUnauthorizedClient() {
        // An unauthorized client is reported as the not-authorized error; it is the one mapping
        // whose name changes.
        authenticationHandler.authenticationErrorNotAuthorized();
    }

    @Override
    public void requestErrorInvalidGrantType() {
        authenticationHandler.authenticationErrorInvalidGrantType();
    }

    @Override
    public void requestErrorInvalidProfile() {
        authenticationHandler.authenticationErrorInvalidProfile();
    }

    @Override
    public void requestErrorInvalidScope() {
        authenticationHandler.authenticationErrorInvalidScope();
    }

    @Override
    public void requestErrorNotAuthenticated() {
        authenticationHandler.authenticationErrorNotAuthenticated();
    }
}
