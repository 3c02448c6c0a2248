package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Wraps the provided PreferencesStorage in a new ClientCredentialsStore on each get(). contextHolder is only
 * null-checked and kept.
 */
public final class ClientFactory3 implements Factory {
    private static boolean assertionsDisabled;
    private final ContextProvider2 contextHolder;
    private final SingletonProvider preferencesProvider;

    private ClientFactory3(ContextProvider2 contextHolder, SingletonProvider preferencesProvider) {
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

    public static ClientFactory3 create(ContextProvider2 contextHolder, SingletonProvider preferencesProvider) {
        return new ClientFactory3(contextHolder, preferencesProvider);
    }

    static {
        assertionsDisabled = !ClientFactory3.class.desiredAssertionStatus();
    }
}
