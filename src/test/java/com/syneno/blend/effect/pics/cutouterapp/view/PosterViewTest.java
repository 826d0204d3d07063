/*
 * Tests PosterView, which composes a poster from the background, mask and frame images named in
 * its label JSON, with a subject placed over them. setUp writes 72x96 images into a temporary
 * folder, then lays the view out at 360x480 and draws it once before each test. event builds
 * multi-pointer MotionEvents from flat x,y pairs with pointer ids 0, 1 and so on, so one- and
 * two-finger gestures can be fed to onTouchEvent.
 */
package com.syneno.blend.effect.pics.cutouterapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosterViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PosterView view;

    private void png(String name, Bitmap bitmap) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A 72x96 blue background, an opaque ellipse mask, a black frame band at the top; a red subject. */
    @Before
    public void setUp() throws IOException {
        Bitmap bg = Bitmap.createBitmap(72, 96, Bitmap.Config.ARGB_8888);
        bg.eraseColor(Color.BLUE);
        png("bg.png", bg);
        Bitmap mask = Bitmap.createBitmap(72, 96, Bitmap.Config.ARGB_8888);
        // A default Paint is opaque black. The mask is therefore opaque inside the oval spanning
        // 16..56 by 24..72 and transparent elsewhere, and the frame is a black band 4 pixels high
        // at the top.
        new Canvas(mask).drawOval(new RectF(16, 24, 56, 72), new Paint());
        png("mask.png", mask);
        Bitmap frame = Bitmap.createBitmap(72, 96, Bitmap.Config.ARGB_8888);
        new Canvas(frame).drawRect(0, 0, 72, 4, new Paint());
        png("frame.png", frame);
        Bitmap subject = Bitmap.createBitmap(72, 96, Bitmap.Config.ARGB_8888);
        subject.eraseColor(Color.RED);

        view = new PosterView(RuntimeEnvironment.getApplication());
        view.setLabels(folder.getRoot().getPath(), "{\"s_bg\":\"bg.png\",\"s_mask\":\"mask.png\",\"s_frame\":\"frame.png\"}");
        view.setBodyContent(subject, new RectF());
        view.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 360, 480);
        view.draw(new Canvas(Bitmap.createBitmap(360, 480, Bitmap.Config.ARGB_8888)));
    }

    private static MotionEvent event(int action, float... xy) {
        // Coordinates come in x,y pairs, so two pairs make a two-pointer event and an odd trailing
        // value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void layerShowsTheSubjectInColourInsideTheMaskGreyOutsideAndTheFrameOnTop() {
        // Asked for width 720, the 72x96 poster is scaled by 10, so the layer is 960 high.
        // (360,480) maps to (36,48), inside the oval, and shows red. (40,800) maps to (4,80),
        // outside the oval, and shows grey. (360,10) maps to (36,1), inside the frame band, and
        // shows black.
        Bitmap layer = view.getLayerBitmap(720);
        assertEquals(960, layer.getHeight());
        assertEquals(Color.RED, layer.getPixel(360, 480));
        int outside = layer.getPixel(40, 800);
        assertTrue(Color.red(outside) > 30 && Color.red(outside) == Color.green(outside) && Color.green(outside) == Color.blue(outside));
        assertEquals(Color.BLACK, layer.getPixel(360, 10));

        // A redo of the mask keeps colour inside.
        view.setMaskBitmap(view.bodyBitmap);
        assertEquals(Color.RED, view.getLayerBitmap(720).getPixel(360, 480));
    }

    @Test
    public void oneFingerDragsAndTwoFingersScaleAndRotateTheSubject() {
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        // Dragging from (100,100) to (150,130) moves the subject by (50,30), which is where its
        // origin is expected to land.
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 150, 130));
        float[] origin = {0, 0};
        view.bodyMatrix.mapPoints(origin);
        assertEquals(50f, origin[0], 0.01f);
        assertEquals(30f, origin[1], 0.01f);

        // The second pointer goes down at index 1, with the two pointers 100 apart horizontally.
        // Moving them to 200 apart vertically turns the subject by 90 degrees and doubles its
        // scale. The unit x vector therefore maps to (0,10), which means the scale of 5 before the
        // gesture became 10.
        view.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200));
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 150, 100, 150, 300));
        float[] unit = {1, 0};
        view.bodyMatrix.mapVectors(unit);
        assertEquals(0f, unit[0], 0.01f);
        assertEquals(10f, unit[1], 0.01f);
    }

    @Test
    public void mosaicAndDotsSwitchTheModeWhenTheFilteredSubjectArrives() throws InterruptedException {
        for (PosterView.StyleMode mode : new PosterView.StyleMode[] {PosterView.StyleMode.MOSAIC, PosterView.StyleMode.POLKA_DOT}) {
            view.setStyleMode(mode);
            // The new mode takes effect only when the filtered subject arrives. The loop idles and
            // sleeps up to 300 times, about 3 seconds, until styleMode matches.
            for (int i = 0; i < 300 && view.styleMode != mode; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(mode, view.styleMode);
            assertTrue(view.effectBitmap != null);
        }
    }

    @Test
    public void setImageBitmapScalesTheBackgroundAndTheSubjectEachByItsOwnScale() {
        // The background and the subject take separate scales. mapRadius(1) reads a matrix's
        // uniform scale, giving 2 for bgMatrix and 3 for bodyMatrix.
        view.setImageBitmap(view.bodyBitmap, 2, 3);
        assertEquals(2f, view.bgMatrix.mapRadius(1), 0.001f);
        assertEquals(3f, view.bodyMatrix.mapRadius(1), 0.001f);
    }
}
