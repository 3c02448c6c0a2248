package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Each get() reads every provider again and builds a new ClientAuthenticationManager. The
 * component is stored but not used by get().
 */
public final class ClientAuthenticationManagerFactory implements Factory {
    private static boolean assertionsDisabled = !ClientAuthenticationManagerFactory.class.desiredAssertionStatus();

    private final ServiceModule component;
    private final SingletonProvider messageProvider;
    private final SingletonProvider clientConfigProvider;
    private final SingletonProvider clientProvider;
    private final SingletonProvider jsonProvider;
    private final SingletonProvider loggerProvider;

    @Override
    public final Object get() {
        // A provider bound to the wrong type fails here with ClassCastException, not at
        // construction.
        SignedObjectVerifier clientConfig = (SignedObjectVerifier) clientConfigProvider.get();
        ClientRegistrar client = (ClientRegistrar) clientProvider.get();
        TokenHolder message = (TokenHolder) messageProvider.get();
        OAuthApi json = (OAuthApi) jsonProvider.get();
        ClientCredentialsStore logger = (ClientCredentialsStore) loggerProvider.get();
        // The constructor takes json first and logger last, which is not the order the providers
        // are read in.
        return new ClientAuthenticationManager(json, clientConfig, client, message, logger);
    }

    /**
     * Parameter order (clientConfig, client, message) differs from field order, and create must
     * pass them identically.
     */
    private ClientAuthenticationManagerFactory(ServiceModule component, SingletonProvider clientConfigProvider, SingletonProvider clientProvider, SingletonProvider messageProvider, SingletonProvider jsonProvider, SingletonProvider loggerProvider) {
        // The checks run only when assertions are enabled. The first null in parameter order
        // throws AssertionError. Otherwise nulls are stored and fail later in get().
        if (assertionsDisabled || component != null) {
            this.component = component;
            if (assertionsDisabled || clientConfigProvider != null) {
                this.clientConfigProvider = clientConfigProvider;
                if (assertionsDisabled || clientProvider != null) {
                    this.clientProvider = clientProvider;
                    if (assertionsDisabled || messageProvider != null) {
                        this.messageProvider = messageProvider;
                        if (assertionsDisabled || jsonProvider != null) {
                            this.jsonProvider = jsonProvider;
                            if (assertionsDisabled || loggerProvider != null) {
                                this.loggerProvider = loggerProvider;
                            } else {
                                throw new AssertionError();
                            }
                        } else {
                            throw new AssertionError();
                        }
                    } else {
                        throw new AssertionError();
                    }
                } else {
                    throw new AssertionError();
                }
            } else {
                throw new AssertionError();
            }
        } else {
            throw new AssertionError();
        }
    }

    public static ClientAuthenticationManagerFactory create(ServiceModule component, SingletonProvider clientConfigProvider, SingletonProvider clientProvider, SingletonProvider messageProvider, SingletonProvider jsonProvider, SingletonProvider loggerProvider) {
        return new ClientAuthenticationManagerFactory(component, clientConfigProvider, clientProvider, messageProvider, jsonProvider, loggerProvider);
    }
}
