/*
 * Draws a rounded-corner mask over the image: after the image is drawn, an offscreen bitmap filled
 * with the shade color has a rounded rectangle cleared out of it, so only the four corners stay
 * colored. Those corners are drawn over the image's corners, which makes the image look rounded.
 */
package com.syneno.blend.effect.pics.cutouterapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.syneno.blend.effect.pics.cutouterapp.R;

import com.syneno.blend.effect.pics.cutouterapp.utils.IgnoreRecycleImageView;

import app.cutout.ui.ScreenUtil;

public class CornerImageView extends IgnoreRecycleImageView {
    /**
     * cornerRadius is in pixels, and color is the shade painted over the corners.
     */
    public int cornerRadius, color;
    public Paint paint = new Paint();

    public CornerImageView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public CornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        // Unset attributes default to a transparent shade and radius 0, which makes the overlay
        // invisible.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CornerImageView);
        try {
            color = attributes.getColor(R.styleable.CornerImageView_civ_shade_color, Color.TRANSPARENT);
        } catch (Exception e) {
            color = Color.parseColor("#ff000000");
        }
        try {
            cornerRadius = (int) attributes.getDimension(R.styleable.CornerImageView_civ_radius, 0);
        } catch (Exception e) {
            cornerRadius = ScreenUtil.dip2px(context, 4);
        }
        attributes.recycle();
        paint.setColor(color);
        paint.setDither(true);
        paint.setAntiAlias(true);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The image is drawn first so the corner overlay lands on top of it.
        super.onDraw(canvas);
        try {
            int width = getWidth();
            int height = getHeight();
            // bitmap画布
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(bitmap);

            // 画框
            Rect rect = new Rect(0, 0, width, height);
            bitmapCanvas.drawRect(rect, paint);

            // With a transparent paint and DST_IN, pixels inside the rounded rectangle get alpha 0
            // and pixels outside the shape stay untouched, so only the corners keep the shade.
            paint.setColor(Color.TRANSPARENT);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            RectF rectF = new RectF(0, 0, width, height);
            bitmapCanvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
            bitmapCanvas.setBitmap(null);
            //释放画布bitmap对象

            paint.setColor(color);
            // Restores the paint because it is reused on every draw; otherwise the next frame's
            // fill would be transparent.
            paint.setXfermode(null);

            // 显示Bitmap对象
            if (bitmap != null && !bitmap.isRecycled()) {
                // A new bitmap is made and recycled on every draw. A zero-sized view makes
                // createBitmap throw, and the empty catch then skips the overlay.
                canvas.drawBitmap(bitmap, 0, 0, null);
                bitmap.recycle();
            }
        } catch (Exception e) {
        }
    }
}
