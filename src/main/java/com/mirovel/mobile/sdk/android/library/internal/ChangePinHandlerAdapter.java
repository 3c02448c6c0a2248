/*
 * Wraps the public change-PIN handler so the PIN change flow can report through the authentication
 * callbacks it already uses, plus handleInvalidClient. Each callback makes exactly one call on the
 * wrapped handler and keeps no state of its own. An invalid grant during the change is taken as a
 * wrong current PIN, and its remaining count is passed on as the number of tries left.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelChangePinHandler;
import com.mirovel.mobile.sdk.android.library.model.entity.UserProfile;

/**
 * Passes the outcome of a PIN change on to the public change-PIN handler. Success, an invalid
 * client, a wrong current PIN, too many failures and exceptions have their own callbacks; every
 * other error is a generic pinChangeError.
 */
final class ChangePinHandlerAdapter implements ChangePinHandler {

    /**
     * Fixed at construction; it is the only object any callback talks to.
     */
    private final MirovelChangePinHandler changePinHandler;

    ChangePinHandlerAdapter(final MirovelChangePinHandler changePinHandler) {
        this.changePinHandler = changePinHandler;
    }

    @Override
    public void authenticationSuccess(final UserProfile profile) {
        // The profile from the authentication is ignored; the public handler hears only that the
        // PIN changed.
        changePinHandler.pinChanged();
    }

    @Override
    public void handleInvalidClient() {
        changePinHandler.pinChangeErrorInvalidClient();
    }

    @Override
    public void authenticationErrorInvalidGrant(final int remainingFailureCount) {
        // For example, a remaining count of 2 reaches invalidCurrentPin as 2.
        changePinHandler.invalidCurrentPin(remainingFailureCount);
    }

    @Override
    public void authenticationErrorTooManyPinFailures() {
        changePinHandler.pinChangeErrorTooManyPinFailures();
    }

    @Override
    public void authenticationException(final Exception exception) {
        changePinHandler.pinChangeException(exception);
    }

    @Override
    public void authenticationError() {
        // From here on, each remaining error collapses into pinChangeError, so the public handler
        // cannot tell these cases apart; giving a case its own reaction means mapping it to a
        // separate method here.
        changePinHandler.pinChangeError();
    }

    @Override
    public void authenticationErrorNotAuthorized() {
        changePinHandler.pinChangeError();
    }

    @Override
    public void authenticationErrorInvalidRequest() {
        changePinHandler.pinChangeError();
    }

    @Override
    public void authenticationErrorInvalidProfile() {
        changePinHandler.pinChangeError();
    }

    @Override
    public void authenticationErrorInvalidApplication() {
        changePinHandler.pinChangeError();
    }

    @Override
    public void authenticationErrorInvalidGrantType() {
        changePinHandler.pinChangeError();
    }

    @Override
    public void authenticationErrorInvalidScope() {
        changePinHandler.pinChangeError();
    }

    @Override
    public void authenticationErrorUnsupportedOS() {
        changePinHandler.pinChangeError();
    }

    @Override
    public void authenticationErrorInvalidState() {
        changePinHandler.pinChangeError();
    }

    @Override
    public void authenticationErrorClientRegistrationFailed() {
        changePinHandler.pinChangeError();
    }

    @Override
    public void authenticationErrorNotAuthenticated() {
        // Not authenticated is also generic, unlike too many PIN failures, which keeps its own
        // callback.
        changePinHandler.pinChangeError();
    }
}
