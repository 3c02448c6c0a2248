/*
 * Callback interface with two no-argument void notifications; neither one passes a result or error
 * detail.
 */
package com.mirovel.mobile.sdk.android.library.internal;

public interface StorageCallback {

    void storageSuccess();

    void storageError();
}
