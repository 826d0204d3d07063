/*
 * Carries one progress update onto the dispatcher executor. At run time it reads the request's
 * current dispatcher, whose cleared callback drops progress arriving after a terminal event.
 */
package task;

public final class ProgressRunnable implements Runnable {
    public final int current;
    public final int total;
    public final UpdateTask.RenameTask owner;

    @Override
    public final void run() {
        CallbackDispatcher callbackDispatcher = this.owner.task.request.callback;
        if (callbackDispatcher != null) {
            callbackDispatcher.dispatchProgress(this.owner.task.request, this.current, this.total);
        }
    }

    public ProgressRunnable(UpdateTask.RenameTask renameTask, int current, int total) {
        this.owner = renameTask;
        this.current = current;
        this.total = total;
    }
}
