/*
 * Gives out per-profile storage objects backed by PreferencesStorage: four RetryCounters, a
 * PushKeyStore and a KeyStoreWrapper, each under a store name decoded from stringData. For a
 * profile that is not the default, appendProfileId adds a decoded separator and the profile id to
 * the name, so each profile gets its own stores. A null or default profile uses the bare name.
 * clearAttempts empties all six stores for one profile. The constructor decodes the six names into
 * fields, but the getters and clearAttempts decode them again instead of reading those fields.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;

import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;
import com.mirovel.mobile.sdk.android.library.model.entity.UserProfile;

public final class StorageConfig {
    private final Context ctx;
    private final int maxPinRetries;
    private final String pinAttemptsName;
    private final String fingerprintAttemptsName;
    private final String pushPinAttemptsName;
    private final String pushFingerprintAttemptsName;
    private final String pushKeyStoreName;
    private final String secretKeyStoreName;
    private static final byte[] stringData;
    private static int hash;

    public StorageConfig(Context context, MirovelClientConfigModel clientConfig) {
        // All six names share the first argument stringData[4]. They differ in length (second
        // argument + 1) and in the start index (134 - third argument). Example: the push PIN name
        // uses stringData[27] = 25 and position 75, so it is 26 bytes read from index 59.
        this.pinAttemptsName = decode(stringData[4], stringData[69], (short)((int)stringData[69]));
        this.fingerprintAttemptsName = decode(stringData[4], stringData[27], (short)((int)stringData[27] << 2));
        this.pushPinAttemptsName = decode(stringData[4], stringData[27], (short)75);
        this.pushFingerprintAttemptsName = decode(stringData[4], stringData[16], (short)((int)stringData[51] - 1));
        // hash is 245, and 245 & 379 = 113, so this name is read from index 21.
        this.pushKeyStoreName = decode(stringData[4], stringData[14], (short)(hash & 379));
        this.secretKeyStoreName = decode(stringData[4], stringData[69], (short)130);
        this.ctx = context;
        // The same limit applies to every RetryCounter, including the fingerprint and push
        // counters.
        this.maxPinRetries = clientConfig.getMaxPinFailures();
    }

    /**
     * The decode arguments in each getter must match the matching line in clearAttempts.
     * Otherwise clearing misses that store.
     */
    public final RetryCounter getPinAttempts(UserProfile userProfile) {
        // Each call creates a new PreferencesStorage and RetryCounter, and nothing is cached here.
        // Repeated calls give fresh objects over the same named store.
        return new RetryCounter(new PreferencesStorage(this.ctx, appendProfileId(userProfile, decode(stringData[4], stringData[69], (short)((int)stringData[69])))), this.maxPinRetries);
    }

    public final RetryCounter getFingerprintAttempts(UserProfile userProfile) {
        return new RetryCounter(new PreferencesStorage(this.ctx, appendProfileId(userProfile, decode(stringData[4], stringData[27], (short)((int)stringData[27] << 2)))), this.maxPinRetries);
    }

    public final RetryCounter getPushPinAttempts(UserProfile userProfile) {
        return new RetryCounter(new PreferencesStorage(this.ctx, appendProfileId(userProfile, decode(stringData[4], stringData[27], (short)75))), this.maxPinRetries);
    }

    public final RetryCounter getPushFingerprintAttempts(UserProfile userProfile) {
        return new RetryCounter(new PreferencesStorage(this.ctx, appendProfileId(userProfile, decode(stringData[4], stringData[16], (short)((int)stringData[51] - 1)))), this.maxPinRetries);
    }

    public final PushKeyStore getPushKeyStore(UserProfile userProfile) {
        return new PushKeyStore(new PreferencesStorage(this.ctx, appendProfileId(userProfile, decode(stringData[4], stringData[14], (short)(hash & 379)))));
    }

    /**
     * Like the push key store, this one takes no retry limit.
     */
    public final KeyStoreWrapper getSecretKeyStore(UserProfile userProfile) {
        return new KeyStoreWrapper(new PreferencesStorage(this.ctx, appendProfileId(userProfile, decode(stringData[4], stringData[69], (short)130))));
    }

    /**
     * Clears the push key store and the secret key store along with the four counters, so one call
     * wipes everything this class names for the profile.
     */
    public final void clearAttempts(UserProfile userProfile) {
        new PreferencesStorage(this.ctx, appendProfileId(userProfile, decode(stringData[4], stringData[69], (short)((int)stringData[69])))).clear();
        new PreferencesStorage(this.ctx, appendProfileId(userProfile, decode(stringData[4], stringData[27], (short)((int)stringData[27] << 2)))).clear();
        new PreferencesStorage(this.ctx, appendProfileId(userProfile, decode(stringData[4], stringData[27], (short)75))).clear();
        new PreferencesStorage(this.ctx, appendProfileId(userProfile, decode(stringData[4], stringData[16], (short)((int)stringData[51] - 1)))).clear();
        new PreferencesStorage(this.ctx, appendProfileId(userProfile, decode(stringData[4], stringData[14], (short)(hash & 379)))).clear();
        new PreferencesStorage(this.ctx, appendProfileId(userProfile, decode(stringData[4], stringData[69], (short)130))).clear();
    }

    /**
     * The separator is decoded with stringData[53] for all three arguments. A null profile never
     * reaches isDefault(), because of the null check.
     */
    private static String appendProfileId(UserProfile userProfile, String key) {
        if (userProfile != null && !userProfile.isDefault()) {
            return key.concat(decode(stringData[53], stringData[53], (short)((int)stringData[53]))).concat(userProfile.getProfileId());
        }
        return key;
    }

    /**
     * Builds lastIndex + 1 bytes from (seed << 4) + 95, subtracting stringData[bufferPos] for each
     * next byte. bufferPos is bumped before use, so reading starts at 134 - position. Example:
     * position 130 reads from index 4, and position 113 reads from index 21.
     */
    private static String decode(short seed, int lastIndex, short position) {
        byte[] buffer = stringData;
        int index = -1;
        int bufferPos = 133 - position;
        int totalLength = lastIndex + 1;
        byte[] result = new byte[totalLength];
        int value = (seed << 4) + 95;

        do {
            index++;
            bufferPos++;
            result[index] = (byte) value;
            if (index == totalLength - 1) break;
            value -= buffer[bufferPos];
        } while (true);

        return new String(result, 0).intern();
    }

    static {
        byte[] encryptedArray = new byte[]{79, -76, -5, 8, 1, 9, -2, -2, -5, 5, 22, -18, 2, -15, 13, -15, 33, -33, 5, -3, 13, 1, 9, -2, -2, -5, 5, 25, 9, -9, 5, -26, -20, 6, 1, 9, -2, -2, -5, 5, 35, -35, -5, 7, 2, -13, 2, -2, 9, -5, -6, 51, -51, 0, 15, -8, -3, -4, 1, 1, 9, -2, -2, -5, 5, 25, -37, 2, 11, 17, -18, -11, 12, 24, -25, -5, 45, -51, 0, 15, -8, -3, -4, 1, 1, 9, -2, -2, -5, 5, 25, -37, 2, 11, 17, -18, -11, 12, 34, -35, -5, 7, 2, -13, 2, -2, 9, -5, -6, 51, -51, 0, 15, -8, -3, -4, 1, 1, 9, -2, -2, -5, 5, 25, -25, -5, 45, -51, 0, 15, -8, -3, -4, 1};
        stringData = encryptedArray;
        // hash is only ever 245 and is used only in the hash & 379 argument, which is 113.
        hash = 245;
    }
}
