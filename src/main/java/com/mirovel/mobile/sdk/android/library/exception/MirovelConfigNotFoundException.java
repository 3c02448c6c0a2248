/*
 * Unchecked exception that always carries both a message and the underlying cause.
 */
package com.mirovel.mobile.sdk.android.library.exception;

public class MirovelConfigNotFoundException extends RuntimeException {
    public MirovelConfigNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
