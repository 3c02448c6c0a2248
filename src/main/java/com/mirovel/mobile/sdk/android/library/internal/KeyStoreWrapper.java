/*
 * Keeps secret keys in a KeyStore that is serialized as a Base64 preference string under the same
 * alias as the key. The keystore and each entry are protected by a password made from the bytes of
 * a storeKey. Each public method first calls restoreKeyStore, which reads that preference once and
 * sets loaded. The method then reads, sets or deletes the entry, and any write stores the whole
 * keystore back through saveKeyStore. Failures are logged under TAG and end as false, null or no
 * change; none are thrown.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class KeyStoreWrapper {
    /**
     * Created in the constructor, then replaced by restoreKeyStore with the instance that reads
     * the saved copy.
     */
    private KeyStore keyStore;
    private final PreferencesStorage preferences;

    /**
     * Only restoreKeyStore sets this flag, and nothing in this class clears it.
     */
    private boolean loaded = false;

    private static String TAG = KeyStoreWrapper.class.getSimpleName();

    public KeyStoreWrapper(PreferencesStorage preferences) {
        this.preferences = preferences;
        try {
          byte p = (byte) encodedBytes[5];
          // The type name comes from decodeString with all three seeds equal to encodedBytes[5].
          // If getInstance fails, the failure is only logged.
          keyStore = KeyStore.getInstance(decodeString(p, (byte) p,(byte) p).intern());
        } catch (KeyStoreException e) {
            Log.w(TAG, e.getMessage());
        }
    }

    private boolean loadKeyStore() {
        try {
            // Loading with a null stream and a null password initializes an empty keystore, which
            // is how this class resets it.
            keyStore.load(null, null);
            return true;
        } catch (NoSuchAlgorithmException e) {
            Log.w(TAG, e.getMessage());
        } catch (CertificateException e) {
            Log.w(TAG, e.getMessage());
        } catch (IOException e) {
            Log.w(TAG, e.getMessage());
        }
        return false;
    }

    private boolean saveKeyStore(String keyAlias, SecretKeySpec storeKey) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // The password is the storeKey's raw bytes turned into a String with the platform
            // charset. getEntry, setEntry and restoreKeyStore use the same conversion, so the
            // saved copy reopens only with the same storeKey.
            keyStore.store(os, new String(storeKey.getEncoded()).toCharArray());
            os.close();
            /* save serialized keyStore into preferences */
            preferences.putString(keyAlias, Base64.encodeToString(os.toByteArray(), Base64.DEFAULT));
            return true;
        } catch (NoSuchAlgorithmException e) {
            Log.w(TAG, e.getMessage());
        } catch (CertificateException e) {
            Log.w(TAG, e.getMessage());
        } catch (IOException e) {
            Log.w(TAG, e.getMessage());
        } catch (KeyStoreException e) {
            Log.w(TAG, e.getMessage());
        }
        return false;
    }


    public SecretKey getSecretKey(String keyAlias, SecretKeySpec storeKey) {
        restoreKeyStore(keyAlias, storeKey);
        try {
            // getEntry returns null for an absent alias. Any exception, including a
            // ClassCastException for an entry that is not a secret key, is logged and leads to
            // null.
            KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore
                    .getEntry(keyAlias, new KeyStore.PasswordProtection(new String(storeKey.getEncoded()).toCharArray()));
            return secretKeyEntry == null ? null : secretKeyEntry.getSecretKey();
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
        return null;
    }

    public void setSecretKey(String keyAlias, SecretKeySpec secretKey, SecretKeySpec storeKey) {
        if (!restoreKeyStore(keyAlias, storeKey)) {
            /* A saved keyStore that cannot be restored is reset, as a missing one is, so the entry is saved */
            loadKeyStore();
        }
        KeyStore.SecretKeyEntry secretKeyEntry = new KeyStore.SecretKeyEntry(secretKey);
        try {
            // The entry gets the same password as the whole serialized keystore.
            keyStore.setEntry(keyAlias, secretKeyEntry, new KeyStore.PasswordProtection(new String(storeKey.getEncoded()).toCharArray()));
            // The keystore is written back only after setEntry succeeds. The boolean result is not
            // checked, so a failed save shows only as a log line.
            saveKeyStore(keyAlias, storeKey);
        } catch (KeyStoreException e) {
            Log.w(TAG, e.getMessage());
        }
    }

    public void deleteSecretKey(String keyAlias, SecretKeySpec storeKey) {
        restoreKeyStore(keyAlias, storeKey);
        try {
            keyStore.deleteEntry(keyAlias);
            // Saving after the delete writes the keystore, now without this entry, back under the
            // same alias, so the preference itself remains.
            saveKeyStore(keyAlias, storeKey);
        } catch (KeyStoreException e) {
            Log.w(TAG, e.getMessage());
        }

    }

    /**
     * getSecretKey and deleteSecretKey ignore the result, so they continue with whatever keyStore
     * holds. After one successful load, later calls never reread preferences.
     */
    private boolean restoreKeyStore(String keyAlias, SecretKeySpec storeKey) {
        if (loaded == false) {
            /* If the preference doesn't exist, force reset keystore */
            if (preferences.contains(keyAlias) == false) {
                loadKeyStore();
                saveKeyStore(keyAlias, storeKey);
            }
            try {
                /* get serialized keyStore from the saved preference */
                byte[] keyStoreData = Base64.decode(preferences.getStringOrDefault(keyAlias, ""), Base64.DEFAULT);
                InputStream is = new ByteArrayInputStream(keyStoreData);
                byte p = (byte) encodedBytes[5];
                // A fresh instance is loaded so that the saved data replaces whatever the previous
                // instance held.
                keyStore = KeyStore.getInstance(decodeString(p, (byte) p, (byte) p).intern());
                keyStore.load(is, new String(storeKey.getEncoded()).toCharArray());
                is.close();

                // loaded is set only after the load succeeds, so a failed restore is tried again
                // on the next call.
                loaded = true;
                return true;
            } catch (KeyStoreException e) {
                Log.w(TAG, e.getMessage());
            } catch (CertificateException e) {
                Log.w(TAG, e.getMessage());
            } catch (IOException e) {
                Log.w(TAG, e.getMessage());
            } catch (NoSuchAlgorithmException e) {
                Log.w(TAG, e.getMessage());
            }
        } else {
            return true;
        }
        return false;
    }

    private static final byte[] encodedBytes = { 19, 3, 4, 9, -1, 0 };

    /**
     * Builds 3 - 4*lengthSeed bytes. The first is 66 - 3*valueSeed, and each next one subtracts
     * encodedBytes[2*offsetSeed + 4 + n] and adds 8.
     */
    private static String decodeString(int lengthSeed, int valueSeed, int offsetSeed) {
        byte[] table = encodedBytes;
        int index = (offsetSeed * 2) + 4;
        int value = 66 - (valueSeed * 3);
        int length = (3 - (lengthSeed * 4));
        byte[] decoded = new byte[length];
        int last = length - 1;
        int position = -1;
        while (true) {
            position++;
            decoded[position] = (byte) value;
            // The loop stops once the last slot is filled. A computed length of zero or less
            // therefore fails at allocation or at the first write.
            if (position == last) {
                // String(byte[], int) with hibyte 0 maps each byte b to the char (b & 0xff).
                return new String(decoded, 0);
            }
            // Each step reads the next table byte, so an index past the table end throws
            // ArrayIndexOutOfBoundsException.
            value = ((value - table[index]) + 8);
            index++;
        }
    }
}
