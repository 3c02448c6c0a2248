/*
 * Provider that returns whatever UserProfileStoreFactory.createFingerprintRefreshToken builds from
 * a Context and a StorageConfig. Both are pulled from injected providers on each get(). Instances
 * come only from create(), which forwards to the private constructor that stores the three
 * dependencies.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;

public final class FingerprintRefreshTokenKeyStoreFactory implements Factory {

    /**
     * Fixed at class load. When assertions are disabled, the constructor's null checks are skipped
     * and null dependencies are stored as given.
     */
    private static boolean $assertionsDisabled = !FingerprintRefreshTokenKeyStoreFactory.class.desiredAssertionStatus();
    private final SecretStoreModule secretStoreModule;
    private final Factory contextProvider;
    private final Factory storageConfigProvider;

    @Override
    public final Object get() {
        // Both providers are queried on every call, so nothing is cached here. A provider that
        // returns the wrong type fails with ClassCastException.
        return UserProfileStoreFactory.createFingerprintRefreshToken((Context) this.contextProvider.get(), (StorageConfig) this.storageConfigProvider.get());
    }

    private FingerprintRefreshTokenKeyStoreFactory(final SecretStoreModule secretStoreModule, final Factory contextProvider, final Factory storageConfigProvider) {
        if (!$assertionsDisabled && secretStoreModule == null) {
            throw new AssertionError();
        } else {
            this.secretStoreModule = secretStoreModule;
            if (!$assertionsDisabled && contextProvider == null) {
                throw new AssertionError();
            } else {
                this.contextProvider = contextProvider;
                if (!$assertionsDisabled && storageConfigProvider == null) {
                    throw new AssertionError();
                } else {
                    this.storageConfigProvider = storageConfigProvider;
                }
            }
        }
    }

    public static FingerprintRefreshTokenKeyStoreFactory create(
            final SecretStoreModule secretStoreModule,
            final Factory contextProvider,
            final Factory storageConfigProvider) {
        return new FingerprintRefreshTokenKeyStoreFactory(secretStoreModule, contextProvider, storageConfigProvider);
    }
}
