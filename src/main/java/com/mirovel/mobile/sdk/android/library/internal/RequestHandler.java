/*
 * Callback pair for a request: the response text on success, or a bare error signal.
 */
package com.mirovel.mobile.sdk.android.library.internal;

public interface RequestHandler {
    void requestSuccess(String response);

    void requestError();
}
