package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Gives the value that a TokenRequest carries as its token.
 */
public interface ClientToken {
    String getValue();
}
