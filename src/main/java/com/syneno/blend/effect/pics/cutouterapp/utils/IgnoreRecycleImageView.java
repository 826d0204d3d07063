/*
 * Image view that draws as usual but stops any error thrown while drawing from propagating.
 */
package com.syneno.blend.effect.pics.cutouterapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class IgnoreRecycleImageView extends AppCompatImageView {
    public IgnoreRecycleImageView(Context context) {
        super(context);
    }

    public IgnoreRecycleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IgnoreRecycleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Only passes the bitmap on; no extra handling happens here.
        super.setImageBitmap(bitmap);
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            // Catching Throwable also covers Errors, so a failing draw is cut short instead of
            // crashing.
            super.onDraw(canvas);
        } catch (Throwable ignored) {
            // Errors while drawing (such as a recycled bitmap) are swallowed.
        }
    }
}
