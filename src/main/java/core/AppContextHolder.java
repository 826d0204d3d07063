/*
 * A static slot for the application context.
 */
package core;

import android.content.Context;

/**
 * Holds the application context.
 */
public final class AppContextHolder {
    public static AppContextHolder instance;

    public Context context;

    public AppContextHolder(Context context) {
        // Storing the application context rather than the one passed avoids keeping an activity
        // alive.
        this.context = context.getApplicationContext();
    }
}
