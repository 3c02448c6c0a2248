/*
 * Stores a per-user secret key, under one fixed alias, through the keystore that StorageConfig
 * returns for a UserProfile. Every operation first gets the storeKey from loadOrCreateKeySpec.
 * That method reads a Base64 key from encrypted preferences, or creates and saves 20 random bytes
 * when the key is absent or unreadable, so the first call on a device creates it. The storeKey is
 * the password that getSecretKey, setSecretKey and deleteSecretKey use to open the saved keystore.
 * Preference names and algorithm names come from decodeString.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.mirovel.mobile.sdk.android.library.model.entity.UserProfile;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class UserKeyStore {
    @SuppressLint("CommitPrefEdits")
    private static SecretKeySpec loadOrCreateKeySpec(Context context) {
        SharedPreferences preferences =
                EncryptedPreferencesFactory.openPreferences(context, decodeString((byte) lookupBytes[20], 13, (byte) lookupBytes[22]).intern());
        byte[] storageKeyBytes;
        String storageKey = preferences.getString(decodeString((byte) lookupBytes[1], (byte) lookupBytes[14], (byte) -lookupBytes[15]).intern(), null);
        // A saved key that is present but fails to decode is replaced. Any keystore protected by
        // the old storeKey then no longer opens.
        if (storageKey == null || storageKey.isEmpty() || !isBase64(storageKey)) {
            /* If there is no saved key or it is invalid; generate and save a new one */
            storageKeyBytes = CryptoUtils.randomBytes(20);
            SharedPreferences.Editor editor = preferences.edit();
            byte[] encodedKey = Base64.encode(storageKeyBytes, Base64.DEFAULT);
            editor.putString(decodeString((byte) lookupBytes[1], (byte) lookupBytes[14], (byte) -lookupBytes[15]).intern(), new String(encodedKey));
            // commit() writes synchronously, so the new key is persisted before it protects a
            // keystore.
            editor.commit();
        } else
            /* If there is a valid saved key in the shared preferences - just parse it */
            storageKeyBytes = Base64.decode(storageKey, Base64.DEFAULT);
        byte k = (byte) lookupBytes[22];
        // Uses the same algorithm-name seeds as putKey, so the storeKey and the stored keys carry
        // the same algorithm name.
        return new SecretKeySpec(storageKeyBytes, decodeString(k, (byte) k, (byte) lookupBytes[10]).intern());
    }

    private static final byte[] lookupBytes = { 59, 8, -11,-19,-8,4,24,3,-3,17,11,-32,24,21,6,-5,11,-1,18,7,23,-7,0,8,-20,32,26,-11,28 };

    /**
     * Returns true whenever Base64.decode throws nothing. On Android, bad padding raises
     * IllegalArgumentException, which ends up in the catch.
     */
    private static boolean isBase64(String bytes) {
        try {
            Base64.decode(bytes, Base64.DEFAULT);
            return true;
        } catch (Throwable unused) {
            return false;
        }
    }

    @Inject
    public UserKeyStore(Context context, String keyAlias,
            StorageConfig storageConfig) {
        this.context = context;
        this.keyAlias = keyAlias;
        this.storageConfig = storageConfig;
    }

    public SecretKey getKey(UserProfile userProfile) {
        // The storeKey is read, or created, again on every call.
        return storageConfig.getSecretKeyStore(userProfile).getSecretKey(keyAlias, loadOrCreateKeySpec(context));
    }

    public void putKey(UserProfile userProfile, byte[] key) {
        byte k = (byte) lookupBytes[22];
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, decodeString(k, (byte) k, (byte)lookupBytes[10]).intern());
        storageConfig.getSecretKeyStore(userProfile).setSecretKey(keyAlias, secretKeySpec, loadOrCreateKeySpec(context));
    }

    public void deleteKey(UserProfile profile) {
        storageConfig.getSecretKeyStore(profile).deleteSecretKey(keyAlias, loadOrCreateKeySpec(context));
    }

    public boolean hasKey(UserProfile profile) {
        // A key counts as present only if getSecretKey yields non-null. Any failure while reading
        // the keystore is therefore reported as no key.
        return this.getKey(profile) != null;
    }

    private final Context context;

    private final String keyAlias;

    private final StorageConfig storageConfig;

    /**
     * Builds lengthSeed + 3 bytes. The first is 115 - 3*valueSeed, and each next one adds
     * lookupBytes[27 - offsetSeed + n] - 6. String(bytes, 0) maps each byte to the char (byte & 0xff).
     */
    private static String decodeString(int offsetSeed, int lengthSeed, byte valueSeed) {
        int length = lengthSeed + 3;
        // Starting one before the first table entry suits the loop's pre-increment, so the first
        // byte added is lookupBytes[27 - offsetSeed].
        int index = 26 - offsetSeed;
        byte[] table = lookupBytes;
        byte[] decoded = new byte[length];
        int position = 0;
        int value = 115 - (valueSeed * 3);
        while (true) {
            int nextIndex = index + 1;
            int nextPosition = position + 1;
            // Only the low 8 bits of value are stored in each slot.
            decoded[position] = (byte) value;
            if (nextPosition == length) {
                String text = new String(decoded, 0);
                return text;
            } else {
                value = ((value + table[nextIndex]) - 6);
                index = nextIndex;
                position = nextPosition;
            }
        }
    }
}
