package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;

import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;

/**
 * Each get() reads all five providers and builds a new ClientRegistrar. The dependency holder is
 * stored but not used.
 */
public final class ClientRegistrarFactory implements Factory {
    private static boolean assertionsDisabled = !ClientRegistrarFactory.class.desiredAssertionStatus();

    private final ModelModule dependencyHolder;
    private final SingletonProvider modelProvider;
    private final SingletonProvider contextProvider;
    private final SingletonProvider loggerProvider;
    private final SingletonProvider httpFactoryProvider;
    private final SingletonProvider clientConfigProvider;

    @Override
    public final Object get() {
        // The providers are read in constructor-argument order of ClientRegistrar, not in field
        // order. A wrong binding fails here as ClassCastException.
        Context context = (Context) contextProvider.get();
        MirovelClientConfigModel model = (MirovelClientConfigModel) modelProvider.get();
        HttpClientsProvider httpFactory = (HttpClientsProvider) httpFactoryProvider.get();
        SignedObjectVerifier clientConfig = (SignedObjectVerifier) clientConfigProvider.get();
        ClientCredentialsStore logger = (ClientCredentialsStore) loggerProvider.get();
        return new ClientRegistrar(context, model, clientConfig, httpFactory, logger);
    }

    /**
     * Parameter order is context, model, httpFactory, clientConfig, logger, and create must
     * forward it unchanged. Swapping two SingletonProvider arguments still compiles but breaks the
     * casts in get().
     */
    private ClientRegistrarFactory(ModelModule dependencyHolder, SingletonProvider contextProvider, SingletonProvider modelProvider, SingletonProvider httpFactoryProvider, SingletonProvider clientConfigProvider, SingletonProvider loggerProvider) {
        // Checks run only with assertions enabled. The first null in parameter order throws
        // AssertionError.
        if (!assertionsDisabled && dependencyHolder == null) {
            throw new AssertionError();
        } else {
            this.dependencyHolder = dependencyHolder;
            if (!assertionsDisabled && contextProvider == null) {
                throw new AssertionError();
            } else {
                this.contextProvider = contextProvider;
                if (!assertionsDisabled && modelProvider == null) {
                    throw new AssertionError();
                } else {
                    this.modelProvider = modelProvider;
                    if (!assertionsDisabled && httpFactoryProvider == null) {
                        throw new AssertionError();
                    } else {
                        this.httpFactoryProvider = httpFactoryProvider;
                        if (!assertionsDisabled && clientConfigProvider == null) {
                            throw new AssertionError();
                        } else {
                            this.clientConfigProvider = clientConfigProvider;
                            if (!assertionsDisabled && loggerProvider == null) {
                                throw new AssertionError();
                            } else {
                                this.loggerProvider = loggerProvider;
                            }
                        }
                    }
                }
            }
        }
    }

    public static ClientRegistrarFactory create(ModelModule dependencyHolder, SingletonProvider contextProvider, SingletonProvider modelProvider, SingletonProvider httpFactoryProvider, SingletonProvider clientConfigProvider, SingletonProvider loggerProvider) {
        return new ClientRegistrarFactory(dependencyHolder, contextProvider, modelProvider, httpFactoryProvider, clientConfigProvider, loggerProvider);
    }
}
