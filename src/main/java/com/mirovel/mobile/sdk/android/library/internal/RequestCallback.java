/*
 * Callback pair signalling only whether a request succeeded or failed, with no data passed.
 */
package com.mirovel.mobile.sdk.android.library.internal;

public interface RequestCallback {

    void requestSuccess();

    void requestError();

}
