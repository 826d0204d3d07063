/*
 * Both entry points open an input and a FileOutputStream in try-with-resources and pump the bytes
 * through copy. onDownloaded is called only after both streams have closed. Any exception,
 * including one thrown from onProgress, ends in onFailure and skips onDownloaded.
 */
package downloader;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one file to a path on the calling thread, from a URL or from the app's assets, then runs
 * the task's next step. A failed fetch calls onFailure instead.
 */
public final class Downloader {

    /**
     * Callbacks for one fetch; only onDownloaded must be overridden, while progress and failure do
     * nothing by default.
     */
    public abstract static class Task {
        public abstract void onDownloaded();

        public void onProgress(int current, int total) {
        }

        public void onFailure() {
        }
    }

    // HTTP GET to dest; progress is bytes so far against the Content-Length (-1 when not sent)
    public void downloadCached(String url, String dest, Task task) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // 15 second limits on connecting and on each read, so a stalled server ends in
            // onFailure instead of blocking indefinitely.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            // Any status other than 200, a 404 for instance, becomes an exception and so leads to
            // onFailure.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            int total = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(dest)) {
                copy(in, out, total, task);
            }
        } catch (Exception e) {
            e.printStackTrace();
            task.onFailure();
            return;
        }
        task.onDownloaded();
    }

    // Copies the asset at assetPath to dest
    public void downloadFresh(Context context, String assetPath, String dest, Task task) {
        try (InputStream in = context.getAssets().open(assetPath); OutputStream out = new FileOutputStream(dest)) {
            // No task is passed here, so asset copies never report progress.
            copy(in, out, -1, null);
        } catch (Exception e) {
            e.printStackTrace();
            task.onFailure();
            return;
        }
        task.onDownloaded();
    }

    private static void copy(InputStream in, OutputStream out, int total, Task task) throws IOException {
        byte[] buffer = new byte[8192];
        int done = 0;
        int n;
        // Stops when read returns -1 at the end of the stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
            done += n;
            if (task != null) {
                task.onProgress(done, total);
            }
        }
    }
}
