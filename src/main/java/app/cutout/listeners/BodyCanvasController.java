/*
 * Contract for views that compose the cut-out subject, its mask and an effect into one bitmap.
 */
package app.cutout.listeners;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * An effect view that blends the cut-out subject into an effect.
 */
public interface BodyCanvasController {
    /** Loads the effect from its folder and the config's labels. */
    void setLabels(String baseDir, String labels);

    /**
     * Receives the subject bitmap together with the box it occupies.
     */
    void setBodyContent(Bitmap bitmap, RectF bodyRect);

    void setMaskBitmap(Bitmap bitmap);

    /** The blended result, width pixels wide. */
    Bitmap getLayerBitmap(int width);

    void destroy();
}
