/*
 * A callback pair for an operation that either succeeds without a value or fails with an
 * Exception.
 */
package com.mirovel.mobile.sdk.android.library.internal;

public interface ResultCallback
{
    public void readSuccess();

    public void readException(final Exception exception);
}
