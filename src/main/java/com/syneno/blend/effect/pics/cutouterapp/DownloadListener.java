/*
 * Receives the outcome of one download started by DownloadTask. Success queues a CutResCleanupTask
 * on the worker executor with the target and data paths; failure posts a FailureNotifier through
 * the Dispatcher executor.
 */
package com.syneno.blend.effect.pics.cutouterapp;

import downloader.Downloader;
import downloader.TaskExecutors;

public final class DownloadListener extends Downloader.Task {
    public final DownloadTask task;
	public final String targetPath;
	public final String dataPath;

	public DownloadListener(DownloadTask task, String targetPath, String dataPath) {
        this.task = task;
        this.targetPath = targetPath;
        this.dataPath = dataPath;
    }

    @Override
    public void onDownloaded() {
        TaskExecutors.worker().execute(new CutResCleanupTask(this));
    }

    @Override
    public void onFailure() {
        TaskExecutors.Dispatcher.get().execute(new FailureNotifier(task));
    }
}
