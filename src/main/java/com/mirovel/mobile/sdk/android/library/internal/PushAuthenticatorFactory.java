package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;

public final class PushAuthenticatorFactory implements Factory {
    private final SingletonProvider userProfileStorageFactoryProvider;
    private final SingletonProvider sessionTokenHolderProvider;
    private final SingletonProvider configModelProvider;
    private final SingletonProvider fingerprintAuthenticatorProvider;
    private final SingletonProvider resourceFetcherProvider;
    private final SingletonProvider authServiceProvider;
    private final SingletonProvider userProfileStoreProvider;
    private final SingletonProvider objectProvider;
    private final ControllerModule contextProvider;

    @Override
    public final Object get() {
        // Builds a new PushAuthenticator on every call. Only the providers decide whether the
        // dependencies are shared between repositories.
        MirovelClientConfigModel configModel = (MirovelClientConfigModel)this.configModelProvider.get();
        Object object = this.objectProvider.get();
        StorageConfig userProfileStorageFactory = (StorageConfig)this.userProfileStorageFactoryProvider.get();
        PushTransactionService resourceFetcher = (PushTransactionService)this.resourceFetcherProvider.get();
        TokenStore authService = (TokenStore)this.authServiceProvider.get();
        FingerprintAuthenticator fingerprintAuthenticator = (FingerprintAuthenticator)this.fingerprintAuthenticatorProvider.get();
        UserProfileStore userProfileStore = (UserProfileStore)this.userProfileStoreProvider.get();
        TokenHolder sessionTokenHolder = (TokenHolder)this.sessionTokenHolderProvider.get();
        // The argument order follows the PushAuthenticator constructor, not the order the values were
        // fetched above.
        return new PushAuthenticator(configModel, resourceFetcher, userProfileStorageFactory, object, authService, fingerprintAuthenticator, userProfileStore, sessionTokenHolder);
    }

    /**
     * Computed once at class load. When assertions are off, every null check below is skipped.
     */
    private static boolean assertionsDisabled = !PushAuthenticatorFactory.class.desiredAssertionStatus();

    /**
     * Each check runs just before its field is assigned, in parameter order. With assertions off,
     * a null provider is stored and only fails when get() calls it. Every path either assigns or
     * throws, so all final fields are set.
     */
    private PushAuthenticatorFactory(ControllerModule contextProvider, SingletonProvider configModelProvider, SingletonProvider objectProvider, SingletonProvider userProfileStorageFactoryProvider, SingletonProvider resourceFetcherProvider, SingletonProvider authServiceProvider, SingletonProvider fingerprintAuthenticatorProvider, SingletonProvider userProfileStoreProvider, SingletonProvider sessionTokenHolderProvider) {
        if(!assertionsDisabled && contextProvider == null) {
            throw new AssertionError();
        } else {
            this.contextProvider = contextProvider;
            if(!assertionsDisabled && configModelProvider == null) {
                throw new AssertionError();
            } else {
                this.configModelProvider = configModelProvider;
                if(!assertionsDisabled && objectProvider == null) {
                    throw new AssertionError();
                } else {
                    this.objectProvider = objectProvider;
                    if(!assertionsDisabled && userProfileStorageFactoryProvider == null) {
                        throw new AssertionError();
                    } else {
                        this.userProfileStorageFactoryProvider = userProfileStorageFactoryProvider;
                        if(!assertionsDisabled && resourceFetcherProvider == null) {
                            throw new AssertionError();
                        } else {
                            this.resourceFetcherProvider = resourceFetcherProvider;
                            if(!assertionsDisabled && authServiceProvider == null) {
                                throw new AssertionError();
                            } else {
                                this.authServiceProvider = authServiceProvider;
                                if(!assertionsDisabled && fingerprintAuthenticatorProvider == null) {
                                    throw new AssertionError();
                                } else {
                                    this.fingerprintAuthenticatorProvider = fingerprintAuthenticatorProvider;
                                    if(!assertionsDisabled && userProfileStoreProvider == null) {
                                        throw new AssertionError();
                                    } else {
                                        this.userProfileStoreProvider = userProfileStoreProvider;
                                        if(!assertionsDisabled && sessionTokenHolderProvider == null) {
                                            throw new AssertionError();
                                        } else {
                                            this.sessionTokenHolderProvider = sessionTokenHolderProvider;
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
     * This is the only way to create instances, since the constructor is private.
     */
    public static PushAuthenticatorFactory create(ControllerModule contextProvider, SingletonProvider configModelProvider, SingletonProvider objectProvider, SingletonProvider userProfileStorageFactoryProvider, SingletonProvider resourceFetcherProvider, SingletonProvider authServiceProvider, SingletonProvider fingerprintAuthenticatorProvider, SingletonProvider userProfileStoreProvider, SingletonProvider sessionTokenHolderProvider) {
        return new PushAuthenticatorFactory(contextProvider, configModelProvider, objectProvider, userProfileStorageFactoryProvider, resourceFetcherProvider, authServiceProvider, fingerprintAuthenticatorProvider, userProfileStoreProvider, sessionTokenHolderProvider);
    }
}
