/*
 * Starts downloads. enqueue derives a key from the URL's MD5, tags the callback with that key,
 * records a Request in the shared task map and runs an UpdateTask on a worker executor. The tag
 * lets CallbackDispatcher match events to this callback, and its success or failure dispatch
 * removes the map entry again. getInstance lazily creates the single shared manager.
 */
package task;

import android.content.Context;
import android.text.TextUtils;

import downloader.TaskExecutors;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public final class DownloadManager {
    public static volatile DownloadManager instance;
    /**
     * Maps key to Request; enqueuing the same URL again replaces the earlier entry under the same
     * key.
     */
    public HashMap tasks = new HashMap();

    public static final class Request {
        public CallbackDispatcher callback;
        public String key;
        // 17 failed, 18 finished, 19 running
        public int status = 17;
        // 20 selects the cached download, 21 the fresh one
        public int type = 20;

        public Request(String key) {
            this.key = key;
        }
    }

    public final void enqueue(boolean cached, Context context, String url, String tempPath, String destPath, String extra, DownloadCallback callback) {
        String key;
        // A null or empty URL queues nothing, and the callback is never called.
        if (!TextUtils.isEmpty(url)) {
            key = md5(url);

            if (callback != null) {
                callback.tag = key;
            }
            Request request = new Request(key);
            request.callback = new CallbackDispatcher(callback);

            if (cached) {
                request.type = 20;
            } else {
                request.type = 21;
            }
            this.tasks.put(key, request);
            // The UpdateTask receives the URL itself as its key argument, not the MD5 key, and
            // holds the application context rather than the caller's.
            TaskExecutors.worker().execute(new UpdateTask(context.getApplicationContext(), request, url, tempPath, destPath, extra));
        }
    }

    public static DownloadManager getInstance() {
        // Double-checked locking on a volatile field, so the instance is created at most once.
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    // Hex MD5 of the string, or its hash code when MD5 is unavailable
    public static String md5(String s) {
        String result;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] bytes = digest.digest();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xff reads the byte as unsigned, so -1 becomes ff. A one-digit
                // result such as a is padded to 0a, giving 32 hex characters in all.
                String hex = Integer.toHexString(bytes[i] & 0xff);
                if (hex.length() == 1) {
                    builder.append('0');
                }
                builder.append(hex);
            }
            result = builder.toString();
        } catch (NoSuchAlgorithmException e) {
            result = String.valueOf(s.hashCode());
        }
        return result;
    }
}
