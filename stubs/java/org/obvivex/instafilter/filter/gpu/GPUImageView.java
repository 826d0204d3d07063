package org.obvivex.instafilter.filter.gpu;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import org.obvivex.instafilter.filter.gpu.father.GPUImageFilter;

/**
 * Stand-in for the GPUImageView renderer (a GLSurfaceView), which can't run here: it keeps the
 * filter and shows the image unchanged.
 */
public class GPUImageView extends AppCompatImageView {
    public GPUImageFilter filter;

    public GPUImageView(Context context) {
        super(context);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        requestRender();
    }

    public void requestRender() {
        invalidate();
    }
}
