package com.mirovel.mobile.sdk.android.library.internal;

import java.security.GeneralSecurityException;

/**
 * A fingerprint authentication that failed, handed to the decryption callback.
 */
public final class AuthenticationException extends GeneralSecurityException {
    public AuthenticationException() {
    }

    public AuthenticationException(final String message) {
        super(message);
    }
}
