/*
 * Gives callers two shared executors: a cached pool that runs blocking work on background threads,
 * and a main-thread executor for delivering results.
 */
package downloader;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's executors: a pool for blocking work and the main thread for callbacks.
 */
public final class TaskExecutors {
    private static final ExecutorService WORKER = Executors.newCachedThreadPool();

    public static Executor worker() {
        return WORKER;
    }

    public static final class Dispatcher {
        private static final Handler MAIN = new Handler(Looper.getMainLooper());
        /**
         * Each execute posts the runnable to the main looper's queue, so it runs later on the UI
         * thread.
         */
        private static final Executor EXECUTOR = MAIN::post;

        public static Executor get() {
            return EXECUTOR;
        }
    }
}
