/*
 * Mutable fields, filled in before the job is submitted; the callback holds this same data so it
 * can shut the executor down.
 */
package job;

import android.graphics.Bitmap;

import java.util.concurrent.ExecutorService;

import org.obvivex.instafilter.filter.gpu.father.GPUImageFilter;

/**
 * What one FilterJob renders and whom it tells: the bitmap, the filter, the pool it runs on and
 * the callback.
 */
public final class FilterJobData {
    public ExecutorService executor;
    public Bitmap bitmap;
    public GPUImageFilter filter;
    public FilterJobCallback callback;
}
