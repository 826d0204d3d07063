/*
 * Checks ImageUtils.getContentBounds on a 100 by 100 ARGB bitmap. Nothing drawn gives an empty
 * Rect, an opaque square gives a padded box around it, and a fully filled bitmap gives a box
 * clamped to the last pixel.
 */
package app.cutout.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {

    @Test
    public void contentBoundsArePaddedAndClampedAndEmptyForTransparent() {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // A fully transparent bitmap gives Rect(0, 0, 0, 0), not null.
        assertEquals(new Rect(0, 0, 0, 0), ImageUtils.getContentBounds(bitmap));

        Paint paint = new Paint();
        paint.setColor(Color.RED);
        // Opaque pixels x 20..60, y 30..70; only even rows and columns are sampled.
        new Canvas(bitmap).drawRect(20, 30, 61, 71, paint);
        // Left and top sit 5 px outside 20 and 30; right and bottom land at 64 and 74.
        assertEquals(new Rect(15, 25, 64, 74), ImageUtils.getContentBounds(bitmap));

        // Content at the edges is clamped to the bitmap.
        new Canvas(bitmap).drawRect(0, 0, 100, 100, paint);
        // Clamping stops at 99, the last pixel index, not at the width of 100.
        assertEquals(new Rect(0, 0, 99, 99), ImageUtils.getContentBounds(bitmap));
    }
}
