package org.obvivex.instafilter.filter.gpu.core;

import android.content.Context;
import android.graphics.Bitmap;

import org.obvivex.instafilter.filter.gpu.father.GPUImageFilter;

/**
 * Stand-in for the GPUImage renderer (EGL/GLES offscreen rendering), which can't run here: it
 * keeps the filter and returns a copy of the input unchanged.
 */
public class GPUImage {
    public GPUImageFilter filter;

    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
