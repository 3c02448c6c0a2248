package com.mirovel.mobile.sdk.android.library.handlers;

/**
 * Callback interface called after the client has been disconnected.
 */
public interface MirovelDisconnectHandler {
    /**
     * Called once the client has been disconnected.
     */
    void disconnectSuccess();

    /**
     * Called after an error occurred when trying to disconnect the client.
     */
    void disconnectError();
}
