/*
 * Receives a read's result: the body text, or the exception.
 */
package com.mirovel.mobile.sdk.android.library.internal;

public interface ResponseCallback {
    void readSuccess(String body);
    void readException(Exception e);
}
