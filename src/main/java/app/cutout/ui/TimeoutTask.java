/*
 * Runnable that, when run, checks on the main thread whether the cutout activity is still showing
 * its loading hint. If it is, it posts the recognition-timeout handling and logs an analytics
 * error event. cancelTimeout removes pending posts of a task from the same shared main-thread
 * Handler. The started flag records that run was entered.
 */
package app.cutout.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.cutout.listeners.AdjustMaskCallback;
import app.cutout.listeners.RecognizeTimeoutRunnable;

import java.util.HashMap;

import analytics.AnalyticsReporter;

public final class TimeoutTask implements Runnable {

    public static Handler mainHandler;
    public boolean started = false;
    public TimeoutListener listener;

    static {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The removal is itself posted, so it happens later on the main thread. A null task is ignored
     * there.
     */
    public static void cancelTimeout(TimeoutTask task) {
        try {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (task != null) {
                        mainHandler.removeCallbacks(task);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public TimeoutTask(TimeoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // This is set before the check is posted. It means run was entered, not that the timeout
        // handling ran.
        started = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean onEditing = false;
                if(listener != null) {
                    // The listener must be an AdjustMaskCallback, because the marker interface
                    // declares nothing to call. A visible loadHintView is taken to mean
                    // recognition is still in progress.
                    AdjustMaskCallback cb = (AdjustMaskCallback) listener;
                    View view = cb.activity.loadHintView;
                    onEditing = (view != null && view.getVisibility() == View.VISIBLE);
                    if (onEditing) {
                        cb.activity.runOnUiThread(new RecognizeTimeoutRunnable(cb));
                        HashMap<String, String> map = new HashMap<>();
                        map.put("cutpaste_error", "15s_time_up");
                        AnalyticsReporter.logEvent("cutpaste_error", map);
                    }
                }
            }
        });
    }

    public interface TimeoutListener {
    }
}
