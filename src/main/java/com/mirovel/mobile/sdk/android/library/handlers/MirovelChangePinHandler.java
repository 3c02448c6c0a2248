package com.mirovel.mobile.sdk.android.library.handlers;

/**
 * The handler called once a pin change request has been fully processed
 */
public interface MirovelChangePinHandler {
    /**
     * Called after a pin change has succeeded
     */
    void pinChanged();

    /**
     * Called after an error has occurred that cannot be categorized more specifically
     */
    void pinChangeError();

    /**
     * Called when the client itself is rejected during the pin change.
     */
    void pinChangeErrorInvalidClient();

    /**
     * Called once no pin attempts remain.
     */
    void pinChangeErrorTooManyPinFailures();

    /**
     * Carries an unexpected exception instead of an error category.
     */
    void pinChangeException(Exception exception);

    /**
     * Callback called when an invalid pin has been provided by the user
     * @param remainingFailureCount The number of attempts that can still be made
     */
    void invalidCurrentPin(int remainingFailureCount);
}
