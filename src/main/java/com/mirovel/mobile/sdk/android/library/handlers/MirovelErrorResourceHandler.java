package com.mirovel.mobile.sdk.android.library.handlers;

/**
 * The error callbacks of a resource call, and whether the call is already being retried.
 */
public abstract class MirovelErrorResourceHandler {
    private boolean retry;

    public boolean isRetry() {
        return retry;
    }

    public void setRetry(final boolean retry) {
        this.retry = retry;
    }

    public abstract void resourceCallError();

    public abstract void resourceCallBadRequest();

    public abstract void resourceCallErrorAuthenticationFailed();

    public abstract void getUnauthorizedClient();

    public abstract void getScopeError();

    public abstract void getInvalidGrantType();
}
