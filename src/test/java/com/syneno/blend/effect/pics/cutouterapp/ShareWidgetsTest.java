/*
 * Checks, under Robolectric with native graphics, that the share screen's top preview paints a
 * fixed opaque colour in its rounded corners and shows the image everywhere else. draw gives a
 * view an exact square size and renders it into a new bitmap. solid makes a one-colour source
 * image. The test then reads back single pixels.
 */
package com.syneno.blend.effect.pics.cutouterapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.syneno.blend.effect.pics.cutout.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareWidgetsTest {

    /**
     * Measuring with EXACTLY specs and laying out at (0,0) gives the view exactly size x size
     * before drawing. Without measure and layout the view would keep a zero size.
     */
    private static Bitmap draw(View view, int size) {
        view.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, size, size);
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out;
    }

    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void cornerImageViewPaintsItsColourOutsideTheRoundedCorners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View layout = LayoutInflater.from(activity).inflate(R.layout.activity_share, null);
        ImageView preview = layout.findViewById(R.id.share_top_preview);
        // FIT_XY stretches the 10x10 source over the whole 200x200 view. Any pixel that is not red
        // therefore comes from the view's own corner painting, not from letterboxing.
        preview.setScaleType(ImageView.ScaleType.FIT_XY);
        preview.setImageBitmap(solid(Color.RED));

        Bitmap drawn = draw(preview, 200);
        // (0,0) lies inside the rounded corner. (100,100) is the centre, and (100,0) is the middle
        // of the top edge, which is clear of any corner radius, so both show the image colour.
        assertEquals(0xFF263238, drawn.getPixel(0, 0));
        assertEquals(Color.RED, drawn.getPixel(100, 100));
        assertEquals(Color.RED, drawn.getPixel(100, 0));
    }
}
