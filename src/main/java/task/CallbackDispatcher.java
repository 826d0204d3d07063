/*
 * Delivers download events to one callback, and only when the callback's tag is a String equal to
 * the request's key. Success and failure are terminal. Each one fires the callback, clears it so
 * later events are dropped, and removes the request from the manager's task map. All four methods
 * lock on the class object, so events from every dispatcher are serialized.
 */
package task;

import android.text.TextUtils;

public final class CallbackDispatcher {
    public DownloadCallback callback;

    public CallbackDispatcher(DownloadCallback callback) {
        this.callback = callback;
    }

    public final void dispatchSuccess(DownloadManager.Request request) {
        synchronized (CallbackDispatcher.class) {
            if (this.callback != null && (this.callback.tag instanceof String) && TextUtils.equals(request.key, (String) this.callback.tag)) {
                this.callback.onSuccess();
                // Cleared only after onSuccess returns. If onSuccess throws, the callback stays
                // set, and a later failure dispatch still reaches it.
                this.callback = null;
                try {
                    // Errors from the removal are printed rather than rethrown, since the callback
                    // has already been delivered by this point.
                    DownloadManager.getInstance().tasks.remove(request.key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void dispatchFailure(DownloadManager.Request request) {
        synchronized (CallbackDispatcher.class) {
            if (this.callback != null && (this.callback.tag instanceof String) && TextUtils.equals(request.key, (String) this.callback.tag)) {
                this.callback.onFailure();
                this.callback = null;
                try {
                    DownloadManager.getInstance().tasks.remove(request.key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void dispatchProgress(DownloadManager.Request request, int current, int total) {
        synchronized (CallbackDispatcher.class) {
            if (this.callback != null && (this.callback.tag instanceof String) && TextUtils.equals(request.key, (String) this.callback.tag)) {
                this.callback.onProgress(current, total);
            }
        }
    }

    public final void dispatchStart(DownloadManager.Request request) {
        synchronized (CallbackDispatcher.class) {
            if (this.callback != null && (this.callback.tag instanceof String) && TextUtils.equals(request.key, (String) this.callback.tag)) {
                this.callback.onStart();
            }
        }
    }
}
