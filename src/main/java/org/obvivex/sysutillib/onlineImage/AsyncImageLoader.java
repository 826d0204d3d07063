/*
 * Loads a bitmap for a URL, saving downloads as files under the app's external files directory and
 * remembering each URL's file path through EventTracker. On a cache hit, loadBitmap decodes the
 * file at once and returns it. On a miss it returns null, and a task on the shared pool downloads
 * through downloadToFile, records the path, then decodes and delivers the bitmap on mainHandler's
 * thread. A failed download calls onFailure from the pool thread, not the main thread.
 */
package org.obvivex.sysutillib.onlineImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import network.HttpClientHolder;
import tracking.EventTracker;

public final class AsyncImageLoader {
    public interface ImageLoadCallback {
        void onLoaded(Bitmap bitmap);
        void onFailure();
    }

    /**
     * Built with no Looper argument, so it binds to the looper of the thread that creates the
     * loader, and onLoaded runs there.
     */
    public final Handler mainHandler = new Handler();
    /**
     * Shared by all loaders, so discarded loaders leave no threads behind. At most five downloads
     * run at once. Further requests queue.
     */
    public static ExecutorService executor = Executors.newFixedThreadPool(5);

    public Bitmap loadBitmap(Context ctx, String url, ImageLoadCallback callback) {
        // The key is the full URL with a prefix, so each distinct URL string gets its own entry;
        // for example url "x" gives key "cache_x".
        final String cacheKey = "cache_" + url;
        // Path of the previously downloaded file for this URL, or null if none
        String cachePath = EventTracker.getValue(ctx, "AsyncImageLoader", cacheKey);

        if (cachePath == null) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    // A random UUID names the file, so each download writes to its own path, even
                    // two for the same URL.
                    String tmpId = UUID.randomUUID().toString();
                    StringBuilder sb = new StringBuilder();
                    File fileDir = new File(ctx.getExternalFilesDir(null).getAbsolutePath() + "/.tmp/");
                    if (!fileDir.exists()) {
                        // Creates only the .tmp level, so the external files directory above it
                        // must already exist.
                        fileDir.mkdir();
                    }
                    final String tmpPath = sb.append(fileDir.getAbsolutePath()).append("/").append(tmpId).toString();
                    try {
                        downloadToFile(url, tmpPath);
                        // The path is stored only after the copy completes, so a failed download
                        // leaves no cache entry and the next call downloads again.
                        EventTracker.putValue(ctx, "AsyncImageLoader", cacheKey, tmpPath);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    // Decoding runs on the main thread; a file that does not
                                    // decode gives null, and that null is passed to onLoaded.
                                    Bitmap bitmap = BitmapFactory.decodeFile(tmpPath);
                                    callback.onLoaded(bitmap);
                                }
                            }
                        });
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                }
            });

            // Null means a download is pending, and the bitmap can only come through the callback.
            return null;
        } else {
            // The stored path is used as is; if decodeFile returns null for it, no new download is
            // started.
            return BitmapFactory.decodeFile(cachePath);
        }
    }

    /**
     * Copies the body in 4096-byte chunks; an unsuccessful response throws. The response is closed
     * whether or not the copy throws.
     */
    public void downloadToFile(String url, String filePath) throws Exception {
        Request request = new Request.Builder().url(url).build();

        // execute blocks until the response arrives, so this must run off the main thread, as
        // loadBitmap's pool task does.
        Response response = HttpClientHolder.getClient().newCall(request).execute();
        if (response.isSuccessful()) {
            try {
                ResponseBody body = response.body();
                Objects.requireNonNull(body);
                InputStream inputStream = body.byteStream();
                try (FileOutputStream fos = new FileOutputStream(filePath)) {
                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        fos.write(buffer, 0, bytesRead);
                    }
                }
                // An exception before this point still closes the response through the finally
                // block.
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Rethrown so that loadBitmap's task stores no path and calls onFailure.
                throw e;
            } finally {
                response.close();
            }
        } else {
            response.close();
            // Throwing here also sends loadBitmap's task to onFailure.
            throw new IOException("HTTP " + response.code());
        }
    }
}
