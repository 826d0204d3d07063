/*
 * Draws a circular progress ring sized to the view, and redraws it whenever setProgress changes
 * the value.
 */
package com.syneno.blend.effect.pics.cutouterapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A download ring: a grey track with an arc for the part done (0 to 1).
 */
public class CircularProgressView extends View {
    public float progress;
    public Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF bounds = new RectF();

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 3 dp stroke, which is 9 px at density 3, shared by the track and the arc.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.GRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(Color.rgb(0, 235, 232));
    }

    /**
     * NaN and infinite values (a total of 0) are ignored; others are kept within 0 to 1.
     */
    public void setProgress(float progress) {
        if (Float.isNaN(progress) || Float.isInfinite(progress)) {
            return;
        }
        // For example, 1.3 becomes 1 and -0.2 becomes 0.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the stroke width is inset so the ring's outer edge stays inside the view and is not
        // clipped.
        float inset = trackPaint.getStrokeWidth() / 2f;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // On a non-square view drawOval gives an ellipse, so the ring is round only when width
        // equals height.
        canvas.drawOval(bounds, trackPaint);
        // -90 starts the arc at twelve o'clock, and a positive sweep runs clockwise: progress 0.25
        // sweeps 90 degrees, ending at three o'clock.
        canvas.drawArc(bounds, -90f, 360f * progress, false, arcPaint);
    }
}
