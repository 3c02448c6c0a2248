package com.mirovel.mobile.sdk.android.library.handlers;

import android.net.Uri;

/**
 * Opens the URL the SDK hands out (e.g. the authorization URI).
 */
public interface MirovelURLHandler {
    void onOpenURL(Uri uri);
}
