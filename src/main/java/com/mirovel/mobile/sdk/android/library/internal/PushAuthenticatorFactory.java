/*
 * Dependency factory that builds a PushAuthenticator from eight providers. create passes its
 * arguments straight to the private constructor, which null-checks each one when assertions are on
 * and stores it. Each get call then pulls one value from every provider and hands all eight to the
 * PushAuthenticator constructor. Providers are called on each get, never at construction, so a
 * provider's failures surface only when get runs.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;

public final class PushAuthenticatorFactory implements Factory {
    /**
     * Each provider field feeds one PushAuthenticator constructor argument. The casts in get
     * assume the type each provider yields, so a mismatched provider fails there with
     * ClassCastException.
     */
    private final SingletonProvider storageConfigProvider;
    private final SingletonProvider tokenHolderProvider;
    private final SingletonProvider configModelProvider;
    private final SingletonProvider fingerprintAuthenticatorProvider;
    private final SingletonProvider transactionServiceProvider;
    private final SingletonProvider tokenStoreProvider;
    private final SingletonProvider userProfileStoreProvider;
    private final SingletonProvider pushMessageCryptoProvider;
    private final ControllerModule controllerModule;

    @Override
    public final Object get() {
        // Builds a new PushAuthenticator on every call. Only the providers decide whether the
        // dependencies are shared between repositories.
        MirovelClientConfigModel configModel = (MirovelClientConfigModel)this.configModelProvider.get();
        // Kept as Object and passed on uncast, so nothing checks the type of this argument here.
        Object pushMessageCrypto = this.pushMessageCryptoProvider.get();
        StorageConfig storageConfig = (StorageConfig)this.storageConfigProvider.get();
        PushTransactionService transactionService = (PushTransactionService)this.transactionServiceProvider.get();
        TokenStore tokenStore = (TokenStore)this.tokenStoreProvider.get();
        FingerprintAuthenticator fingerprintAuthenticator = (FingerprintAuthenticator)this.fingerprintAuthenticatorProvider.get();
        UserProfileStore userProfileStore = (UserProfileStore)this.userProfileStoreProvider.get();
        TokenHolder tokenHolder = (TokenHolder)this.tokenHolderProvider.get();
        // The argument order follows the PushAuthenticator constructor, not the order the values were
        // fetched above.
        return new PushAuthenticator(configModel, transactionService, storageConfig, pushMessageCrypto, tokenStore, fingerprintAuthenticator, userProfileStore, tokenHolder);
    }

    /**
     * True when assertions are off for this class, which is the JVM default without -ea. The null
     * checks below are then skipped and a null provider is stored, failing only once get calls it.
     */
    private static boolean assertionsDisabled = !PushAuthenticatorFactory.class.desiredAssertionStatus();

    /**
     * Parameter order here differs from both the field order and the PushAuthenticator argument
     * order, so callers must match this list exactly. All providers share one type, so a swapped
     * pair still compiles.
     */
    private PushAuthenticatorFactory(ControllerModule controllerModule, SingletonProvider configModelProvider, SingletonProvider pushMessageCryptoProvider, SingletonProvider storageConfigProvider, SingletonProvider transactionServiceProvider, SingletonProvider tokenStoreProvider, SingletonProvider fingerprintAuthenticatorProvider, SingletonProvider userProfileStoreProvider, SingletonProvider tokenHolderProvider) {
        // Each check runs before its own field is assigned, so the first null argument stops
        // construction with AssertionError.
        if(!assertionsDisabled && controllerModule == null) {
            throw new AssertionError();
        } else {
            this.controllerModule = controllerModule;
            if(!assertionsDisabled && configModelProvider == null) {
                throw new AssertionError();
            } else {
                this.configModelProvider = configModelProvider;
                if(!assertionsDisabled && pushMessageCryptoProvider == null) {
                    throw new AssertionError();
                } else {
                    this.pushMessageCryptoProvider = pushMessageCryptoProvider;
                    if(!assertionsDisabled && storageConfigProvider == null) {
                        throw new AssertionError();
                    } else {
                        this.storageConfigProvider = storageConfigProvider;
                        if(!assertionsDisabled && transactionServiceProvider == null) {
                            throw new AssertionError();
                        } else {
                            this.transactionServiceProvider = transactionServiceProvider;
                            if(!assertionsDisabled && tokenStoreProvider == null) {
                                throw new AssertionError();
                            } else {
                                this.tokenStoreProvider = tokenStoreProvider;
                                if(!assertionsDisabled && fingerprintAuthenticatorProvider == null) {
                                    throw new AssertionError();
                                } else {
                                    this.fingerprintAuthenticatorProvider = fingerprintAuthenticatorProvider;
                                    if(!assertionsDisabled && userProfileStoreProvider == null) {
                                        throw new AssertionError();
                                    } else {
                                        this.userProfileStoreProvider = userProfileStoreProvider;
                                        if(!assertionsDisabled && tokenHolderProvider == null) {
                                            throw new AssertionError();
                                        } else {
                                            // Once this line runs every field is set, and with
                                            // assertions on, none of them is null.
                                            this.tokenHolderProvider = tokenHolderProvider;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Static entry point; it takes arguments in the constructor's order, from controllerModule
     * through tokenHolderProvider.
     */
    public static PushAuthenticatorFactory create(ControllerModule controllerModule, SingletonProvider configModelProvider, SingletonProvider pushMessageCryptoProvider, SingletonProvider storageConfigProvider, SingletonProvider transactionServiceProvider, SingletonProvider tokenStoreProvider, SingletonProvider fingerprintAuthenticatorProvider, SingletonProvider userProfileStoreProvider, SingletonProvider tokenHolderProvider) {
        return new PushAuthenticatorFactory(controllerModule, configModelProvider, pushMessageCryptoProvider, storageConfigProvider, transactionServiceProvider, tokenStoreProvider, fingerprintAuthenticatorProvider, userProfileStoreProvider, tokenHolderProvider);
    }
}
