package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * instance is never assigned in this class.
 */
public final class PrefsHolder {
    public static PrefsHolder instance;

    public SharedPreferences prefs;

    /**
     * Opens private preferences. The file name depends only on the package name's length:
     * a 7-character name gives "sp_" plus 7 underscores.
     */
    public PrefsHolder(Context context) {
        super();
        this.prefs = null;
        // "." is a regex here, so every character of the package name becomes "_"
        this.prefs = context.getSharedPreferences(new StringBuilder("sp_").append(context.getPackageName().replaceAll(".", "_")).toString(), Context.MODE_PRIVATE);
    }
}
