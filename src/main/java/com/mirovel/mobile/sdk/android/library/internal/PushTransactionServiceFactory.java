/*
 * Builds a PushTransactionService from a push transaction API and a credentials store, each taken
 * from its own SingletonProvider. create() forwards to the private constructor, which checks all
 * three arguments for null, in order, when assertions are enabled.
 */
package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Each get() builds a new PushTransactionService from freshly read providers. The serviceModule is stored but
 * not used by get().
 */
public final class PushTransactionServiceFactory implements Factory {
    private static boolean assertionsDisabled = !PushTransactionServiceFactory.class.desiredAssertionStatus();

    private final ServiceModule serviceModule;
    private final SingletonProvider pushTransactionApiProvider;
    private final SingletonProvider credentialsStoreProvider;

    @Override
    public final Object get() {
        // Both casts must match what the providers return. A provider passed in the wrong position
        // fails here with ClassCastException, not at construction.
        PushTransactionApi pushTransactionApi = (PushTransactionApi) pushTransactionApiProvider.get();
        ClientCredentialsStore credentialsStore = (ClientCredentialsStore) credentialsStoreProvider.get();
        return new PushTransactionService(pushTransactionApi, credentialsStore);
    }

    private PushTransactionServiceFactory(ServiceModule serviceModule,
        SingletonProvider pushTransactionApiProvider,
        SingletonProvider credentialsStoreProvider) {
        // Checks stop at the first null argument. With assertions disabled, nulls are stored, and
        // a null provider surfaces as a NullPointerException on the first get().
        if (!assertionsDisabled && serviceModule == null) {
            throw new AssertionError();
        } else {
            this.serviceModule = serviceModule;
            if (!assertionsDisabled && pushTransactionApiProvider == null) {
                throw new AssertionError();
            } else {
                this.pushTransactionApiProvider = pushTransactionApiProvider;
                if (!assertionsDisabled && credentialsStoreProvider == null) {
                    throw new AssertionError();
                } else {
                    this.credentialsStoreProvider = credentialsStoreProvider;
                }
            }
        }
    }

    /**
     * Argument order matches the constructor: API provider first, then store provider. Both have
     * the same static type, so swapping them still compiles.
     */
    public static PushTransactionServiceFactory create(ServiceModule serviceModule,
        SingletonProvider pushTransactionApiProvider,
        SingletonProvider credentialsStoreProvider) {
        return new PushTransactionServiceFactory(serviceModule, pushTransactionApiProvider, credentialsStoreProvider);
    }
}
