package com.mirovel.mobile.sdk.android.library.handlers;

/**
 * The callback interface that must be implemented to receive feedback about a user profile deregistration action
 */
public interface MirovelDeregisterUserProfileHandler {
    /**
     * Called after the deregistration has finished successfully
     */
    void onSuccess();

    /**
     * Called after the deregistration has errored out
     */
    void onRequestError();

}
