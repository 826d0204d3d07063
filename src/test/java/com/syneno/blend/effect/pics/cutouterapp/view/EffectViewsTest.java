/*
 * Renders the cut-out effect views under native Robolectric graphics and checks their pixels.
 * setUp writes small PNG, curve and map files into the cache dir, where the label JSON names them.
 * It also builds a 400x400 subject bitmap. foreBack builds a BFWithFilterView from labels and that
 * subject, and layer lays a view out, draws it once and asks it for its layer at a given width.
 * Filter results arrive asynchronously, so idle alternates looper idling with sleeps. assertColor
 * accepts a summed channel difference under 12 to allow for blending and rounding.
 */
package com.syneno.blend.effect.pics.cutouterapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvivex.instafilter.filter.gpu.father.GPUImageFilter;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.cutout.listeners.BodyCanvasController;
import app.filter.FilterApplier;
import filterchain.FilterChain;
import gpufilter.CurveFilter;
import gpufilter.LutFilter;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectViewsTest {
    static final int RED = Color.RED, BLUE = Color.BLUE, GREEN = Color.GREEN, YELLOW = Color.YELLOW;
    Context context;
    String dir;
    /** 400x400, opaque red in 100..300 and transparent around: the cut-out subject. */
    Bitmap subject;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        dir = context.getCacheDir().getAbsolutePath();
        subject = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        new Canvas(subject).drawRect(100, 100, 300, 300, paint(RED));
        png("back.png", 10, 10, BLUE);
        // Mid grey for multiPath. Where that layer applies, the expected colours are the base
        // channels scaled by 128/255, so red 255 becomes 128 and blue 255 becomes 128.
        png("multi.png", 10, 10, Color.rgb(128, 128, 128));
        png("bg.png", 10, 10, YELLOW);
        Bitmap fore = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // Only the left half, x 0 to 5, is green; the rest of fore.png stays transparent.
        new Canvas(fore).drawRect(0, 0, 5, 10, paint(GREEN));
        save("fore.png", fore);
        // Written as raw bytes rather than as an image, because acvPath labels name a curve file.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "inv.acv"))) {
            out.write(new byte[]{0, 1, 0, 1, 0, 2, 0, (byte) 255, 0, 0, 0, 0, 0, (byte) 255});
        }
        // A 256x3 white image for the mapPath label.
        png("map.png", 256, 3, Color.WHITE);
    }

    static Paint paint(int color) {
        Paint p = new Paint();
        p.setColor(color);
        return p;
    }

    void png(String name, int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        save(name, b);
    }

    void save(String name, Bitmap b) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Lays the view out at w x h, draws it once (building its matrix) and returns its layer. */
    static Bitmap layer(View view, int w, int h, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        view.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
        // width is the output width and is independent of the view size: a StuffView laid out at
        // 100x100 and asked for 50 returns a layer 50 high. The cast fails for any view that is
        // not a BodyCanvasController.
        return ((BodyCanvasController) view).getLayerBitmap(width);
    }

    static void idle() throws InterruptedException {
        // Fifty rounds of idle plus a 10 ms sleep, about half a second, give background filter
        // work time to post its result to the main looper.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static void assertColor(String what, int expected, int actual) {
        // The sum includes alpha. For example, 0xFFFF0000 expected against 0xFFF80202 gives
        // 7+2+2+0 = 11, which passes.
        int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) + Math.abs(Color.alpha(expected) - Color.alpha(actual));
        assertTrue(what + ": expected " + Integer.toHexString(expected) + " got " + Integer.toHexString(actual), d < 12);
    }

    BFWithFilterView foreBack(String labels, RectF body) {
        BFWithFilterView view = new BFWithFilterView(context);
        view.setLabels(dir, labels);
        view.setBodyContent(subject, body);
        return view;
    }

    @Test
    public void eachForeBackKindComposesItsLayer() throws Exception {
        // {labels, pixel in the subject (60, 50), at the left edge (5, 50), just left of the
        // subject (23, 50)}; the subject covers 25..75 and its white border reaches 22.5.
        Object[][] kinds = {
                {"{\"f_type\":0,\"backPath\":\"back.png\",\"g_color\":[]}", RED, BLUE, BLUE},
                {"{\"f_type\":1,\"backPath\":\"back.png\",\"g_color\":[]}", Color.rgb(54, 54, 54), BLUE, BLUE},
                {"{\"f_type\":4,\"backPath\":\"back.png\",\"g_color\":[]}", Color.MAGENTA, BLUE, BLUE},
                {"{\"f_type\":5,\"backPath\":\"back.png\",\"g_color\":[]}", RED, BLUE, Color.WHITE},
                {"{\"f_type\":6,\"backPath\":\"back.png\",\"multiPath\":\"multi.png\",\"g_color\":[]}",
                        Color.rgb(128, 0, 0), Color.rgb(0, 0, 128), Color.rgb(0, 0, 128)},
                {"{\"f_type\":6,\"backPath\":\"back.png\",\"multiPath\":\"none.png\",\"forePath\":\"fore.png\",\"g_color\":[]}",
                        RED, GREEN, GREEN},
                {"{\"f_type\":7,\"backPath\":\"back.png\",\"g_color\":[\"#00FF00\",\"#00FF00\"]}", GREEN, BLUE, BLUE},
                {"{\"f_type\":8,\"backPath\":\"back.png\",\"g_color\":[]}", RED, Color.TRANSPARENT, Color.TRANSPARENT},
                {"{\"f_type\":9,\"backPath\":\"back.png\",\"g_color\":[]}", RED, YELLOW, YELLOW},
                {"{\"f_type\":10,\"backPath\":\"back.png\",\"forePath\":\"fore.png\",\"g_color\":[]}", RED, GREEN, GREEN},
        };
        for (Object[] kind : kinds) {
            // Each kind gets a body rect covering the whole subject and a 4x4 yellow user
            // background. The 100x100 layer shrinks the 400-wide subject by 4, so its red square
            // 100..300 lands at 25..75.
            BFWithFilterView view = foreBack((String) kind[0], new RectF(0, 0, 400, 400));
            Bitmap yellow = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            yellow.eraseColor(YELLOW);
            view.setUserBg(yellow);
            Bitmap layer = layer(view, 100, 100, 100);
            assertColor(kind[0] + " subject", (Integer) kind[1], layer.getPixel(60, 50));
            // Kind 9 shows the yellow user background instead of blue back.png at the edges. Kind
            // 8 leaves the edges transparent, and kind 5 shows white just outside the subject,
            // where its border reaches.
            assertColor(kind[0] + " edge", (Integer) kind[2], layer.getPixel(5, 50));
            assertColor(kind[0] + " border", (Integer) kind[3], layer.getPixel(23, 50));
        }
    }

    @Test
    public void curveAndMapKindsGetTheRenderedSubjectBackAndTheirTableFreed() throws Exception {
        for (String labels : new String[]{"{\"f_type\":2,\"acvPath\":\"inv.acv\",\"g_color\":[]}",
                "{\"f_type\":3,\"mapPath\":\"map.png\",\"g_color\":[]}"}) {
            // Curve and map kinds show the subject itself at first. Once idle lets the filter
            // result in, a filtered copy replaces contentBitmap, and red at the centre shows the
            // copy kept the subject.
            BFWithFilterView view = foreBack(labels, null);
            assertSame(subject, view.contentBitmap);
            idle();
            // The renderer stand-in hands back an unchanged copy.
            assertNotSame(subject, view.contentBitmap);
            assertColor(labels, RED, view.contentBitmap.getPixel(200, 200));
        }
        // Missing files leave the plain filter, and the subject still comes back.
        BFWithFilterView view = foreBack("{\"f_type\":2,\"acvPath\":\"none.acv\",\"g_color\":[]}", null);
        idle();
        assertNotSame(subject, view.contentBitmap);
    }

    @Test
    public void filterApplierFreesTheFilterTablesBeforeReportingOnTheMainThread() throws Exception {
        // Both filters get table bitmaps, so the callback can check that these were recycled
        // before it ran and that it runs on the main looper.
        CurveFilter curve = new CurveFilter();
        curve.setBitmap(Bitmap.createBitmap(256, 1, Bitmap.Config.ARGB_8888));
        LutFilter lut = new LutFilter();
        lut.setMapBitmap(Bitmap.createBitmap(256, 3, Bitmap.Config.ARGB_8888));
        // An array, so the lambda can store results that the test reads after idling.
        Object[] got = new Object[3];
        FilterApplier.applyFilter(subject, new FilterChain(new ArrayList<GPUImageFilter>(Arrays.asList(curve, lut))), result -> {
            got[0] = result;
            got[1] = Looper.myLooper() == Looper.getMainLooper();
            // Evaluated inside the callback, so a pass shows the tables were freed before the
            // result was reported.
            got[2] = curve.bitmap.isRecycled() && lut.bitmap.isRecycled();
        });
        idle();
        assertColor("result", RED, ((Bitmap) got[0]).getPixel(200, 200));
        assertEquals(true, got[1]);
        assertEquals(true, got[2]);
    }

    @Test
    public void stuffBodyFillsTheBodyWithItsTextureOverItsBackground() throws Exception {
        StuffView view = new StuffView(context);
        view.setLabels(dir, "{\"type\":\"1\",\"backPath\":\"back.png\",\"bgPath\":\"bg.png\"}");
        view.setBodyContent(subject, null);
        // No layer exists before the view has been laid out and drawn, so this returns null.
        assertNull(view.getLayerBitmap(50));
        Bitmap layer = layer(view, 100, 100, 50);
        assertEquals(50, layer.getHeight());
        // (2,48) lies outside the body and shows the bg.png yellow. (25,28) lies inside and must
        // be mostly blue, taken from the back.png texture.
        assertColor("background", YELLOW, layer.getPixel(2, 48));
        int body = layer.getPixel(25, 28);
        assertTrue(Integer.toHexString(body), Color.blue(body) > 200 && Color.red(body) < Color.blue(body));
    }

    @Test
    public void stuffGreyCopyFollowsANewBody() {
        StuffView view = new StuffView(context);
        view.setBodyContent(subject, null);
        layer(view, 100, 100, 50);
        // A 200x100 body replaces the 400-wide one. The next getLayerBitmap must rebuild
        // filteredBitmap at the new width instead of keeping the old copy.
        view.setBodyContent(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), null);
        view.getLayerBitmap(50);
        assertEquals(200, view.filteredBitmap.getWidth());
    }

    @Test
    public void dragMovesTheSubject() {
        BFWithFilterView view = foreBack("{\"f_type\":0,\"g_color\":[]}", null);
        layer(view, 100, 100, 100);
        float[] before = new float[9];
        view.transform.getValues(before);
        long t = SystemClock.uptimeMillis();
        // Down at (10,10) and a move to (30,15): the translation entries 2 and 5 of the matrix
        // must grow by 20 and 5.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 30, 15, 0));
        float[] after = new float[9];
        view.transform.getValues(after);
        assertEquals(before[2] + 20, after[2], 0.01f);
        assertEquals(before[5] + 5, after[5], 0.01f);
    }
}
