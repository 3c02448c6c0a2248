/*
 * Supplies a ProtectedPreferenceGuard on each get() by passing the Context from its provider to
 * StorageModule.provideFileStorage. That method is static, so the stored StorageModule instance is
 * never read.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;

public final class ProtectedPreferenceGuardFactory implements Factory {
    private static boolean assertionsDisabled = !ProtectedPreferenceGuardFactory.class.desiredAssertionStatus();
    private final StorageModule storageModule;
    private final SingletonProvider contextProvider;

    @Override
    public final Object get() {
        // No caching here: each call constructs a new guard from the Context the provider returns
        // at that moment.
        return StorageModule.provideFileStorage((Context) contextProvider.get());
    }

    private ProtectedPreferenceGuardFactory(StorageModule storageModule, SingletonProvider contextProvider) {
        // With assertions enabled, a null argument throws AssertionError before any later field is
        // set.
        if (!assertionsDisabled && storageModule == null) {
            throw new AssertionError();
        }
        this.storageModule = storageModule;
        if (!assertionsDisabled && contextProvider == null) {
            throw new AssertionError();
        }
        this.contextProvider = contextProvider;
    }

    public static ProtectedPreferenceGuardFactory create(StorageModule storageModule, SingletonProvider contextProvider) {
        return new ProtectedPreferenceGuardFactory(storageModule, contextProvider);
    }
}
