package javax.microedition.rms;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stands in for MIDP record stores: string records kept in the context's SharedPreferences of
 * the given name.
 */
public class SharedPreferencesHelper {

	private final SharedPreferences sp;

	public SharedPreferencesHelper(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void putString(String key, String value) {
		// commit() writes to disk before returning, so the record is stored once putString ends.
		sp.edit().putString(key, value).commit();
	}

	/** The string saved under key, or null when there is none. */
	public String getString(String key) {
		return sp.getString(key, null);
	}

	public void deleteData(String key) {
		// Removing a key that is not there leaves the store as it was.
		sp.edit().remove(key).commit();
	}
}
