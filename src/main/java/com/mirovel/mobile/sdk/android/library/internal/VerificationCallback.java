/*
 * Reports whether a signature check passed through onSuccess or failed through onFailure.
 */
package com.mirovel.mobile.sdk.android.library.internal;

public interface VerificationCallback {

    void onSuccess();

    void onFailure();

}
