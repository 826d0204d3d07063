/*
 * Stores and reads string values in private SharedPreferences, with the file and key given on each
 * call.
 */
package tracking;

import android.content.Context;

/**
 * A string store in private SharedPreferences, one file per name.
 */
public final class EventTracker {

    /** The stored value, or null when the key is absent. */
    public static String getValue(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void putValue(Context context, String file, String key, String value) {
        // apply writes to disk in the background, but getValue sees the new value at once.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
