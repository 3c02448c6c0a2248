package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Map;

/**
 * A class that stores values and JSON serialized objects in {@link android.content.SharedPreferences}.
 */
public final class PreferencesStorage {

	private final SharedPreferences preferences;
	private final Gson gson;

	public PreferencesStorage(final Context context, final String preferencesName) {
		// Encrypted storage is the default.
		this(context, preferencesName, true);
	}

	public PreferencesStorage(final Context context, final String preferencesName, final boolean encryptedPreferences) {
		if (encryptedPreferences) {
			preferences = EncryptedPreferencesFactory.openPreferences(context, preferencesName);
		} else {
			preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		}
		gson = new Gson();
	}

	/**
	 * Method saves object as JSON with specified key
	 *
	 * @param key the name of object that will be used to get this object back
	 * @param value the object to persist
	 */
	public final void putJson(final String key, Object value) {
		String jsonContent = gson.toJson(value);
		// commit writes synchronously and blocks the calling thread. Its success result is ignored
		// here and in the other writers.
		preferences.edit().putString(key, jsonContent).commit();
	}

	/**
	 * Method saves a String with specified key
	 *
	 * @param key the name of value that will be used to get this String back
	 * @param value the String to persist
	 */
	public final void putString(final String key, final String value) {
		preferences.edit().putString(key, value).commit();
	}

	/**
	 * Method saves an Integer with specified key
	 *
	 * @param key the name of value that will be used to get this Integer back
	 * @param value the Integer to persist
	 */
	public final void putInteger(final String key, final Integer value) {
		// value is unboxed, so null throws NullPointerException.
		preferences.edit().putInt(key, value).commit();
	}

	public final void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	/**
	 * Method removes object or String or Integer with specified key
	 *
	 * @param key the name of object, String or Integer that will be removed
	 */
	public final void remove(final String key) {
		preferences.edit().remove(key).commit();
	}

	/**
	 * Method returns true if preferences contains a String value for specified key, otherwise returns false
	 *
	 * @param key the name of object or String that may exist
	 */
	public final boolean contains(final String key) {
		// JSON written by putJson counts, since it is stored as a String. A key holding an int or
		// boolean makes getString throw ClassCastException rather than return false.
		return preferences.getString(key, null) != null;
	}

	/**
	 * Gets a String for given key from the storage
	 *
	 * @param key the name of object or String that may exist
	 */
	public final String getString(final String key) {
		return preferences.getString(key, null);
	}

	/**
	 * Gets a String for given key from the storage or returns default value if value is not in storage
	 *
	 * @param key the name of object or String that may exist
	 */
	public final String getStringOrDefault(final String key, final String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	/**
	 * Returns object from persisted storage
	 *
	 * @param <T> - type of anonymous object
	 * @param key the name of object that will be used to get this object back
	 * @param type the {@link Class} representing type of this anonymous object
	 * @return object from persisted storage
	 */
	public final <T> T getObject(final String key, final Class<T> type) {
		String jsonContent = preferences.getString(key, null);
		// Returns null when the key is absent; stored JSON "null" also yields null.
		return jsonContent != null ? gson.fromJson(jsonContent, type) : null;
	}

	/**
	 * Method gets Integer with specified key
	 *
	 * @param key the name of value that will be used to get this Integer back
	 */
	public final Integer getInteger(String key, Integer defaultValue) {
		// defaultValue is unboxed, so it must not be null.
		return preferences.getInt(key, defaultValue);
	}

	/**
	 * Method gets map of all key and value pairs in preferences
	 *
	 * @return map of key and value pairs
	 */
	public final Map<String, ?> getAll() {
		return preferences.getAll();
	}

    /**
     * Method gets Boolean with specified key
     */
    public final boolean getBoolean(String key) {
        // Absent keys read as false.
        return preferences.getBoolean(key, false);
    }

	/**
	 * Clears the storage
	 */
	public final void clear() {
		// Removes every key in this preferences file, not only the ones written through this
		// class.
		preferences.edit().clear().commit();
	}
}
