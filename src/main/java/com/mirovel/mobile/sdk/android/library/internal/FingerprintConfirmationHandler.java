/*
 * Maps the three buttons of the fingerprint confirmation dialog to actions on the owning
 * PushAuthenticator for one request. Accept starts a fingerprint read, decline answers the request
 * as unauthenticated, and fallback moves to the PIN flow.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.utils.dialogs.ConfirmationWithFingerprint;

final class FingerprintConfirmationHandler implements ConfirmationWithFingerprint.ConfirmationWithFingerprintHandler {
    final AuthenticationRequest authenticationRequest;
    final PushAuthenticator client;
    final ConfirmationWithFingerprint dialog;

    FingerprintConfirmationHandler(final PushAuthenticator client, final AuthenticationRequest authenticationRequest, final ConfirmationWithFingerprint dialog) {
        this.client = client;
        this.authenticationRequest = authenticationRequest;
        this.dialog = dialog;
    }

    @Override
    public final void confirmationPositiveClick() {
        // The dialog is left open here; authenticateWithFingerprint switches it to its fingerprint
        // prompt and reads the fingerprint-protected token.
        client.authenticateWithFingerprint(authenticationRequest);
    }

    @Override
    public final void confirmationNegativeClick() {
        // The prompt is closed before the unauthenticated answer ends the request, and
        // EmptyRequestCallback ignores that answer's outcome.
        dialog.hideConfirmation();
        client.sendAnswer(authenticationRequest.getTransactionId(), TokenRequest.forUnauthenticated(authenticationRequest), new EmptyRequestCallback(client));
    }

    @Override
    public final void confirmationFallbackClick() {
        dialog.hideConfirmation();
        client.handlePinAuthentication(authenticationRequest);
    }
}
