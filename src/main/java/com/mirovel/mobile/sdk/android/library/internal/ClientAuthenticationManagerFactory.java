/*
 * Builds a ClientAuthenticationManager from five SingletonProvider instances. get() casts each
 * provider's result to the type the manager's constructor needs, so every provider must return
 * that type. The constructor is private, so create() is the only way to get a factory; it passes
 * its arguments through in the same order, and the constructor checks each one for null when
 * assertions are enabled.
 */
package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Each get() reads every provider again and builds a new ClientAuthenticationManager. The
 * serviceModule is stored but not used by get().
 */
public final class ClientAuthenticationManagerFactory implements Factory {
    /**
     * Set once when the class loads. When true, the constructor skips every null check and stores
     * each argument, null or not.
     */
    private static boolean assertionsDisabled = !ClientAuthenticationManagerFactory.class.desiredAssertionStatus();

    private final ServiceModule serviceModule;
    /**
     * Each provider field must hold a provider whose get() returns the type cast in get(). A wrong
     * provider is accepted here and fails only on the first get(), with a ClassCastException.
     */
    private final SingletonProvider tokenHolderProvider;
    private final SingletonProvider signedObjectVerifierProvider;
    private final SingletonProvider clientRegistrarProvider;
    private final SingletonProvider oauthApiProvider;
    private final SingletonProvider credentialsStoreProvider;

    @Override
    public final Object get() {
        // The first cast that does not match throws before any later provider is read, and no
        // manager is built.
        SignedObjectVerifier signedObjectVerifier = (SignedObjectVerifier) signedObjectVerifierProvider.get();
        ClientRegistrar clientRegistrar = (ClientRegistrar) clientRegistrarProvider.get();
        TokenHolder tokenHolder = (TokenHolder) tokenHolderProvider.get();
        OAuthApi oauthApi = (OAuthApi) oauthApiProvider.get();
        ClientCredentialsStore credentialsStore = (ClientCredentialsStore) credentialsStoreProvider.get();
        // The constructor takes oauthApi first and credentialsStore last, which is not the order the providers
        // are read in.
        return new ClientAuthenticationManager(oauthApi, signedObjectVerifier, clientRegistrar, tokenHolder, credentialsStore);
    }

    /**
     * Parameter order (signedObjectVerifier, clientRegistrar, tokenHolder) differs from field order, and create must
     * pass them identically.
     */
    private ClientAuthenticationManagerFactory(ServiceModule serviceModule, SingletonProvider signedObjectVerifierProvider, SingletonProvider clientRegistrarProvider, SingletonProvider tokenHolderProvider, SingletonProvider oauthApiProvider, SingletonProvider credentialsStoreProvider) {
        // Each nested test accepts its argument when assertions are disabled or the value is
        // non-null. Otherwise the matching else throws AssertionError. Checking stops at the first
        // null, starting with serviceModule and following parameter order.
        if (assertionsDisabled || serviceModule != null) {
            this.serviceModule = serviceModule;
            if (assertionsDisabled || signedObjectVerifierProvider != null) {
                this.signedObjectVerifierProvider = signedObjectVerifierProvider;
                if (assertionsDisabled || clientRegistrarProvider != null) {
                    this.clientRegistrarProvider = clientRegistrarProvider;
                    if (assertionsDisabled || tokenHolderProvider != null) {
                        this.tokenHolderProvider = tokenHolderProvider;
                        if (assertionsDisabled || oauthApiProvider != null) {
                            this.oauthApiProvider = oauthApiProvider;
                            if (assertionsDisabled || credentialsStoreProvider != null) {
                                this.credentialsStoreProvider = credentialsStoreProvider;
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
            // Reached only when assertions are enabled and serviceModule is null.
            throw new AssertionError();
        }
    }

    /**
     * Arguments go straight through in constructor order. Every provider has the same static type,
     * so passing the verifier, registrar and token-holder providers in field order would still
     * compile.
     */
    public static ClientAuthenticationManagerFactory create(ServiceModule serviceModule, SingletonProvider signedObjectVerifierProvider, SingletonProvider clientRegistrarProvider, SingletonProvider tokenHolderProvider, SingletonProvider oauthApiProvider, SingletonProvider credentialsStoreProvider) {
        return new ClientAuthenticationManagerFactory(serviceModule, signedObjectVerifierProvider, clientRegistrarProvider, tokenHolderProvider, oauthApiProvider, credentialsStoreProvider);
    }
}
