package com.mirovel.mobile.sdk.android.library.handlers;

/**
 * Receives the PIN a PIN dialog collected.
 */
public interface MirovelPinProvidedHandler {
    void onPinProvided(char[] pin);
}
