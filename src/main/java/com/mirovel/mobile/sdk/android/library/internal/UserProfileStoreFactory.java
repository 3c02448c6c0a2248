package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;

/**
 * Builds the per-user key stores for the two refresh-token kinds. Each store is named by a decoded
 * string.
 * Provides a {@link UserProfileStore} backed by the storage obtained from the given {@link SingletonProvider}.
 */
public final class UserProfileStoreFactory implements Factory {
    private static final byte[] encodedStrings = {127, -41, -99, -120, -6, -8, 4, -1, -16, -1, -5, 6, -8, -9, 31, -22, -4, -15, 10, -17, 8, 17, -30, 1, 3, -12, 10, -4, -15, 10, -17, 8, 17, -30, 1, 3, -12};

    @Internal
    @TokenKey(value = "refreshToken")
    static UserKeyStore createRefreshToken(final Context context, final StorageConfig storageConfig) {
        // This differs from the fingerprint variant only by an argument one lower. That keeps the
        // two stores under different names.
        return new UserKeyStore(context, decodeString((byte) (encodedStrings[23] - 1), (byte) (encodedStrings[23] - 1), (byte) (encodedStrings[23] - 1)).intern(), storageConfig);
    }

    @Internal
    @TokenKey(value = "fingerprintRefreshToken")
    static UserKeyStore createFingerprintRefreshToken(final Context context, final StorageConfig storageConfig) {
        return new UserKeyStore(context, decodeString((byte) encodedStrings[23], (byte) encodedStrings[23], (byte) encodedStrings[23]).intern(), storageConfig);
    }

    /**
     * The result holds lengthSeed * 11 + 12 bytes, so lengthSeed = 1 gives 23. The first byte is
     * 114 - valueSeed * 12, and each next byte is the previous one minus the table entry minus 3.
     * Reading starts at index 26 - offsetSeed * 22, for example 4 when offsetSeed is 1.
     */
    private static String decodeString(short lengthSeed, short valueSeed, short offsetSeed) {
        int value = 114 - valueSeed * 12;
        int index = 26 - offsetSeed * 22;
        int size = lengthSeed * 11 + 12;
        byte[] encodedStrings = UserProfileStoreFactory.encodedStrings;
        byte[] result = new byte[size];
        int position = 0;
        int last = size - 1;

        while (true) {

            result[position] = (byte) value;

            // The loop ends right after writing the last byte, before another table read.
            if (position == last) {
                return new String(result, 0);
            }

            position++;
            value -= encodedStrings[index];
            index++;
            value -= 3;
        }
    }


    private final ProviderModule providerModule;

    private final SingletonProvider profilesStorageProvider;

    @Override
    public Object get() {
        // Each call returns a new UserProfileStore. profilesStorageProvider must return a
        // PreferencesStorage, or the cast throws ClassCastException.
        return new UserProfileStore(((PreferencesStorage)profilesStorageProvider.get()));
    }

    private UserProfileStoreFactory(final ProviderModule providerModuleIn, final SingletonProvider profilesStorageProviderIn) {
        // These checks run only when assertions are enabled; otherwise null providers are
        // accepted.
        assert (providerModuleIn != null);
        providerModule = providerModuleIn;
        assert (profilesStorageProviderIn != null);
        profilesStorageProvider = profilesStorageProviderIn;
    }

    /**
     * Creates a {@link UserProfileStoreFactory} for the given providers.
     *
     * @param providerModuleIn provider of {@link ProviderModule} type
     * @param profilesStorageProviderIn provider of the storage
     */
    public static UserProfileStoreFactory create(final ProviderModule providerModuleIn, final SingletonProvider profilesStorageProviderIn) {
        return new UserProfileStoreFactory(providerModuleIn, profilesStorageProviderIn);
    }
}
