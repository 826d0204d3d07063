/*
 * Subclasses receive a request's start, progress, success and failure events; progress reports a
 * current count against a total.
 */
package task;

public abstract class DownloadCallback {
    /**
     * Must equal the request key, as a String, for any event to be delivered. enqueue sets it.
     */
    public Object tag;

    public abstract void onFailure();

    public abstract void onProgress(int current, int total);

    public abstract void onStart();

    public abstract void onSuccess();
}
