/*
 * Checked exception that carries only a message, with no underlying cause.
 */
package com.mirovel.mobile.sdk.android.library.exception;

public class MirovelClientNotValidatedException extends Exception {
    public MirovelClientNotValidatedException(String message) {
        super(message);
    }
}
