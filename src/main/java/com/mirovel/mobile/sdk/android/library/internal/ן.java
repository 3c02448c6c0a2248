package com.mirovel.mobile.sdk.android.library.internal;

/**
 * The mobile authentication (push) crypto MirovelClient2 and ProfileFetchHandler call through
 * reflection, over the per-profile storage and the preferences passphrase.
 */
public final class ן {

    private final StorageConfig storageConfig;

    private final ʶ passphrase;

    public ן(final StorageConfig storageConfig, final ʶ passphrase) {
        this.storageConfig = storageConfig;
        this.passphrase = passphrase;
    }
}
