package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Provides a {@link DeviceStore} backed by the storage obtained from the given {@link DependencyProvider}.
 */
public final class StorageFactory implements ClientProvider {

    private final ContextProvider2 tokenSource;

    private final DependencyProvider storageSource;

    @Override
    public Object get() {
        // Each call returns a new DeviceStore. storageSource must return a PreferencesStorage, or
        // the cast throws ClassCastException.
        return new DeviceStore(((PreferencesStorage)storageSource.get()));
    }

    private StorageFactory(final ContextProvider2 tokenSourceIn, final DependencyProvider storageSourceIn) {
        // These checks run only when assertions are enabled; otherwise null providers are
        // accepted.
        assert (tokenSourceIn != null);
        tokenSource = tokenSourceIn;
        assert (storageSourceIn != null);
        storageSource = storageSourceIn;
    }

    /**
     * Creates a {@link StorageFactory} for the given providers.
     *
     * @param tokenSourceIn provider of {@link ContextProvider2} type
     * @param storageSourceIn provider of the storage
     */
    public static StorageFactory create(final ContextProvider2 tokenSourceIn, final DependencyProvider storageSourceIn) {
        return new StorageFactory(tokenSourceIn, storageSourceIn);
    }
}
