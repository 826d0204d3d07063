/*
 * Runnable that reports a failed download by calling the task's onFailure callback, and does
 * nothing when save received no callback.
 */
package com.syneno.blend.effect.pics.cutouterapp;

public final class FailureNotifier implements Runnable {
    public final DownloadTask task;

    public FailureNotifier(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
		CutRes.ResultCallback callback = task.callback;
        if (callback != null) {
            callback.onFailure();
        }
    }
}
