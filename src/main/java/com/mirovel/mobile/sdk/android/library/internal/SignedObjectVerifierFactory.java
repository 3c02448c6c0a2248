package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;

import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;

/**
 * Factory for SignedObjectVerifier. Each get() builds a new verifier from whatever the four
 * providers return at that moment.
 */
public final class SignedObjectVerifierFactory implements Factory {
    private static boolean assertionsDisabled;
    private final ModelModule dependency;
    private final SingletonProvider contextProvider;
    private final SingletonProvider modelProvider;
    private final SingletonProvider httpClientsProvider;
    private final SingletonProvider tokenStoreProvider;

    private SignedObjectVerifierFactory(ModelModule dependency, SingletonProvider contextProvider, SingletonProvider modelProvider, SingletonProvider httpClientsProvider, SingletonProvider tokenStoreProvider) {
        // These checks run only with assertions enabled. With them off, a null provider is stored
        // and fails only when get() dereferences it.
        if(!assertionsDisabled && dependency == null) {
            throw new AssertionError();
        } else {
            this.dependency = dependency;
            if(!assertionsDisabled && contextProvider == null) {
                throw new AssertionError();
            } else {
                this.contextProvider = contextProvider;
                if(!assertionsDisabled && modelProvider == null) {
                    throw new AssertionError();
                } else {
                    this.modelProvider = modelProvider;
                    if(!assertionsDisabled && httpClientsProvider == null) {
                        throw new AssertionError();
                    } else {
                        this.httpClientsProvider = httpClientsProvider;
                        if(!assertionsDisabled && tokenStoreProvider == null) {
                            throw new AssertionError();
                        } else {
                            this.tokenStoreProvider = tokenStoreProvider;
                        }
                    }
                }
            }
        }
    }

    @Override
    public final Object get() {
        // The casts assume each provider yields exactly this type. A mismatch throws
        // ClassCastException here, not at construction.
        return new SignedObjectVerifier((Context)this.contextProvider.get(), (MirovelClientConfigModel)this.modelProvider.get(), (HttpClientsProvider)this.httpClientsProvider.get(), (ClientCredentialsStore)this.tokenStoreProvider.get());
    }

    public static SignedObjectVerifierFactory create(ModelModule dependency, SingletonProvider contextProvider, SingletonProvider modelProvider, SingletonProvider httpClientsProvider, SingletonProvider tokenStoreProvider) {
        return new SignedObjectVerifierFactory(dependency, contextProvider, modelProvider, httpClientsProvider, tokenStoreProvider);
    }

    static {
        // Evaluated once at class load, so the -ea setting at that time decides every later null
        // check.
        assertionsDisabled = !SignedObjectVerifierFactory.class.desiredAssertionStatus();
    }
}
