/*
 * Provider that builds a new MobileAuthenticationEnroller from eight dependencies each time get()
 * is called. The static create() passes its nine arguments unchanged to the private constructor,
 * which stores them after null checks that run only with assertions enabled. get() then asks seven
 * Factory providers and the DevicePassphraseFactory for their current values and hands those
 * values to the enroller constructor. Nothing is cached between calls, so each enroller reflects
 * what the providers return at that moment.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;

/**
 * Factory that creates a new MobileAuthenticationEnroller on every get(). Each dependency is fetched from its
 * provider at call time.
 */
public final class MobileAuthenticationEnrollerFactory implements Factory {

    /**
     * Computed once per class load. With assertions disabled, every null check in the constructor
     * is skipped, and a null provider fails only later, as a NullPointerException inside get().
     */
    private static boolean $assertionsDisabled = !MobileAuthenticationEnrollerFactory.class.desiredAssertionStatus();
    private final ControllerModule controllerModule;
    private final Factory contextProvider;
    private final Factory tokenHolderProvider;
    private final Factory credentialsStoreProvider;
    private final Factory requestSenderProvider;
    private final Factory currentProfileHolderProvider;
    private final Factory storageConfigProvider;
    private final Factory preferenceGuardProvider;
    /**
     * Typed as the concrete DevicePassphraseFactory rather than Factory. Its get() result goes to
     * the enroller as a plain Object, with no cast.
     */
    private final DevicePassphraseFactory devicePassphraseFactory;

    @Override
    public final Object get() {
        // Providers are called one at a time in field order. If one throws, the later providers
        // are not called and no enroller is built. Each cast fails with ClassCastException if a
        // provider returns the wrong type.
        Context context = (Context) this.contextProvider.get();
        TokenHolder tokenHolder = (TokenHolder) this.tokenHolderProvider.get();
        ClientCredentialsStore credentialsStore = (ClientCredentialsStore) this.credentialsStoreProvider.get();
        RequestSender requestSender = (RequestSender) this.requestSenderProvider.get();
        CurrentProfileHolder currentProfileHolder = (CurrentProfileHolder) this.currentProfileHolderProvider.get();
        StorageConfig storageConfig = (StorageConfig) this.storageConfigProvider.get();
        ProtectedPreferenceGuard preferenceGuard = (ProtectedPreferenceGuard) this.preferenceGuardProvider.get();
        Object devicePassphrase = this.devicePassphraseFactory.get();
        // The argument order differs from the order of the fields: currentProfileHolder comes before
        // credentialsStore and requestSender, and devicePassphrase comes before storageConfig. Keep this
        // order when editing.
        return new MobileAuthenticationEnroller(
                context,
                tokenHolder,
                currentProfileHolder,
                credentialsStore,
                requestSender,
                devicePassphrase,
                storageConfig,
                preferenceGuard);
    }

    private MobileAuthenticationEnrollerFactory(
            final ControllerModule controllerModule,
            final Factory contextProvider,
            final Factory tokenHolderProvider,
            final Factory credentialsStoreProvider,
            final Factory requestSenderProvider,
            final Factory currentProfileHolderProvider,
            final Factory storageConfigProvider,
            final Factory preferenceGuardProvider,
            final DevicePassphraseFactory devicePassphraseFactory) {
        // The checks run in parameter order, and each field is assigned only after its own check
        // passes. The first null argument therefore raises AssertionError before any later field
        // is set.
        if (!$assertionsDisabled && controllerModule == null) {
            throw new AssertionError();
        } else {
            this.controllerModule = controllerModule;
            if (!$assertionsDisabled && contextProvider == null) {
                throw new AssertionError();
            } else {
                this.contextProvider = contextProvider;
                if (!$assertionsDisabled && tokenHolderProvider == null) {
                    throw new AssertionError();
                } else {
                    this.tokenHolderProvider = tokenHolderProvider;
                    if (!$assertionsDisabled && credentialsStoreProvider == null) {
                        throw new AssertionError();
                    } else {
                        this.credentialsStoreProvider = credentialsStoreProvider;
                        if (!$assertionsDisabled && requestSenderProvider == null) {
                            throw new AssertionError();
                        } else {
                            this.requestSenderProvider = requestSenderProvider;
                            if (!$assertionsDisabled && currentProfileHolderProvider == null) {
                                throw new AssertionError();
                            } else {
                                this.currentProfileHolderProvider = currentProfileHolderProvider;
                                if (!$assertionsDisabled && storageConfigProvider == null) {
                                    throw new AssertionError();
                                } else {
                                    this.storageConfigProvider = storageConfigProvider;
                                    if (!$assertionsDisabled && preferenceGuardProvider == null) {
                                        throw new AssertionError();
                                    } else {
                                        this.preferenceGuardProvider = preferenceGuardProvider;
                                        if (!$assertionsDisabled && devicePassphraseFactory == null) {
                                            throw new AssertionError();
                                        } else {
                                            this.devicePassphraseFactory = devicePassphraseFactory;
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
            final ControllerModule controllerModule,
            final Factory contextProvider,
            final Factory tokenHolderProvider,
            final Factory credentialsStoreProvider,
            final Factory requestSenderProvider,
            final Factory currentProfileHolderProvider,
            final Factory storageConfigProvider,
            final Factory preferenceGuardProvider,
            final DevicePassphraseFactory devicePassphraseFactory) {
        // Arguments pass through in the same order. Most of them share the type Factory, so
        // swapping two still compiles and shows up only as a ClassCastException in get().
        return new MobileAuthenticationEnrollerFactory(controllerModule, contextProvider, tokenHolderProvider, credentialsStoreProvider, requestSenderProvider, currentProfileHolderProvider, storageConfigProvider, preferenceGuardProvider, devicePassphraseFactory);
    }
}
