/*
 * A static slot that init fills with a new loader, replacing any earlier one; LoadRunnable copies
 * its context, callback and request when it is built.
 */
package loader;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One photo load: the context to query with, the callback and a single thread to run it on.
 */
public final class PhotoLoader {
    public static PhotoLoader instance;

    /**
     * Each loader gets its own single-thread executor, so loads submitted to it run one at a time,
     * in order.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public Context context;
    public LoadCallback callback;
    public final LoadRequest request;

    private PhotoLoader(Context context, LoadRequest request) {
        this.context = context;
        this.request = request;
    }

    public static void init(Context context, LoadRequest request) {
        instance = new PhotoLoader(context, request);
    }
}
