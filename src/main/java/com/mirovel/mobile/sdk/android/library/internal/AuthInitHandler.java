package com.mirovel.mobile.sdk.android.library.internal;

import android.net.Uri;

/**
 * Receives the authorization URL built when a user registration starts, so the caller can open it.
 */
public interface AuthInitHandler {
    void initAuthentication(Uri authUri);
}
