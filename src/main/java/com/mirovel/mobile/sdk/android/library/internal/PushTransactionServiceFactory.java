package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Each get() builds a new PushTransactionService from freshly read providers. The component is stored but
 * not used by get().
 */
public final class PushTransactionServiceFactory implements Factory {
    private static boolean assertionsDisabled = !PushTransactionServiceFactory.class.desiredAssertionStatus();

    private final ServiceModule component;
    private final SingletonProvider serviceConfigProvider;
    private final SingletonProvider loggerProvider;

    @Override
    public final Object get() {
        // A provider bound to the wrong type fails here with ClassCastException.
        PushTransactionApi serviceConfig = (PushTransactionApi) serviceConfigProvider.get();
        ClientCredentialsStore logger = (ClientCredentialsStore) loggerProvider.get();
        return new PushTransactionService(serviceConfig, logger);
    }

    private PushTransactionServiceFactory(ServiceModule component,
        SingletonProvider serviceConfigProvider,
        SingletonProvider loggerProvider) {
        // Checks run only with assertions enabled and stop at the first null argument, in
        // parameter order. With assertions off, nulls are stored as given.
        if (!assertionsDisabled && component == null) {
            throw new AssertionError();
        } else {
            this.component = component;
            if (!assertionsDisabled && serviceConfigProvider == null) {
                throw new AssertionError();
            } else {
                this.serviceConfigProvider = serviceConfigProvider;
                if (!assertionsDisabled && loggerProvider == null) {
                    throw new AssertionError();
                } else {
                    this.loggerProvider = loggerProvider;
                }
            }
        }
    }

    public static PushTransactionServiceFactory create(ServiceModule component,
        SingletonProvider serviceConfigProvider,
        SingletonProvider loggerProvider) {
        return new PushTransactionServiceFactory(component, serviceConfigProvider, loggerProvider);
    }
}
