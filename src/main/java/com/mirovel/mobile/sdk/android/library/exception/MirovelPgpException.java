/*
 * Unchecked exception, built either with a message alone or with a message and the throwable that
 * caused it.
 */
package com.mirovel.mobile.sdk.android.library.exception;

public class MirovelPgpException extends RuntimeException {
    public MirovelPgpException(String message, Throwable cause) {
        super(message, cause);
    }

    public MirovelPgpException(String message) {
        super(message);
    }
}
