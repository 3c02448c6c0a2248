package com.mirovel.mobile.sdk.android.library.handlers;

/**
 * One callback, invoked when the implementer should switch to its fallback way of authenticating.
 */
public interface MirovelAuthenticatorFallbackHandler {
    void triggerFallback();
}
