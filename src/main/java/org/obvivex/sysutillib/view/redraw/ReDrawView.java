/*
 * Base for custom-drawn views: onDraw hands the canvas straight to the subclass's drawContent, and
 * onSizeChanged keeps viewWidth and viewHeight current so drawContent can size its work.
 */
package org.obvivex.sysutillib.view.redraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that draws through drawContent(Canvas), with a shared smooth paint, the two mask transfer
 * modes and its own size.
 */
public abstract class ReDrawView extends View {
    /** Anti-aliased, bitmap-filtered paint shared by every draw. */
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /** Keeps what is drawn where the mask drawn next is opaque. */
    public Xfermode dstInXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    /** Draws the next bitmap only where the layer is already opaque. */
    public Xfermode srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    /** Width and height of the view. */
    public int viewWidth, viewHeight;

    /**
     * Only the three-argument constructor exists, so subclasses must pass a context, attributes
     * and a style.
     */
    public ReDrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both stay 0 until the first layout gives the view a size.
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called; View's own onDraw draws nothing, so all content comes from
        // drawContent.
        drawContent(canvas);
    }

    public abstract void drawContent(Canvas canvas);
}
