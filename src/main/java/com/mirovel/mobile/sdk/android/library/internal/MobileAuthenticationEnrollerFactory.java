package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;

/**
 * Factory that creates a new MobileAuthenticationEnroller on every get(). Each dependency is fetched from its
 * provider at call time.
 */
public final class MobileAuthenticationEnrollerFactory implements Factory {

    private static boolean $assertionsDisabled = !MobileAuthenticationEnrollerFactory.class.desiredAssertionStatus();
    private final ControllerModule moduleComponent;
    private final Factory contextProvider;
    private final Factory sessionTokenHolderProvider;
    private final Factory tokenStoreProvider;
    private final Factory requestSenderProvider;
    private final Factory userProfileHolderProvider;
    private final Factory storageConfigProvider;
    private final Factory guardProvider;
    private final DevicePassphraseFactory configInstanceProvider;

    @Override
    public final Object get() {
        // Each cast fixes the type its provider must return. A binding of the wrong type fails
        // here with ClassCastException, not at wiring time.
        Context context = (Context) this.contextProvider.get();
        TokenHolder sessionTokenHolder = (TokenHolder) this.sessionTokenHolderProvider.get();
        ClientCredentialsStore tokenStore = (ClientCredentialsStore) this.tokenStoreProvider.get();
        RequestSender requestSender = (RequestSender) this.requestSenderProvider.get();
        CurrentProfileHolder userProfileHolder = (CurrentProfileHolder) this.userProfileHolderProvider.get();
        StorageConfig storageFactory = (StorageConfig) this.storageConfigProvider.get();
        ProtectedPreferenceGuard guard = (ProtectedPreferenceGuard) this.guardProvider.get();
        // The config instance is passed on as a plain Object, without a cast.
        Object configInstance = this.configInstanceProvider.get();
        // The argument order differs from the order of the fields: userProfileHolder comes before
        // tokenStore and requestSender, and configInstance comes before storageFactory. Keep this
        // order when editing.
        return new MobileAuthenticationEnroller(
                context,
                sessionTokenHolder,
                userProfileHolder,
                tokenStore,
                requestSender,
                configInstance,
                storageFactory,
                guard);
    }

    /**
     * These null checks run only when assertions are enabled. In a normal run a null provider is
     * stored and surfaces as a NullPointerException in get().
     */
    private MobileAuthenticationEnrollerFactory(
            final ControllerModule moduleComponent,
            final Factory contextProvider,
            final Factory sessionTokenHolderProvider,
            final Factory tokenStoreProvider,
            final Factory requestSenderProvider,
            final Factory userProfileHolderProvider,
            final Factory storageConfigProvider,
            final Factory guardProvider,
            final DevicePassphraseFactory configInstanceProvider) {
        if (!$assertionsDisabled && moduleComponent == null) {
            throw new AssertionError();
        } else {
            this.moduleComponent = moduleComponent;
            if (!$assertionsDisabled && contextProvider == null) {
                throw new AssertionError();
            } else {
                this.contextProvider = contextProvider;
                if (!$assertionsDisabled && sessionTokenHolderProvider == null) {
                    throw new AssertionError();
                } else {
                    this.sessionTokenHolderProvider = sessionTokenHolderProvider;
                    if (!$assertionsDisabled && tokenStoreProvider == null) {
                        throw new AssertionError();
                    } else {
                        this.tokenStoreProvider = tokenStoreProvider;
                        if (!$assertionsDisabled && requestSenderProvider == null) {
                            throw new AssertionError();
                        } else {
                            this.requestSenderProvider = requestSenderProvider;
                            if (!$assertionsDisabled && userProfileHolderProvider == null) {
                                throw new AssertionError();
                            } else {
                                this.userProfileHolderProvider = userProfileHolderProvider;
                                if (!$assertionsDisabled && storageConfigProvider == null) {
                                    throw new AssertionError();
                                } else {
                                    this.storageConfigProvider = storageConfigProvider;
                                    if (!$assertionsDisabled && guardProvider == null) {
                                        throw new AssertionError();
                                    } else {
                                        this.guardProvider = guardProvider;
                                        if (!$assertionsDisabled && configInstanceProvider == null) {
                                            throw new AssertionError();
                                        } else {
                                            this.configInstanceProvider = configInstanceProvider;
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
     * The parameter order matches the private constructor, not the MobileAuthenticationEnroller constructor.
     */
    public static MobileAuthenticationEnrollerFactory create(
            final ControllerModule moduleComponent,
            final Factory contextProvider,
            final Factory sessionTokenHolderProvider,
            final Factory tokenStoreProvider,
            final Factory requestSenderProvider,
            final Factory userProfileHolderProvider,
            final Factory storageConfigProvider,
            final Factory guardProvider,
            final DevicePassphraseFactory configInstanceProvider) {
        return new MobileAuthenticationEnrollerFactory(moduleComponent, contextProvider, sessionTokenHolderProvider, tokenStoreProvider, requestSenderProvider, userProfileHolderProvider, storageConfigProvider, guardProvider, configInstanceProvider);
    }
}
