/*
 * Draws the image first, then an optional bitmap frame stretched over the whole view, then the
 * optional stroked border on top.
 */
package org.obvivex.sysutillib.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that strokes a border of borderWidth px in borderColor around itself while
 * showBorder is set.
 */
public class BorderImageView extends AppCompatImageView {
    public boolean showBorder;
    public int borderColor = Color.WHITE;
    public float borderWidth = 1.0f;
    public boolean showImageBorder;
    public Bitmap imageBorder;
    public Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BorderImageView(Context context) {
        super(context);
    }

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        // Neither this nor setBorderWidth invalidates, so the change shows on the next redraw,
        // such as the one setShowBorder triggers.
        this.borderColor = borderColor;
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setShowImageBorder(boolean showImageBorder, Bitmap imageBorder) {
        this.showImageBorder = showImageBorder;
        // This does not invalidate either; the frame appears on the next draw.
        this.imageBorder = imageBorder;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A recycled bitmap cannot be drawn, so it is skipped just like a null one.
        if (showImageBorder && imageBorder != null && !imageBorder.isRecycled()) {
            canvas.drawBitmap(imageBorder, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        if (showBorder) {
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            // A stroke is centred on its path, so insetting by half its width keeps it inside the
            // view. A width of 4 gives a rectangle from 2 to width minus 2, and the stroke covers
            // 0 to 4.
            float half = borderWidth / 2f;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
        }
    }
}
