/*
 * Keeps each UserProfile as a JSON string under its profile id in PreferencesStorage, with Gson
 * converting in both directions. createProfile only proposes an unused id; the profile is stored
 * once add is called with it. getProfiles treats every stored entry as a profile, so this storage
 * must not hold other data.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.google.gson.Gson;
import com.mirovel.mobile.sdk.android.library.model.entity.UserProfile;

import java.util.Map;
import java.util.TreeSet;

/**
 * Manages the local storage of user profiles
 */
@Internal
public final class UserProfileStore {

    /**
     * One Gson instance serves every serialisation and parse.
     */
    private final Gson gson = new Gson();
    private final PreferencesStorage storage;

    @Tagged
    public UserProfileStore(PreferencesStorage preferencesStorage) {
        this.storage = preferencesStorage;
    }

    public final void add(UserProfile profile) {
        // An existing entry with the same id is replaced without warning.
        storage.putString(profile.getProfileId(), gson.toJson(profile));
    }

    public static UserProfile getDefaultProfile() {
        // Each call returns a new object with the same fixed id, built without reading storage.
        return new UserProfile(decodeString((byte)(-encodedKeys[31]), (byte)(encodedKeys[2]), (byte)(-encodedKeys[31])).intern());
    }

    public final UserProfile createProfile() {
        try {
            final Object userProfileIdGenerator;
            try {
                // One generator instance serves all three attempts; getCause unwraps the
                // reflective wrapper, as in the generate call below.
                userProfileIdGenerator = ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RandomIdGenerator")
                        .getDeclaredConstructor((Class<?>[]) null).newInstance((Object[]) null);
            } catch (Throwable e) {
                throw e.getCause();
            }

            // Up to three ids, each generated with argument 6, are tried, and the first one that
            // is not yet a storage key is returned. Nothing is written, so two calls before add
            // can return the same id.
            for (int i = 0; i < 3; i++) {
                final String profileId;
                try {
                    profileId = (String) ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RandomIdGenerator")
                            .getMethod("generate", int.class).invoke(userProfileIdGenerator, new Object[]{6});
                } catch (Throwable e) {
                    throw e.getCause();
                }
                final UserProfile newUserProfile = new UserProfile(profileId);
                if (!storage.contains(newUserProfile.getProfileId())) {
                    return newUserProfile;
                }
            }

            // Reached only when all three ids collided; the RuntimeException passes through the
            // outer catch and rethrow unchanged.
            throw new RuntimeException(decodeString((byte)(encodedKeys[2]), (byte)(-encodedKeys[31]), (byte)(encodedKeys[2])).intern());
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public final void deleteProfile(UserProfile profile) {
        storage.remove(profile.getProfileId());
    }

    public final boolean profileExists(UserProfile userProfile) {
        return storage.contains(userProfile.getProfileId());
    }

    public final TreeSet<UserProfile> getProfiles() {
        // The TreeSet orders by UserProfile's natural ordering, so UserProfile must be Comparable,
        // and of profiles that compare equal only the first added is kept.
        TreeSet<UserProfile> profiles = new TreeSet<>();
        for (Map.Entry<String, ?> entry : storage.getAll().entrySet()) {
            // toString on each stored value feeds Gson, so an entry that is not profile JSON makes
            // fromJson throw.
            UserProfile profile = gson.fromJson(entry.getValue().toString(), UserProfile.class);
            profiles.add(profile);
        }

        return profiles;
    }

    /**
     * Length is 37 - 31*seed0, the first byte is 85 + 30*seed2, and the table is read from index 4
     * + 5*seed1 onward, each step subtracting the entry and adding 3.
     */
    private static String decodeString(short seed0, int seed1, byte seed2) {
        byte[] fromJSON = encodedKeys;
        int dx = seed2 * 30 + 85;
        int dy = seed1 * 5 + 4;

        byte[] toJSON = new byte[37 - seed0 * 31];
        int i = 0;
        while (true) {
            toJSON[i] = (byte)dx;
            if (i == toJSON.length - 1) {
                return new String(toJSON, 0);
            }
            i++;
            dx = dx - fromJSON[dy++] + 3;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final byte[] encodedKeys = new byte[]{52, -60, 0, -84, 2, 22, -16, 14, 9, -22, 16, 2, -7, 10, 72, -81, 8, 82, -68, 5, -6, 12, -10, 20, -16, 18, 72, -82, 10, 8, -5, -1, 19, 72, -50, -27, 17, -10, 37, -31, 6, 12, 0, 0, 10};
}
