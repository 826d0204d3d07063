/*
 * Applies a GPU filter to a bitmap and reports exactly one bitmap, either filtered or the
 * original, through the data's callback on the thread that runs the job.
 */
package job;

import android.graphics.Bitmap;

import com.syneno.blend.effect.pics.cutouterapp.CutouterApplication;

import org.obvivex.instafilter.filter.gpu.core.GPUImage;

/**
 * Renders the bitmap through the filter offscreen. If rendering fails in any way, the input
 * bitmap is handed on instead.
 */
public final class FilterJob implements Runnable {
    public final FilterJobData data;

    public FilterJob(FilterJobData data) {
        this.data = data;
    }

    @Override
    public void run() {
        Bitmap result;
        try {
            GPUImage gpuImage = new GPUImage(CutouterApplication.appContext);
            gpuImage.setFilter(data.filter);
            result = gpuImage.getBitmapWithFilterApplied(data.bitmap);
        } catch (Throwable t) {
            // Catching Throwable also covers errors such as OutOfMemoryError, so the callback
            // below is reached on every path.
            t.printStackTrace();
            result = data.bitmap;
        }
        data.callback.onComplete(result);
    }
}
