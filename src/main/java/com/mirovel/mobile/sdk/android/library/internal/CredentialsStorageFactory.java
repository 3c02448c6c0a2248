/*
 * Supplies, on each get(), the PreferencesStorage that StorageModule.provideCredentialsStorage
 * builds from the Context returned by the provider. The StorageModule instance is checked and
 * stored, but the method is static and is called through the class, so the instance is not used.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;

public final class CredentialsStorageFactory implements Factory {
    private static boolean assertionsDisabled = !CredentialsStorageFactory.class.desiredAssertionStatus();
    private final StorageModule storageModule;
    private final SingletonProvider contextProvider;

    @Override
    public final Object get() {
        // No caching: provideCredentialsStorage constructs a new PreferencesStorage on every call.
        return StorageModule.provideCredentialsStorage((Context) contextProvider.get());
    }

    private CredentialsStorageFactory(StorageModule storageModule, SingletonProvider contextProvider) {
        // With assertions enabled, a null storageModule throws before contextProvider is checked
        // or stored.
        if (!assertionsDisabled && storageModule == null) {
            throw new AssertionError();
        }
        this.storageModule = storageModule;
        if (!assertionsDisabled && contextProvider == null) {
            throw new AssertionError();
        }
        this.contextProvider = contextProvider;
    }

    public static CredentialsStorageFactory create(StorageModule storageModule, SingletonProvider contextProvider) {
        return new CredentialsStorageFactory(storageModule, contextProvider);
    }
}
