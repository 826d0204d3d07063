package com.syneno.blend.effect.pics.cutouterapp;

import com.android.billingclient.api.AppHelpers;

import downloader.TaskExecutors;

/**
 * Background step for a download: unzips the downloaded file into the data path, deletes the download,
 * then reports onSuccess on the main thread.
 */
public final class CutResCleanupTask implements Runnable {

    public final DownloadListener listener;

    @Override public final void run() {
        DownloadListener listener = this.listener;
        AppHelpers.unzip(listener.targetPath, listener.dataPath);
        CutRes.deleteUselessFile(listener.targetPath);
        TaskExecutors.Dispatcher.get().execute(new Runnable() {

            @Override
            public final void run() {
                // The callback is read when the main-thread runnable runs, so if it has been
                // cleared by then it is skipped.
                CutRes.ResultCallback callback = CutResCleanupTask.this.listener.task.callback;
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public CutResCleanupTask(DownloadListener listener) {
        this.listener = listener;
    }
}
