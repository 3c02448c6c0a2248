package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;

/**
 * Builds a new FingerprintAuthenticator per get(), using the key store and context the providers
 * return at that moment.
 */
public final class FingerprintAuthenticatorFactory implements Factory {
    private static boolean assertionsDisabled;
    private final ProviderModule contextHolder;
    private final SingletonProvider keyStoreProvider;
    private final SingletonProvider contextProvider;

    private FingerprintAuthenticatorFactory(ProviderModule contextHolder, SingletonProvider keyStoreProvider, SingletonProvider contextProvider) {
        // These checks run only with assertions enabled. contextHolder is stored but never used by
        // get().
        if(!assertionsDisabled && contextHolder == null) {
            throw new AssertionError();
        } else {
            this.contextHolder = contextHolder;
            if(!assertionsDisabled && keyStoreProvider == null) {
                throw new AssertionError();
            } else {
                this.keyStoreProvider = keyStoreProvider;
                if(!assertionsDisabled && contextProvider == null) {
                    throw new AssertionError();
                } else {
                    this.contextProvider = contextProvider;
                }
            }
        }
    }

    @Override
    public final Object get() {
        // The key store is fetched before the context. Either cast fails with ClassCastException
        // if a provider yields another type.
        UserKeyStore keyStore = (UserKeyStore)this.keyStoreProvider.get();
        return new FingerprintAuthenticator((Context)this.contextProvider.get(), keyStore);
    }

    public static FingerprintAuthenticatorFactory create(ProviderModule contextHolder, SingletonProvider keyStoreProvider, SingletonProvider contextProvider) {
        return new FingerprintAuthenticatorFactory(contextHolder, keyStoreProvider, contextProvider);
    }

    static {
        assertionsDisabled = !FingerprintAuthenticatorFactory.class.desiredAssertionStatus();
    }
}
