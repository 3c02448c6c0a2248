/*
 * Serves a dependency-injection graph through the Factory interface. Instances come only from
 * create(), which hands both providers to the private constructor. Each get() then asks
 * preferencesProvider for its storage again.
 */
package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Wraps the provided PreferencesStorage in a new ClientCredentialsStore on each get(). providerModule is only
 * null-checked and kept.
 */
public final class ClientCredentialsStoreFactory implements Factory {
    /**
     * Set once in the static initializer from desiredAssertionStatus. When true, the constructor
     * skips its null checks and stores null arguments as given.
     */
    private static boolean assertionsDisabled;
    private final ProviderModule providerModule;
    private final SingletonProvider preferencesProvider;

    private ClientCredentialsStoreFactory(ProviderModule providerModule, SingletonProvider preferencesProvider) {
        if(!assertionsDisabled && providerModule == null) {
            throw new AssertionError();
        } else {
            this.providerModule = providerModule;
            if(!assertionsDisabled && preferencesProvider == null) {
                throw new AssertionError();
            } else {
                this.preferencesProvider = preferencesProvider;
            }
        }
    }

    @Override
    public final Object get() {
        // The provider result is cast to PreferencesStorage, so a provider of another type fails
        // here with ClassCastException rather than at construction.
        return new ClientCredentialsStore((PreferencesStorage)this.preferencesProvider.get());
    }

    public static ClientCredentialsStoreFactory create(ProviderModule providerModule, SingletonProvider preferencesProvider) {
        return new ClientCredentialsStoreFactory(providerModule, preferencesProvider);
    }

    static {
        assertionsDisabled = !ClientCredentialsStoreFactory.class.desiredAssertionStatus();
    }
}
