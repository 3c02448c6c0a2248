/*
 * Handles the PIN dialog for one request. An entered PIN is used to unlock the stored token
 * through the token store. A cancel answers the request as unauthenticated, with no follow-up on
 * the outcome.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.utils.dialogs.ConfirmationWithPin;

final class PinConfirmationHandler implements ConfirmationWithPin.ConfirmationWithPinHandler {
    final AuthenticationRequest authenticationRequest;
    final PushAuthenticator client;

    PinConfirmationHandler(final PushAuthenticator client, final AuthenticationRequest authenticationRequest) {
        this.client = client;
        this.authenticationRequest = authenticationRequest;
    }

    @Override
    public final void confirmationPositiveClick(final char[] pin) {
        // The PIN array is passed on unchanged; PinTokenCallback sends the unlocked token, or an
        // unauthenticated answer if the read fails.
        client.tokenStore.readToken(client.userProfile, pin, new PinTokenCallback(client, authenticationRequest));
    }

    @Override
    public final void confirmationNegativeClick() {
        client.sendAnswer(authenticationRequest.getTransactionId(), TokenRequest.forUnauthenticated(authenticationRequest), new EmptyRequestCallback(client));
    }
}
