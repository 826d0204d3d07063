package com.syneno.blend.effect.pics.cutouterapp;

import com.android.billingclient.api.u_2;

import downloader.TaskExecutors;

/**
 * Background step for a download: runs u_2.e0 on the file and temp file, deletes unneeded files,
 * then reports onStart on the main thread.
 */
public final class CutResCleanupTask implements Runnable {

    public final CutRes.DownloadTask.DownloadListener task;

    @Override public final void run() {
        CutRes.DownloadTask.DownloadListener task = this.task;
        u_2.e0(task.file, task.tempFile);
        CutRes.deleteUselessFile(task.file);
        TaskExecutors.Dispatcher.get().execute(new Runnable() {

            @Override
            public final void run() {
                // The callback is read when the main-thread runnable runs, so if it has been
                // cleared by then it is skipped.
                CutRes.ResultCallback callback = CutResCleanupTask.this.task.outer.callback;
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    public CutResCleanupTask(CutRes.DownloadTask.DownloadListener task) {
        this.task = task;
    }
}
