package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelAuthenticationHandler;

/**
 * Authentication outcomes of a PIN change, plus the case where the client itself is rejected
 * during validation.
 */
public interface ChangePinHandler extends MirovelAuthenticationHandler {
    void handleInvalidClient();
}
