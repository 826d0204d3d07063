/*
 * Writes the cache time of one material list URL into the net_api_max_age preferences.
 */
package utils;

import android.content.Context;

/**
 * The material list's cache time, kept beside its max age (see MattingFetcher.saveMaxAge).
 */
public final class ResPrefs {

    // 0 makes the next fetch request the list again
    public static void saveUpdateTime(Context context, long time) {
        // commit writes synchronously, so a fetch started right after reads the new time.
        context.getSharedPreferences("net_api_max_age", Context.MODE_PRIVATE).edit()
                .putLong("https://materials.example/Material_library/public/V2/Matting/getGroupMatting_now", time)
                .commit();
    }
}
