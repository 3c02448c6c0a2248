/*
 * Supplies SignedObjectVerifier instances to dependency injection, building each one from four
 * providers: the Context, the MirovelClientConfigModel, the HttpClientsProvider and the
 * ClientCredentialsStore. create() passes them to the private constructor, which rejects nulls in
 * argument order when assertions are on. get() pulls from every provider on each call, so each
 * verifier gets whatever those providers currently yield.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;

import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;

public final class SignedObjectVerifierFactory implements Factory {
    /**
     * Set once in the static initializer; true means the constructor's null checks are skipped.
     */
    private static boolean assertionsDisabled;
    /**
     * Stored after its null check but not read by get().
     */
    private final ModelModule modelModule;
    private final SingletonProvider contextProvider;
    private final SingletonProvider configModelProvider;
    private final SingletonProvider httpClientsProvider;
    private final SingletonProvider credentialsStoreProvider;

    private SignedObjectVerifierFactory(ModelModule modelModule, SingletonProvider contextProvider, SingletonProvider configModelProvider, SingletonProvider httpClientsProvider, SingletonProvider credentialsStoreProvider) {
        // With assertions disabled, a null argument is stored without complaint and only fails
        // later, as a NullPointerException when get() calls that provider.
        if(!assertionsDisabled && modelModule == null) {
            throw new AssertionError();
        } else {
            this.modelModule = modelModule;
            if(!assertionsDisabled && contextProvider == null) {
                throw new AssertionError();
            } else {
                this.contextProvider = contextProvider;
                if(!assertionsDisabled && configModelProvider == null) {
                    throw new AssertionError();
                } else {
                    this.configModelProvider = configModelProvider;
                    if(!assertionsDisabled && httpClientsProvider == null) {
                        throw new AssertionError();
                    } else {
                        this.httpClientsProvider = httpClientsProvider;
                        if(!assertionsDisabled && credentialsStoreProvider == null) {
                            throw new AssertionError();
                        } else {
                            this.credentialsStoreProvider = credentialsStoreProvider;
                        }
                    }
                }
            }
        }
    }

    @Override
    public final Object get() {
        // The casts follow the constructor's parameter order. A provider that returns the wrong
        // type throws ClassCastException at this call.
        return new SignedObjectVerifier((Context)this.contextProvider.get(), (MirovelClientConfigModel)this.configModelProvider.get(), (HttpClientsProvider)this.httpClientsProvider.get(), (ClientCredentialsStore)this.credentialsStoreProvider.get());
    }

    /**
     * Arguments map one-to-one onto the fields. Swapping two providers still compiles, since all
     * share the SingletonProvider type, and fails only at the casts in get().
     */
    public static SignedObjectVerifierFactory create(ModelModule modelModule, SingletonProvider contextProvider, SingletonProvider configModelProvider, SingletonProvider httpClientsProvider, SingletonProvider credentialsStoreProvider) {
        return new SignedObjectVerifierFactory(modelModule, contextProvider, configModelProvider, httpClientsProvider, credentialsStoreProvider);
    }

    static {
        assertionsDisabled = !SignedObjectVerifierFactory.class.desiredAssertionStatus();
    }
}
