/*
 * Supplies FingerprintAuthenticator instances to dependency injection. Each one is built from the
 * Context and the UserKeyStore returned by two injected providers. The constructor is private, so
 * instances come only from create(). Every get() builds a new authenticator, and the providers
 * decide whether the key store and context are shared.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;

public final class FingerprintAuthenticatorFactory implements Factory {
    /**
     * Computed once in the static initializer; true means the class was loaded with assertions
     * off.
     */
    private static boolean assertionsDisabled;
    private final ProviderModule providerModule;
    private final SingletonProvider keyStoreProvider;
    private final SingletonProvider contextProvider;

    private FingerprintAuthenticatorFactory(ProviderModule providerModule, SingletonProvider keyStoreProvider, SingletonProvider contextProvider) {
        // These checks run only with assertions enabled. providerModule is stored but never used by
        // get().
        if(!assertionsDisabled && providerModule == null) {
            throw new AssertionError();
        } else {
            this.providerModule = providerModule;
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
        // The key store is fetched before the context. Either cast throws ClassCastException if
        // its provider returns another type.
        UserKeyStore keyStore = (UserKeyStore)this.keyStoreProvider.get();
        return new FingerprintAuthenticator((Context)this.contextProvider.get(), keyStore);
    }

    public static FingerprintAuthenticatorFactory create(ProviderModule providerModule, SingletonProvider keyStoreProvider, SingletonProvider contextProvider) {
        return new FingerprintAuthenticatorFactory(providerModule, keyStoreProvider, contextProvider);
    }

    static {
        assertionsDisabled = !FingerprintAuthenticatorFactory.class.desiredAssertionStatus();
    }
}
