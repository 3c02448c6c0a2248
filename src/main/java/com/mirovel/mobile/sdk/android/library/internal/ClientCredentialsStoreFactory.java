package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Wraps the provided PreferencesStorage in a new ClientCredentialsStore on each get(). contextHolder is only
 * null-checked and kept.
 */
public final class ClientCredentialsStoreFactory implements Factory {
    private static boolean assertionsDisabled;
    private final ProviderModule contextHolder;
    private final SingletonProvider preferencesProvider;

    private ClientCredentialsStoreFactory(ProviderModule contextHolder, SingletonProvider preferencesProvider) {
        // These checks run only when assertions are enabled for this class.
        if(!assertionsDisabled && contextHolder == null) {
            throw new AssertionError();
        } else {
            this.contextHolder = contextHolder;
            if(!assertionsDisabled && preferencesProvider == null) {
                throw new AssertionError();
            } else {
                this.preferencesProvider = preferencesProvider;
            }
        }
    }

    @Override
    public final Object get() {
        return new ClientCredentialsStore((PreferencesStorage)this.preferencesProvider.get());
    }

    public static ClientCredentialsStoreFactory create(ProviderModule contextHolder, SingletonProvider preferencesProvider) {
        return new ClientCredentialsStoreFactory(contextHolder, preferencesProvider);
    }

    static {
        assertionsDisabled = !ClientCredentialsStoreFactory.class.desiredAssertionStatus();
    }
}
