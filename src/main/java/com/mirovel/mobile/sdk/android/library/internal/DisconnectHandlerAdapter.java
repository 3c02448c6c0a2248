/*
 * Lets a caller that still uses the deprecated disconnect handler receive deregistration results:
 * onSuccess becomes disconnectSuccess and onRequestError becomes disconnectError, with nothing
 * else done in between.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelDeregisterUserProfileHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelDisconnectHandler;

/**
 * Passes the outcome of a profile deregistration on to a deprecated disconnect handler.
 */
@Deprecated
final class DisconnectHandlerAdapter implements MirovelDeregisterUserProfileHandler {

    /**
     * The constructor does not check for null, so a null handler fails with NullPointerException
     * only when a callback arrives.
     */
    private final MirovelDisconnectHandler disconnectHandler;

    DisconnectHandlerAdapter(final MirovelDisconnectHandler disconnectHandler) {
        this.disconnectHandler = disconnectHandler;
    }

    @Override
    public void onSuccess() {
        disconnectHandler.disconnectSuccess();
    }

    @Override
    public void onRequestError() {
        disconnectHandler.disconnectError();
    }
}
