/*
 * Builds a new ClientRegistrar on every get() from five SingletonProvider instances: the Android
 * Context, the client config model, the HTTP clients holder, the signed-object verifier and the
 * credentials store. The private constructor, reached only through create(), checks each argument
 * for null in order when assertions are enabled and then stores it. modelModule is stored, but
 * get() never reads it.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;

import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;

public final class ClientRegistrarFactory implements Factory {
    /**
     * Computed once from the class's desired assertion status. When true, every null check in the
     * constructor is bypassed.
     */
    private static boolean assertionsDisabled = !ClientRegistrarFactory.class.desiredAssertionStatus();

    private final ModelModule modelModule;
    private final SingletonProvider configModelProvider;
    private final SingletonProvider contextProvider;
    private final SingletonProvider credentialsStoreProvider;
    private final SingletonProvider httpClientsProvider;
    private final SingletonProvider signedObjectVerifierProvider;

    @Override
    public final Object get() {
        // Providers are read into locals in an order different from the one ClientRegistrar takes.
        // This lets the call below pass signedObjectVerifier before httpClients, whatever the read
        // order.
        Context context = (Context) contextProvider.get();
        MirovelClientConfigModel configModel = (MirovelClientConfigModel) configModelProvider.get();
        HttpClientsProvider httpClients = (HttpClientsProvider) httpClientsProvider.get();
        SignedObjectVerifier signedObjectVerifier = (SignedObjectVerifier) signedObjectVerifierProvider.get();
        ClientCredentialsStore credentialsStore = (ClientCredentialsStore) credentialsStoreProvider.get();
        // Argument order here is context, config, verifier, HTTP clients, store. This differs from
        // both the read order above and the factory constructor's parameter order.
        return new ClientRegistrar(context, configModel, signedObjectVerifier, httpClients, credentialsStore);
    }

    /**
     * Parameter order is context, configModel, httpClients, signedObjectVerifier, credentialsStore, and create must
     * forward it unchanged. Swapping two SingletonProvider arguments still compiles but breaks the
     * casts in get().
     */
    private ClientRegistrarFactory(ModelModule modelModule, SingletonProvider contextProvider, SingletonProvider configModelProvider, SingletonProvider httpClientsProvider, SingletonProvider signedObjectVerifierProvider, SingletonProvider credentialsStoreProvider) {
        // Checks run in parameter order and stop at the first null with an AssertionError. With
        // assertions disabled, a null is stored, and a null provider fails only when get() calls
        // it, as a NullPointerException.
        if (!assertionsDisabled && modelModule == null) {
            throw new AssertionError();
        } else {
            this.modelModule = modelModule;
            if (!assertionsDisabled && contextProvider == null) {
                throw new AssertionError();
            } else {
                this.contextProvider = contextProvider;
                if (!assertionsDisabled && configModelProvider == null) {
                    throw new AssertionError();
                } else {
                    this.configModelProvider = configModelProvider;
                    if (!assertionsDisabled && httpClientsProvider == null) {
                        throw new AssertionError();
                    } else {
                        this.httpClientsProvider = httpClientsProvider;
                        if (!assertionsDisabled && signedObjectVerifierProvider == null) {
                            throw new AssertionError();
                        } else {
                            this.signedObjectVerifierProvider = signedObjectVerifierProvider;
                            if (!assertionsDisabled && credentialsStoreProvider == null) {
                                throw new AssertionError();
                            } else {
                                this.credentialsStoreProvider = credentialsStoreProvider;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Forwards all six arguments to the constructor in the same order, so callers must use the
     * constructor's parameter order.
     */
    public static ClientRegistrarFactory create(ModelModule modelModule, SingletonProvider contextProvider, SingletonProvider configModelProvider, SingletonProvider httpClientsProvider, SingletonProvider signedObjectVerifierProvider, SingletonProvider credentialsStoreProvider) {
        return new ClientRegistrarFactory(modelModule, contextProvider, configModelProvider, httpClientsProvider, signedObjectVerifierProvider, credentialsStoreProvider);
    }
}
