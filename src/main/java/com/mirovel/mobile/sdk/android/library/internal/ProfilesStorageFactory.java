/*
 * Supplies the profiles storage to dependency injection by passing the Context from
 * contextProvider to the static StorageModule.provideProfilesStorage on each get(). The
 * storageModule instance is only null-checked, under assertions, and stored; the static call never
 * reads it.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;

public final class ProfilesStorageFactory implements Factory {
    private static boolean assertionsDisabled;
    private final StorageModule storageModule;
    private final SingletonProvider contextProvider;

    private ProfilesStorageFactory(StorageModule storageModule, SingletonProvider contextProvider) {
        if(!assertionsDisabled && storageModule == null) {
            throw new AssertionError();
        } else {
            this.storageModule = storageModule;
            if(!assertionsDisabled && contextProvider == null) {
                throw new AssertionError();
            } else {
                this.contextProvider = contextProvider;
            }
        }
    }

    @Override
    public final Object get() {
        // Delegates anew on every call, so whether the same storage comes back depends on
        // provideProfilesStorage.
        return StorageModule.provideProfilesStorage((Context)this.contextProvider.get());
    }

    public static ProfilesStorageFactory create(StorageModule storageModule, SingletonProvider contextProvider) {
        return new ProfilesStorageFactory(storageModule, contextProvider);
    }

    static {
        assertionsDisabled = !ProfilesStorageFactory.class.desiredAssertionStatus();
    }
}
