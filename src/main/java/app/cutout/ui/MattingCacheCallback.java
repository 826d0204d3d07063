/*
 * Handles the result of a matting POST, keeps the disk cache in step with it and reports to the
 * fetcher's listener. A non-empty body is stored under the MD5 key of the endpoint URL, as a new
 * entry in mode 0 or only over an existing entry in mode 1, and is then passed to onSuccess. On
 * failure, the cached body is served instead.
 */
package app.cutout.ui;

import android.text.TextUtils;

import java.io.IOException;

import com.jakewharton.disklrucache.DiskLruCache;

public final class MattingCacheCallback implements NetClient.ResponseCallback {
    public final String url = "https://materials.example/Material_library/public/V2/Matting/getGroupMatting";
    /**
     * Set by whoever calls requestMatting; any value other than 0 or 1 skips the cache write but
     * still reports success.
     */
    public final int mode;
    public final MattingFetcher fetcher;

    public MattingCacheCallback(MattingFetcher fetcher, int mode) {
        this.fetcher = fetcher;
        this.mode = mode;
    }

    @Override
    public final void onSuccess(String msg) {
        // TextUtils.isEmpty is true for both null and "", so neither is cached nor passed on.
        if (TextUtils.isEmpty(msg)) {
            if (fetcher.listener != null)
                fetcher.listener.onEmpty();
            return;
        }
        if (mode == 0) {
            // Write a fresh cache entry for the response
            DiskLruCache cache = fetcher.diskCache;
            if (cache != null) {
                try {
                    // This is the same key readCache uses, so this entry is what onFailure can
                    // read back later.
                    DiskLruCache.Editor editor = cache.edit(fetcher.md5Key(url));
                    editor.set(0, msg);
                    editor.commit();
                    fetcher.diskCache.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (mode == 1) {
            // Overwrite only an entry that is already cached
            DiskLruCache cache = fetcher.diskCache;
            if (cache != null) {
                try {
                    // get returns null when nothing is cached yet, so in mode 1 nothing is written
                    // but success is still reported below.
                    DiskLruCache.Snapshot snapshot = cache.get(fetcher.md5Key(url));
                    if (snapshot != null) {
                        DiskLruCache.Editor editor = snapshot.edit();
                        editor.set(0, msg);
                        editor.commit();
                        fetcher.diskCache.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // This runs after the cache write, whose errors are caught, so the listener always hears
        // of a non-empty body.
        if (fetcher.listener != null)
            fetcher.listener.onSuccess(msg);
    }

    @Override
    public final void onFailure(Exception e) {
        String cacheContent;
        try {
            // readCache returns null on a miss or a cache error. Exceptions thrown by onSuccess
            // are also routed here by OkCallback, so such an exception leads to a cached delivery.
            cacheContent = fetcher.readCache();
            if (TextUtils.isEmpty(cacheContent)) {
                if (fetcher.listener != null)
                    fetcher.listener.onEmpty();
                return;
            }
            if (fetcher.listener != null)
                fetcher.listener.onSuccess(cacheContent);
        } catch (Exception ignore) {

        }
    }
}
