/*
 * Sits between FilterJob and the caller's callback. It runs on the job's worker thread, shuts that
 * thread's pool and reposts the result to the main thread.
 */
package job;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import effect.EffectCallback;

/**
 * Ends the job's pool and hands the result to the wrapped callback on the main thread.
 */
public final class FilterJobCallback implements EffectCallback {
    public final FilterJobData data;
    public final EffectCallback callback;

    public FilterJobCallback(FilterJobData data, EffectCallback callback) {
        this.data = data;
        this.callback = callback;
    }

    @Override
    public void onComplete(final Bitmap result) {
        if (data.executor != null) {
            // shutdown() only stops new submissions and lets the task now running finish, so the
            // pool winds down once the job's run ends.
            data.executor.shutdown();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(result);
            }
        });
    }
}
