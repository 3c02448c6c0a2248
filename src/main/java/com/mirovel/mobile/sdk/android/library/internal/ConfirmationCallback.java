/*
 * Answers an authentication request from the plain yes/no confirmation dialog. A confirm sends an
 * authenticated token request and a cancel sends an unauthenticated one. Both go through the
 * shared sendAnswer with an EmptyRequestCallback, so the server's outcome is not acted on.
 */
package com.mirovel.mobile.sdk.android.library.internal;

final class ConfirmationCallback implements DialogConfirmation.ConfirmationHandler {
    final AuthenticationRequest authenticationRequest;
    final PushAuthenticator client;

    ConfirmationCallback(final PushAuthenticator client, final AuthenticationRequest authenticationRequest) {
        this.client = client;
        this.authenticationRequest = authenticationRequest;
    }

    @Override
    public final void confirmed() {
        client.sendAnswer(authenticationRequest.getTransactionId(), TokenRequest.forAuthenticated(authenticationRequest), new EmptyRequestCallback(client));
    }

    @Override
    public final void canceled() {
        client.sendAnswer(authenticationRequest.getTransactionId(), TokenRequest.forUnauthenticated(authenticationRequest), new EmptyRequestCallback(client));
    }
}
