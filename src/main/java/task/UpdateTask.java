/*
 * Runs one download on a worker thread and reports its lifecycle through the request's
 * CallbackDispatcher. run checks the paths and key, marks the request running, posts a start event
 * and picks a cached or fresh download by request type, with the RenameTask as listener. On
 * completion RenameTask moves the temp file to the destination and optionally runs the unzip step.
 * It then posts complete. Events are posted to the dispatcher executor, while request.status
 * records running, finished or failed.
 */
package task;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.AppHelpers;

import downloader.Downloader;
import downloader.TaskExecutors;

import java.io.File;
import java.io.IOException;

public final class UpdateTask implements Runnable {
    public Context context;
    public String destPath;
    public String extra;
    /**
     * Holds the URL passed from enqueue, not the MD5 key; this is what the downloader receives.
     */
    public String key;
    public DownloadManager.Request request;
    /**
     * One listener per task, so every download event refers back to this task's paths and request.
     */
    public RenameTask renamer = new RenameTask(this);
    public String tempPath;

    // Moves the downloaded temp file to its destination once the download has finished
    public static final class RenameTask extends Downloader.Task {
        public final UpdateTask task;

        public RenameTask(UpdateTask task) {
            this.task = task;
        }

        @Override
        public final void onDownloaded() {
            try {
                // renameTo reports failure by returning false rather than throwing, so the false
                // is turned into an IOException that shares the unzip error path.
                if (!new File(this.task.tempPath).renameTo(new File(this.task.destPath))) {
                    throw new IOException("Cannot move " + this.task.tempPath + " to " + this.task.destPath);
                }
                if (!TextUtils.isEmpty(this.task.extra)) {
                    // Runs after the move, so it works on the file now at destPath.
                    AppHelpers.unzip(this.task.destPath, this.task.extra);
                }
            } catch (Exception e) {
                // Returning here means complete is never posted for this download.
                onFailure();
                return;
            }
            // Completion is handed to the dispatcher executor rather than run inline. It runs only
            // when the move and the extra step succeeded.
            TaskExecutors.Dispatcher.get().execute(new Runnable() {
                @Override
                public final void run() {
                    UpdateTask.complete(task);
                }
            });
        }

        @Override
        public final void onProgress(int current, int total) {
            TaskExecutors.Dispatcher.get().execute(new ProgressRunnable(this, current, total));
        }

        // Reported on the dispatcher like every other event, since callbacks touch views.
        @Override
        public final void onFailure() {
            // Status is set on the calling thread before the failure event is posted.
            this.task.request.status = 17;
            TaskExecutors.Dispatcher.get().execute(new Runnable() {
                @Override
                public final void run() {
                    CallbackDispatcher dispatcher = task.request.callback;
                    if (dispatcher != null) {
                        dispatcher.dispatchFailure(task.request);
                    }
                }
            });
        }
    }

    /**
     * If onSuccess throws, dispatchSuccess has not yet cleared the callback. The catch then
     * delivers onFailure to that same callback, and status ends as failed rather than finished.
     */
    public static void complete(UpdateTask task) {
        try {
            CallbackDispatcher dispatcher = task.request.callback;
            if (dispatcher != null) {
                dispatcher.dispatchSuccess(task.request);
            }
            task.request.status = 18;
        } catch (Exception e) {
            CallbackDispatcher dispatcher = task.request.callback;
            if (dispatcher != null) {
                dispatcher.dispatchFailure(task.request);
            }
            task.request.status = 17;
        }
    }

    @Override
    public final void run() {
        // An early failure here leaves status at its initial failed value.
        if (TextUtils.isEmpty(this.destPath) || TextUtils.isEmpty(this.key) || TextUtils.isEmpty(this.tempPath)) {
            if (!(this.request == null || this.request.callback == null)) {
                TaskExecutors.Dispatcher.get().execute(new Runnable() {
                    @Override
                    public final void run() {
                        request.callback.dispatchFailure(request);
                    }
                });
            }
            return;
        }
        try {
            // Set before the start event is posted, so the status already reads running when
            // onStart fires.
            this.request.status = 19;
            TaskExecutors.Dispatcher.get().execute(new Runnable() {
                @Override
                public final void run() {
                    CallbackDispatcher dispatcher = request.callback;
                    if (dispatcher != null) {
                        dispatcher.dispatchStart(request);
                    }
                }
            });
            Downloader downloader = new Downloader();
            // The cached download needs only the URL and temp path; the fresh one also takes the
            // context.
            if (this.request.type == 20) {
                downloader.downloadCached(this.key, this.tempPath, this.renamer);
            } else if (this.request.type == 21) {
                downloader.downloadFresh(this.context, this.key, this.tempPath, this.renamer);
            } else {
                // Any other type value fails the callback without starting a download.
                TaskExecutors.Dispatcher.get().execute(new Runnable() {
                    @Override
                    public final void run() {
                        CallbackDispatcher dispatcher = request.callback;
                        if (dispatcher != null) {
                            dispatcher.dispatchFailure(request);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            TaskExecutors.Dispatcher.get().execute(new Runnable() {
                @Override
                public final void run() {
                    CallbackDispatcher dispatcher = request.callback;
                    if (dispatcher != null) {
                        dispatcher.dispatchFailure(request);
                    }
                }
            });
            this.request.status = 17;
        }
    }

    public UpdateTask(Context context, DownloadManager.Request request, String key, String tempPath, String destPath, String extra) {
        this.request = request;
        this.tempPath = tempPath;
        this.destPath = destPath;
        this.key = key;
        this.context = context;
        this.extra = extra;
    }
}
