/*
 * A Path subclass that carries its brush settings and bounds, so a stroke can be replayed.
 */
package cache;

import android.graphics.Path;

/**
 * One brush stroke on the mask, with how it was drawn and the bounds it covered.
 */
public class MaskPath extends Path {
    /** 1 adds to the mask, 2 erases. */
    public int brushMode;
    /** 1 hard edge, 2 blurred edge. */
    public int edgeStyle;
    public float strokeWidth;
    /**
     * The bounds are plain fields set by the caller; nothing here computes them from the path.
     */
    public float left;
    public float top;
    public float right;
    public float bottom;

    public int getBrushMode() {
        return brushMode;
    }

    public int getEdgeStyle() {
        return edgeStyle;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
