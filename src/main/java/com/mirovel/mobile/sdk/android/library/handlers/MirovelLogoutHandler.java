package com.mirovel.mobile.sdk.android.library.handlers;

/**
 * Two callbacks, one for a successful logout and one for a failed logout.
 */
public interface MirovelLogoutHandler {
    void logoutSuccess();

    void logoutError();
}
