/*
 * Runs a GPU filter over a bitmap on a new single-thread executor, and passes the result to the
 * caller's callback only after a recycling callback has freed the bitmaps the filter holds.
 * applyFilter fills a FilterJobData with the executor, a FilterJobCallback wrapping the recycling
 * callback, the input bitmap and the filter, then submits a FilterJob built from that data.
 */
package app.filter;

import android.graphics.Bitmap;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.obvivex.instafilter.filter.gpu.father.GPUImageFilter;

import effect.EffectCallback;
import job.FilterJob;
import job.FilterJobCallback;
import job.FilterJobData;

import filterchain.FilterChain;
import filterbase.FilterBase;

public final class FilterApplier {
    public static void applyFilter(Bitmap bitmap, final GPUImageFilter filter, final EffectCallback callback) {
        // Frees the filters' own bitmaps before the result is handed on
        EffectCallback recyclingCallback = new EffectCallback() {
            @Override
            public final void onComplete(Bitmap result) {
                int index = 0;
                // For a chain, every child that is a FilterBase has its bitmap recycled, and
                // children of other types are passed over.
                if (filter instanceof FilterChain) {
                    List list = ((FilterChain) filter).filters;
                    if (list.size() > 0) {
                        while (index < list.size()) {
                            GPUImageFilter child = (GPUImageFilter) list.get(index);
                            if (child instanceof FilterBase) {
                                Bitmap childBitmap = ((FilterBase) child).bitmap;
                                // A child whose bitmap is null or already recycled is skipped,
                                // and the children after it are still freed.
                                if (childBitmap != null && !childBitmap.isRecycled()) {
                                    ((FilterBase) child).bitmap.recycle();
                                }
                            }
                            index++;
                        }
                    }
                } else if (filter instanceof FilterBase) {
                    // A lone FilterBase frees only its own bitmap, and a filter of any other type
                    // frees nothing.
                    Bitmap filterBitmap = ((FilterBase) filter).bitmap;
                    if (filterBitmap != null && !filterBitmap.isRecycled()) {
                        ((FilterBase) filter).bitmap.recycle();
                    }
                }
                // This runs after recycling, so the caller's callback must not touch the filters'
                // bitmaps.
                callback.onComplete(result);
            }
        };
        FilterJobData filterJobData = new FilterJobData();
        ExecutorService executorService = filterJobData.executor;
        if (executorService != null) {
            executorService.shutdown();
        }
        // With one worker thread, the job runs off the calling thread.
        ExecutorService executor = Executors.newFixedThreadPool(1);
        filterJobData.executor = executor;
        // The job callback is given the same FilterJobData object that the next lines fill in.
        FilterJobCallback filterJobCallback = new FilterJobCallback(filterJobData, recyclingCallback);
        filterJobData.bitmap = bitmap;
        filterJobData.filter = filter;
        filterJobData.callback = filterJobCallback;
        executor.submit(new FilterJob(filterJobData));
    }
}
