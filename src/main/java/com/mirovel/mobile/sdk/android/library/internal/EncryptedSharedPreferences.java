/*
 * Wraps a SharedPreferences so that values are kept as strings holding the Gson JSON of an
 * EncryptedData made by SecureStringCipher. Each typed getter reads the raw string, parses it back
 * to EncryptedData and asks the cipher for the requested type. It returns the default at once when
 * the key is absent. EncryptedEditor turns each typed put into text and encrypts it immediately,
 * so ints, longs, floats and booleans all reach the backing store as encrypted strings. A marker
 * key records that migrate has rewritten the plain values, and isMigrationNeeded reads it. String
 * sets are rejected for both reading and writing.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.google.gson.Gson;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

final class EncryptedSharedPreferences implements SharedPreferences {
  /**
   * Byte table read by decodeString; entries 5 and 61 also serve as the seeds for the marker key
   * name and the string-set error message.
   */
  private static final byte[] encodedKeys = new byte[]{115, 12, 115, -27, 19, 0, 9, -84, 66, 8, -12, 17, -1, -84, 67, 10, -11, 13, -84, 77, 0, 4, -85, 86, -9, 2, -8, -76, 86, -15, 10, -13, -73, 50, 32, -3, -10, 4, -8, -72, 50, 17, 14, -2, -70, 9, -33, 20, -8, 16, -14, -2, -21, 33, -14, 0, -2, 12, -14, 8, -12, 1, 13, -46, 34, 2, -8, -33, 40, -12, 14, 6, -10, 3, -16, -2};
  private final SecureStringCipher cryptoHelper;
  private final SharedPreferences	preferences;
  private final Gson gson;

  public EncryptedSharedPreferences(SharedPreferences preferences, SecureStringCipher cryptoHelper) {
    this.preferences = preferences;
    this.cryptoHelper = cryptoHelper;
    this.gson = new Gson();
  }

  public final Map<String, ?> getAll() {
    Map encrypted = preferences.getAll();
    Map decrypted = new HashMap();

    Iterator i = encrypted.entrySet().iterator();

    while (i.hasNext()) {
      Entry entry = (Entry)i.next();

      String decryptedValue;
      // Leaves the migration marker out of the returned map.
      if (!((String)entry.getKey()).equals(decodeString((byte)encodedKeys[5], (byte)encodedKeys[61], (byte)encodedKeys[5]).intern())) {
        // The default passed is null, and a null result is dropped from the map; values come back
        // as strings, whatever type was put.
        decryptedValue = cryptoHelper.decryptString(gson.fromJson(entry.getValue().toString(), EncryptedData.class), null);
        if (decryptedValue != null) {
          decrypted.put(entry.getKey(), decryptedValue);
        }
      }
    }
    return decrypted;
  }

  @Nullable
  public final String getString(String key, String defValue) {
    // Reads with a null default so that a missing key returns defValue without touching the
    // cipher; otherwise defValue is also handed to the cipher.
    String value = preferences.getString(key, null);
    return value != null ? cryptoHelper.decryptString(gson.fromJson(value, EncryptedData.class), defValue) : defValue;
  }

  @Nullable
  public final Set<String> getStringSet(String key, Set<String> defValues) {
    throw new UnsupportedOperationException(decodeString((byte)encodedKeys[61], (byte)encodedKeys[5], (byte)encodedKeys[61]).intern());
  }

  public final int getInt(String key, int defValue) {
    // Typed values are read with getString because EncryptedEditor stores every type as an
    // encrypted string; a raw int left in plain storage would make getString throw
    // ClassCastException.
    String value = preferences.getString(key, null);
    return value != null ? cryptoHelper.decryptInt(gson.fromJson(value, EncryptedData.class), defValue) : defValue;
  }

  public final long getLong(String key, long defValue) {
    String value = preferences.getString(key, null);
    return value != null ? cryptoHelper.decryptLong(gson.fromJson(value, EncryptedData.class), defValue) : defValue;
  }

  public final float getFloat(String key, float defValue) {
    String value = preferences.getString(key, null);
    return value != null ? cryptoHelper.decryptFloat(gson.fromJson(value, EncryptedData.class), defValue) : defValue;
  }

  public final boolean getBoolean(String key, boolean defValue) {
    String value = preferences.getString(key, null);
    return value != null ? cryptoHelper.decryptBoolean(gson.fromJson(value, EncryptedData.class), defValue) : defValue;
  }

  /**
   * Checks raw keys without decrypting, so the migration marker also counts as present.
   */
  public final boolean contains(String key) {
    return preferences.contains(key);
  }

  public final SharedPreferences.Editor edit() {
    return new EncryptedSharedPreferences.EncryptedEditor();
  }

  /**
   * The listener is registered on the backing store, so callbacks receive that store, and reads
   * from it return the encrypted JSON.
   */
  public final void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
    preferences.registerOnSharedPreferenceChangeListener(listener);
  }

  public final void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
    preferences.unregisterOnSharedPreferenceChangeListener(listener);
  }

  /**
   * Encrypts at put time, not at commit, so a cipher failure throws from the put call and that key
   * is not staged.
   */
  public final class EncryptedEditor implements SharedPreferences.Editor {
    /**
     * Opened when this editor is created; staged changes stay here until commit or apply.
     */
    private final SharedPreferences.Editor sharedPreferencesEditor = preferences.edit();
    private final byte[] encodedLiterals = new byte[]{34, 91, -7, -80, -19, 0, -9, 84, -66, -8, 12, -17, 1, 84, -67, -10, 11, -13, 84, -77, 0, -4, 85, -86, 9, -2, 8, 76, -86, 15, -10, 13, 73, -50, -32, 3, 10, -4, 8, 72, -50, -17, -14, 2, 70};
    private final int decodeSeed = 89;

    /**
     * This also drops the marker, so after commit isMigrationNeeded is true again, because
     * getBoolean finds no value and returns its false default.
     */
    public final EncryptedSharedPreferences.EncryptedEditor clear() {
      sharedPreferencesEditor.clear();
      return this;
    }

    public final boolean commit() {
      return sharedPreferencesEditor.commit();
    }

    public final void apply() {
      sharedPreferencesEditor.apply();
    }

    public final EncryptedSharedPreferences.EncryptedEditor putString(String key, String value) {
      sharedPreferencesEditor.putString(key, EncryptedSharedPreferences.this.encrypt(value));
      return this;
    }

    public final EncryptedSharedPreferences.EncryptedEditor putStringSet(String key, Set<String> values) {
      byte start = (byte)this.encodedLiterals[5];
      byte count = start;
      byte offset = count;
      throw new UnsupportedOperationException(decodeLiteral(start, offset, offset).intern());
    }

    public final EncryptedSharedPreferences.EncryptedEditor putInt(String key, int value) {
      // Stores the Integer.toString text, so 42 is encrypted as "42", the same text that migrate
      // takes from a plain Integer.
      sharedPreferencesEditor.putString(key, EncryptedSharedPreferences.this.encrypt(Integer.toString(value)));
      return this;
    }

    public final EncryptedSharedPreferences.EncryptedEditor putLong(String key, long value) {
      sharedPreferencesEditor.putString(key, EncryptedSharedPreferences.this.encrypt(Long.toString(value)));
      return this;
    }

    public final EncryptedSharedPreferences.EncryptedEditor putFloat(String key, float value) {
      sharedPreferencesEditor.putString(key, EncryptedSharedPreferences.this.encrypt(Float.toString(value)));
      return this;
    }

    public final EncryptedSharedPreferences.EncryptedEditor putBoolean(String key, boolean value) {
      sharedPreferencesEditor.putString(key, EncryptedSharedPreferences.this.encrypt(Boolean.toString(value)));
      return this;
    }

    public final EncryptedSharedPreferences.EncryptedEditor remove(String key) {
      sharedPreferencesEditor.remove(key);
      return this;
    }

    // Rebuilds an obfuscated string literal from the editor's byte table.
    private String decodeLiteral(byte start, byte count, int offset) {
      // Builds 42 - count * 3 bytes. The first byte is 84 - start * 3, and each later one is the
      // previous byte minus table[index] plus 1, with index starting at 4 - offset * 3. For
      // example, count 2 gives 36 bytes.
      int length = 42 - count * 3;
      byte[] table = encodedLiterals;
      int index = 3 - offset * 3;
      int current = 84 - start * 3;
      byte[] result = new byte[length];
      int position = 0;
      if (table == null) {
        current = current - length + 1;
      }

      while(true) {
        ++index;
        int next = position + 1;
        result[position] = (byte)current;
        if (next == length) {
          return new String(result, 0);
        }
        current = current - table[index] + 1;
        position = next;
      }
    }
  }

  /**
   * True until the marker decrypts to true; with no marker, getBoolean falls back to false and
   * this returns true.
   */
  public final boolean isMigrationNeeded() {
    return !getBoolean(decodeString((byte)encodedKeys[5], (byte)encodedKeys[61], (byte)encodedKeys[5]).intern(), false);
  }

  // Re-writes every stored value in encrypted form and marks the preferences as migrated.
  public final void migrate() {
    // Snapshots the plain entries as text before writing. toString gives an Integer 42 as "42", as
    // putInt would, and a string set becomes one bracketed string.
    Map noEncrypted = new HashMap();
    Iterator is = preferences.getAll().entrySet().iterator();
    while (is.hasNext()) {
      Entry result = (Entry)is.next();
      noEncrypted.put(result.getKey(), result.getValue().toString());
    }
    EncryptedSharedPreferences.EncryptedEditor encriptedEditor = new EncryptedSharedPreferences.EncryptedEditor();
    // The marker is staged in the same editor as the data, so one commit writes both. Run this
    // only while isMigrationNeeded is true, because stored text is encrypted as it stands and
    // existing JSON would be wrapped again.
    encriptedEditor.putBoolean(decodeString((byte)encodedKeys[5], (byte)encodedKeys[61], (byte)encodedKeys[5]).intern(), true);
    Iterator entries = noEncrypted.entrySet().iterator();
    while (entries.hasNext()) {
      Entry entry = (Entry)entries.next();
      encriptedEditor.putString((String)entry.getKey(), (String)entry.getValue());
    }
    // commit writes synchronously, so the rewrite is stored before migrate returns.
    encriptedEditor.commit();
  }

  /**
   * The checked GeneralSecurityException is rethrown unchecked, because the Editor put signatures
   * cannot declare it.
   */
  private String encrypt(String value) throws RuntimeException {
    try {
      return gson.toJson(cryptoHelper.encrypt(value));
    } catch (GeneralSecurityException e) {
      throw new RuntimeException(e);
    }
  }

  // Rebuilds an obfuscated string literal from the byte table.
  private static String decodeString(int lengthSeed, int offsetSeed, int startSeed) {
    // Builds lengthSeed * 10 + 32 bytes, reading from offsetSeed * 41 + 4. The first byte is 105 -
    // startSeed * 21, and each next one is table[index] + previous + 1, cut to a byte. For
    // example, lengthSeed 1 gives 42 bytes and reads 41 entries past the start.
    int index = offsetSeed * 41 + 4;
    int length = lengthSeed * 10 + 32;
    byte[] table = encodedKeys;
    byte[] result = new byte[length];
    int position = 0;
    int current = 105 - startSeed * 21;

    while(true) {
      int next = position + 1;
      result[position] = (byte)current;
      if (next == length) {
        return new String(result, 0);
      }
      current = table[index] + current + 1;
      ++index;
      position = next;
    }
  }
}
