/*
 * Wraps the SharedPreferences instance the caller supplies, forwarding boolean reads and editor
 * creation to it.
 */
package ixnodex.edge.ev.com.gesturesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the SDK's flags in the given preferences file.
 */
public class IxnoDexSharedPreferences {

	private final SharedPreferences sharedPreferences;

	public IxnoDexSharedPreferences(Context context, SharedPreferences sharedPreferences) {
		this.sharedPreferences = sharedPreferences;
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sharedPreferences.getBoolean(key, defValue);
	}

	/**
	 * Edits made through the returned editor take effect only once the caller commits or applies
	 * them.
	 */
	public SharedPreferences.Editor edit() {
		return sharedPreferences.edit();
	}
}
