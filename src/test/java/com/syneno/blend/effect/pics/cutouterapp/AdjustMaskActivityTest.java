/*
 * Tests AdjustMaskActivity end to end against a local segment server. The picture is sent at a
 * third of its size, the returned score map becomes an alpha mask, and the screen offers brush,
 * eraser, move and undo tools over the cut-out. Confirming hands the cut-out to the effect screen
 * through static AppHelpers and CutCache state. SegmentEndpoint's static counters and reply mode
 * let tests count requests and force failures. Helpers open the screen, draw strokes and check the
 * fall-back to painting.
 */
package com.syneno.blend.effect.pics.cutouterapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.android.billingclient.api.AppHelpers;
import com.syneno.blend.effect.pics.cutout.R;
import com.syneno.blend.effect.pics.cutouterapp.utils.CutItem;
import com.syneno.blend.effect.pics.cutouterapp.utils.CutoutPicRect;
import com.syneno.blend.effect.pics.cutouterapp.view.SplashView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.cutout.listeners.CutoutRequestCallback;
import app.cutout.ui.MaskCache;
import app.cutout.ui.TimeoutTask;
import cache.CutCache;
import localserver.LocalServer;
import localserver.SegmentEndpoint;

/**
 * The mask screen against the local segment server, on a 600 x 450 picture: a red box at
 * (150, 100)-(450, 350) on grey. The default screen is 320 px wide, so the picture shows at scale
 * 320/600 with its top 40 px down: the box is at screen (80, 93)-(240, 227).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdjustMaskActivityTest {

    /**
     * A fresh server for each test; its URL reaches the activity only through the cutout.server
     * property set in setUp.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // SegmentEndpoint keeps its request count, last size, reply mode and delay in static
        // fields, so they are reset before the server starts.
        SegmentEndpoint.reset();
        server = LocalServer.start(0);
        System.setProperty("cutout.server", server.baseUrl());
        // Confirming fills these statics, and a for_adjust_mask open restores from CutCache, so
        // values left by an earlier test would change later ones.
        AppHelpers.cutout = null;
        CutCache.instance = null;
    }

    @After
    public void tearDown() {
        System.clearProperty("cutout.server");
        server.stop();
    }

    /**
     * Whatever w and h are, the box is drawn at (150, 100)-(450, 350) on light grey and saved as a
     * PNG in the app's external files dir. Pixels are read back later, which needs the NATIVE
     * graphics mode set on the class.
     */
    private static Uri picture(String name, int w, int h, int boxColor) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.LTGRAY);
        Canvas c = new Canvas(b);
        // clipRect limits drawColor to the box; without it the whole canvas would take boxColor.
        c.clipRect(150, 100, 450, 350);
        c.drawColor(boxColor);
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    private static Uri picture() throws Exception {
        return picture("pic.png", 600, 450, Color.RED);
    }

    private static AdjustMaskActivity open(Intent intent) {
        AdjustMaskActivity a = Robolectric.buildActivity(AdjustMaskActivity.class, intent).setup().get();
        // Decoding and recognition run off the main thread. The screen is ready once the source
        // bitmap exists and the loading hint is hidden; the extra 300 ms lets posts delayed by up
        // to that long run.
        waitFor(() -> a.sourceBitmap != null && a.loadHintView.getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return a;
    }

    private static AdjustMaskActivity open(Uri uri) {
        // Confirming forwards effect_res to the effect screen, which
        // confirmHandsTheCutoutToTheEffectScreen checks.
        return open(new Intent().putExtra("uri", uri).putExtra("effect_res", new CutRes()));
    }

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Unlike AdTestSupport.waitFor, this only runs tasks already due and never moves the
            // looper clock, so waiting on the server cannot by itself set off the 15 s recognition
            // timeout.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Alpha is what the mask keeps: 255 inside the subject, 0 outside.
     */
    private static int alpha(Bitmap b, int x, int y) {
        return Color.alpha(b.getPixel(x, y));
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    /** A one-finger stroke from (x0, y) to (x1, y) in screen px, then a frame drawn. */
    private static void stroke(SplashView v, float x0, float x1, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        // Moves go in ten equal steps; from 100 to 220 each is 12 px. After each move the view
        // draws into a 320 x 320 bitmap, so drawing-time work runs between moves.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
            v.draw(new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y, 0));
    }

    private static void back(AdjustMaskActivity a) {
        // The back key goes straight to onKeyDown, not through the window, and idle runs whatever
        // it posts.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The state any failed recognition must leave. The loader and original are hidden and an
     * animated prompt is up, with the failure toast shown. The add brush is picked with its panel
     * open. No mask is ready, the picture centre (300, 225) is still transparent, and confirm is
     * still offered.
     */
    private static void assertRecognitionFailed(AdjustMaskActivity a) {
        assertEquals(View.GONE, a.loadHintView.getVisibility());
        assertEquals(View.GONE, a.originalView.getVisibility());
        assertEquals(View.VISIBLE, a.promptImage.getVisibility());
        assertNotNull(a.promptImage.getAnimation());
        assertEquals("AI Recognized Failed,Use your fingers to slide in the cut paster area you want",
                ShadowToast.getTextOfLatestToast());
        assertTrue(a.addLinear.isSelected());
        assertEquals(View.VISIBLE, a.manualPanel.getVisibility());
        assertFalse(a.maskReady);
        assertEquals(0, alpha(a.maskBitmap, 300, 225));
        assertEquals(View.VISIBLE, a.topOkContainer.getVisibility());
    }

    @Test
    public void recognitionMasksTheSubjectAndCachesIt() throws Exception {
        // 601 x 452 is trimmed to multiples of 3, so the map of a third of it fits exactly.
        AdjustMaskActivity a = open(picture("odd.png", 601, 452, Color.RED));

        assertEquals(600, a.sourceBitmap.getWidth());
        assertEquals(450, a.sourceBitmap.getHeight());
        // 601 and 452 drop to 600 and 450, and a third of those is the 200 x 150 sent to the
        // server.
        assertEquals(1, SegmentEndpoint.requests.get());
        assertEquals(200, SegmentEndpoint.lastWidth);
        assertEquals(150, SegmentEndpoint.lastHeight);
        assertTrue(a.maskReady);
        assertEquals(600, a.maskBitmap.getWidth());
        // (300, 225) is the box centre, fully kept; (3, 3) is background, fully cut; the kept mask
        // pixel is white.
        assertEquals(255, alpha(a.maskBitmap, 300, 225));
        assertEquals(0, alpha(a.maskBitmap, 3, 3));
        assertEquals(Color.WHITE, a.maskBitmap.getPixel(300, 225));
        // The mask and the subject rect are cached under names derived from the picture path,
        // which lets a second open of the same file skip the server.
        String cache = MaskCache.getCacheDir(a);
        assertTrue(new File(cache + MaskCache.getDataFileName(a.imageUri.getPath())).exists());
        assertTrue(new File(cache + MaskCache.getRectFileName(a.imageUri.getPath())).exists());
        assertEquals(View.GONE, a.originalView.getVisibility());
        assertEquals(View.VISIBLE, a.topOkContainer.getVisibility());
        assertTrue(a.showCutLinear.isSelected());
        assertTrue(a.splashContainer.splashView.showingResult);
        assertTrue(logged("FirebaseAnalytics", "cutout_response_ok"));
        assertTrue(logged("FirebaseAnalytics", "cutout_response_ok_havepic"));
    }

    @Test
    public void noPictureClosesTheScreenAtOnce() {
        // The screen stops after finish(): no load and no page event.
        AdjustMaskActivity a = Robolectric.buildActivity(AdjustMaskActivity.class, new Intent()).setup().get();
        // The Intent has no uri extra, which alone sends the screen down this path.
        assertTrue(a.isFinishing());
        assertEquals("data wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(logged("FirebaseAnalytics", "cutout_page_show"));
    }

    @Test
    public void secondOpenUsesTheCachedMaskAndShowsNoGestureHint() throws Exception {
        Uri uri = picture();
        AdjustMaskActivity first = open(uri);
        assertEquals(View.VISIBLE, first.gestureHintView.getVisibility());
        // Any touch on the hint dismisses it.
        first.gestureHintView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, first.gestureHintView.getVisibility());

        AdjustMaskActivity second = open(uri);
        // Still one request after two opens: the second read the mask cached by the first.
        assertEquals(1, SegmentEndpoint.requests.get());
        assertTrue(second.maskReady);
        assertEquals(255, alpha(second.maskBitmap, 300, 225));
        assertEquals(View.VISIBLE, second.topOkContainer.getVisibility());
        // On a cached open the gesture hint is never created, so the field stays null.
        assertNull(second.gestureHintView);
    }

    @Test
    public void failedRecognitionFallsBackToPainting() throws Exception {
        Uri uri = picture();
        // Each Reply mode breaks the response a different way. Every one must end in the same
        // fall-back, and last, a stopped server makes the connection itself fail.
        SegmentEndpoint.reply = SegmentEndpoint.Reply.STATUS;
        assertRecognitionFailed(open(uri));
        SegmentEndpoint.reply = SegmentEndpoint.Reply.NOT_JSON;
        assertRecognitionFailed(open(uri));
        // A reply without status fails too, and the loader goes.
        SegmentEndpoint.reply = SegmentEndpoint.Reply.NO_STATUS;
        assertRecognitionFailed(open(uri));
        SegmentEndpoint.reply = SegmentEndpoint.Reply.DROP;
        assertRecognitionFailed(open(uri));
        server.stop();
        assertRecognitionFailed(open(uri));
        assertTrue(logged("FirebaseAnalytics", "cutout_request_fail"));
    }

    @Test
    public void scoreMapOfTheWrongSizeFallsBackToPainting() throws Exception {
        // A map that buildMask refuses opens the brush instead of an empty cut-out.
        AdjustMaskActivity a = open(picture());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The reply is fed to CutoutRequestCallback by hand, with a fresh TimeoutTask set as
        // imageTask as during a request; a 10 x 10 map cannot be a third of 600 x 450.
        a.imageTask = new TimeoutTask(null);
        new CutoutRequestCallback(a, 0).onSuccess("{\"status\":200,\"data\":{\"scoremap\":\""
                + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("AI Recognized Failed,Use your fingers to slide in the cut paster area you want",
                ShadowToast.getTextOfLatestToast());
        assertTrue(a.addLinear.isSelected());
    }

    @Test
    public void timeoutShowsTheFailureOnceAndDropsTheLateReply() throws Exception {
        // Replies take 2 s of real time, but the 16 s of looper time idled below pass the 15 s
        // limit first, because the looper clock does not follow real time.
        SegmentEndpoint.delayMs = 2000;
        AdjustMaskActivity a = Robolectric.buildActivity(AdjustMaskActivity.class,
                new Intent().putExtra("uri", picture())).setup().get();
        // Waits until the request is under way without moving the clock.
        waitFor(() -> a.loadHintView.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertRecognitionFailed(a);
        assertTrue(logged("AnalyticsReporter", "15s_time_up"));

        // The late reply then arrives and is dropped. imageTask is cleared, yet the toast count
        // stays 1, and the late response is logged as past 15 s.
        waitFor(() -> a.imageTask == null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(logged("FirebaseAnalytics", "cutout_request_response_15s_out"));
    }

    @Test
    public void modeButtonsSelectOneModeEach() throws Exception {
        AdjustMaskActivity a = open(picture());
        SplashView v = a.splashContainer.splashView;

        // brushMode 1 paints into the mask and 2 erases, as paintAndEraseStrokesChangeTheMask
        // shows; showingResult is off while a brush is picked.
        a.addLinear.performClick();
        assertTrue(a.addLinear.isSelected() && !a.showCutLinear.isSelected());
        assertEquals(1, v.brushMode);
        assertFalse(v.showingResult);
        assertEquals(View.VISIBLE, a.manualPanel.getVisibility());
        assertEquals(View.VISIBLE, a.splashContainer.pointerView.getVisibility());

        a.subLinear.performClick();
        assertTrue(a.subLinear.isSelected() && !a.addLinear.isSelected());
        assertEquals(2, v.brushMode);
        assertEquals(View.VISIBLE, a.manualPanel.getVisibility());

        a.moveLinear.performClick();
        assertTrue(a.moveLinear.isSelected() && !a.subLinear.isSelected());
        // Move mode hides the brush panel, and picking the cut-out view clears move mode again.
        assertTrue(v.moveMode);
        assertEquals(View.GONE, a.manualPanel.getVisibility());

        a.showCutLinear.performClick();
        assertTrue(a.showCutLinear.isSelected() && !a.moveLinear.isSelected());
        assertTrue(v.showingResult);
        assertFalse(v.moveMode);
        assertEquals(View.GONE, a.manualPanel.getVisibility());
        // Mode changes are logged under the BrushMode tag, and the eraser and move picks above
        // must both appear.
        assertTrue(logged("BrushMode", "Eraser"));
        assertTrue(logged("BrushMode", "Move"));
    }

    @Test
    public void seekBarSetsTheBrushWidth() throws Exception {
        AdjustMaskActivity a = open(picture());
        // 86 is the starting width. Progress 30 gives 50 for both the stroke and the pointer view,
        // so the pointer matches the brush.
        assertEquals(86, a.splashContainer.splashView.strokeWidth);
        a.brushWidthSeekBar.setProgress(30);
        assertEquals(50, a.splashContainer.splashView.strokeWidth);
        assertEquals(50, a.splashContainer.pointerView.getLayoutParams().width);
    }

    @Test
    public void paintAndEraseStrokesChangeTheMask() throws Exception {
        // STATUS makes recognition fail, so only the strokes below mark the mask.
        SegmentEndpoint.reply = SegmentEndpoint.Reply.STATUS;
        AdjustMaskActivity a = open(picture());
        SplashView v = a.splashContainer.splashView;
        // Progress 0 gives the thinnest brush, keeping marks close to the stroke line.
        a.brushWidthSeekBar.setProgress(0);

        // blank mask; a paint stroke across the box at screen y 160 = picture y 225
        stroke(v, 100, 220, 160);
        assertEquals(1, v.strokes.size());
        assertEquals(1, v.strokes.get(0).brushMode);
        // Screen x 100 to 220 is about picture x 187 to 412, covering x 300. Picture y 150 lies 75
        // px off the line, beyond the thin brush, so it stays clear.
        assertEquals(255, alpha(v.resultBitmap, 300, 225));
        assertEquals(0, alpha(v.resultBitmap, 300, 150));

        a.subLinear.performClick();
        // The eraser covers screen x 140 to 180, about picture x 262 to 337: x 300 is cleared
        // while x 400 keeps its paint.
        stroke(v, 140, 180, 160);
        assertEquals(2, v.strokes.get(1).brushMode);
        assertEquals(0, alpha(v.resultBitmap, 300, 225));
        assertEquals(255, alpha(v.resultBitmap, 400, 225));
    }

    @Test
    public void magnifierFollowsTheFingerWhileDrawing() throws Exception {
        SegmentEndpoint.reply = SegmentEndpoint.Reply.STATUS;
        AdjustMaskActivity a = open(picture());
        SplashView v = a.splashContainer.splashView;
        long t = SystemClock.uptimeMillis();
        // A paint drag from screen x 100 to 150 along y 160: the magnifier and pointer show during
        // the move, and the magnifier hides on release.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 160, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 150, 160, 0));
        assertEquals(View.VISIBLE, a.splashContainer.previewImageView.getVisibility());
        assertEquals(View.VISIBLE, a.splashContainer.pointerView.getVisibility());
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 150, 160, 0));
        assertEquals(View.GONE, a.splashContainer.previewImageView.getVisibility());
    }

    /**
     * Builds a two-pointer event with pointer 0 at (100, 160) and pointer 1 spread px to its
     * right.
     */
    private static MotionEvent twoFingers(int action, float spread) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 100;
        at[1].x = 100 + spread;
        at[0].y = at[1].y = 160;
        return MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchZoomIsKeptAcrossASecondPinch() throws Exception {
        // The zoom of a first pinch is kept when a second pinch begins.
        AdjustMaskActivity a = open(picture());
        SplashView v = a.splashContainer.splashView;
        float start = v.scale;
        // The action carries the changing pointer's index in its upper bits; index 1 is the second
        // finger.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 160, 0));
        v.dispatchTouchEvent(twoFingers(secondDown, 40));
        v.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 40));
        // Spreading from 40 to 80 px doubles the finger gap and must add exactly 1 to the scale,
        // held as scale plus scaleDelta while the pinch lasts.
        v.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 80));
        float zoomed = v.scale + v.scaleDelta;
        assertEquals(start + 1, zoomed, 0.001f);

        // Lifting and replacing the second finger starts a new pinch. The scale reached must carry
        // over, and baseScale, from which the new pinch grows, must equal it.
        v.dispatchTouchEvent(twoFingers(secondUp, 80));
        v.dispatchTouchEvent(twoFingers(secondDown, 80));
        assertEquals(zoomed, v.scale + v.scaleDelta, 0.001f);
        assertEquals(zoomed, v.baseScale, 0.001f);
    }

    @Test
    public void undoAndRedoMoveTheLastStroke() throws Exception {
        SegmentEndpoint.reply = SegmentEndpoint.Reply.STATUS;
        AdjustMaskActivity a = open(picture());
        SplashView v = a.splashContainer.splashView;
        stroke(v, 100, 220, 160);
        // Undo and redo show as available through isSelected.
        assertTrue(a.undoView.isSelected());
        assertFalse(a.redoView.isSelected());

        a.undoView.performClick();
        assertEquals(0, v.strokes.size());
        assertEquals(1, v.discardedStrokes.size());
        assertFalse(a.undoView.isSelected());
        assertTrue(a.redoView.isSelected());

        a.redoView.performClick();
        assertEquals(1, v.strokes.size());
        assertEquals(0, v.discardedStrokes.size());
        assertTrue(a.undoView.isSelected());
        assertFalse(a.redoView.isSelected());

        // A new stroke after an undo empties the redo list, so redo turns off.
        a.undoView.performClick();
        stroke(v, 100, 220, 180);
        assertEquals(0, v.discardedStrokes.size());
        assertFalse(a.redoView.isSelected());
    }

    @Test
    public void confirmWithoutMaskOrPaintStays() throws Exception {
        // With recognition failed and nothing painted there is no cut-out, so confirm warns, shows
        // the prompt again and stays.
        SegmentEndpoint.reply = SegmentEndpoint.Reply.STATUS;
        AdjustMaskActivity a = open(picture());
        a.topOkContainer.performClick();
        assertEquals("Recognized Failed,Use your fingers to slide in the cut paster area you want",
                ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.promptImage.getVisibility());
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void confirmHandsTheCutoutToTheEffectScreen() throws Exception {
        AdjustMaskActivity a = open(picture());
        a.topOkContainer.performClick();

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("com.syneno.blend.effect.pics.cutouterapp.EffecterActivity", next.getComponent().getClassName());
        assertNotNull(next.getSerializableExtra("effect_res"));
        CutoutPicRect rect = (CutoutPicRect) next.getSerializableExtra("person_rect");
        // The rect is in picture px and must match the red box within 6 px.
        assertEquals(150, rect.getLeft(), 6);
        assertEquals(100, rect.getTop(), 6);
        assertEquals(450, rect.getRight(), 6);
        assertEquals(350, rect.getBottom(), 6);
        assertTrue(a.isFinishing());
        // The cut-out is kept in AppHelpers.cutout: background transparent, box opaque and still
        // red.
        assertEquals(0, alpha(AppHelpers.cutout, 3, 3));
        assertEquals(255, alpha(AppHelpers.cutout, 300, 225));
        assertEquals(Color.RED, AppHelpers.cutout.getPixel(300, 225));
        assertEquals(a.imageUri, CutCache.getInstance().imageUri);
        // CutCache holds the very same stroke list, not a copy.
        assertTrue(CutCache.getInstance().strokes == a.splashContainer.splashView.strokes);
    }

    @Test
    public void adjustAgainRestoresStrokesAndReturnsOk() throws Exception {
        AdjustMaskActivity first = open(picture());
        first.addLinear.performClick();
        // A paint stroke at screen y 60 from x 20 to 60, outside the box, leaves one stroke to
        // restore.
        stroke(first.splashContainer.splashView, 20, 60, 60);
        first.topOkContainer.performClick();

        // With for_adjust_mask and no uri, the picture, mask and strokes come from CutCache, so no
        // second request is made and the add mode is picked again.
        AdjustMaskActivity again = open(new Intent().putExtra("for_adjust_mask", true));
        assertEquals(1, SegmentEndpoint.requests.get());
        assertTrue(again.maskReady);
        assertEquals(1, again.splashContainer.splashView.strokes.size());
        assertTrue(again.addLinear.isSelected());
        again.topOkContainer.performClick();
        // In this mode confirm sets RESULT_OK for the caller and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
    }

    @Test
    public void backClosesThePromptThenTheScreen() throws Exception {
        SegmentEndpoint.reply = SegmentEndpoint.Reply.STATUS;
        AdjustMaskActivity a = open(picture());
        // The failed recognition leaves the prompt up; the first back only hides it, and the top
        // back button then closes the screen.
        back(a);
        assertEquals(View.GONE, a.promptImage.getVisibility());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.top_back_container).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void helpShowsTheTipDialog() throws Exception {
        AdjustMaskActivity a = open(picture());
        // adjust_back_container opens the TipDialog, and its btn_got button dismisses it.
        a.findViewById(R.id.adjust_back_container).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof app.cutout.ui.TipDialog && tip.isShowing());
        tip.findViewById(R.id.btn_got).performClick();
        assertFalse(tip.isShowing());
    }

    @Test
    public void pictureWithoutSubjectShowsTheNotice() throws Exception {
        // A box the colour of the background gives a picture with no subject. The reply is logged
        // as nopic, the add brush is picked, and a notice stays up until its button is pressed.
        AdjustMaskActivity a = open(picture("plain.png", 600, 450, Color.LTGRAY));
        assertTrue(logged("FirebaseAnalytics", "cutout_response_ok_nopic"));
        assertTrue(a.addLinear.isSelected());
        assertEquals(View.VISIBLE, a.nopicToast.getVisibility());
        a.nopicToastSure.performClick();
        assertEquals(View.GONE, a.nopicToast.getVisibility());
    }

    @Test
    public void buildMaskScalesTheMapAndRampsItsGrey() {
        // buildMask is static and needs no set-up activity; it takes the source, the score map and
        // the factor by which the map is smaller.
        AdjustMaskActivity activity = new AdjustMaskActivity();
        Bitmap source = Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888);
        Bitmap map = Bitmap.createBitmap(new int[]{Color.WHITE, Color.rgb(120, 120, 120), Color.BLACK, Color.rgb(150, 150, 150)},
                2, 2, Bitmap.Config.ARGB_8888);
        // Each map pixel covers a 3 x 3 block. (2, 2) reads the white pixel, giving 255, and (3,
        // 0) reads grey 120, giving 128. (0, 5) reads black, giving 0, and (5, 5) reads grey 150,
        // giving 255.
        Bitmap mask = AdjustMaskActivity.buildMask(activity, source, map, 3);
        assertEquals(255, Color.alpha(mask.getPixel(2, 2)));
        assertEquals(128, Color.alpha(mask.getPixel(3, 0)));
        assertEquals(0, Color.alpha(mask.getPixel(0, 5)));
        assertEquals(255, Color.alpha(mask.getPixel(5, 5)));

        // A 3 x 3 map times 3 is 9 x 9, not the 6 x 6 source, so buildMask returns null.
        assertNull(AdjustMaskActivity.buildMask(activity, source, Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888), 3));
    }

    @Test
    public void cutoutRectBoundsEveryPersonDoubled() {
        CutItem item = new CutItem();
        item.person_info = new CutItem.Person[]{new CutItem.Person(), new CutItem.Person()};
        item.person_info[0].left = 10;
        item.person_info[0].top = 20;
        item.person_info[0].width = 30;
        item.person_info[0].height = 40;
        item.person_info[1].left = 50;
        item.person_info[1].top = 5;
        item.person_info[1].width = 10;
        item.person_info[1].height = 10;
        // The persons span left 10, top 5, right 60 (50 + 10) and bottom 60 (20 + 40); doubling
        // each edge gives 20, 10, 120, 120.
        CutoutPicRect rect = new AdjustMaskActivity().toCutoutRect(item);
        assertEquals(20, rect.getLeft());
        assertEquals(10, rect.getTop());
        assertEquals(120, rect.getRight());
        assertEquals(120, rect.getBottom());
        // With no person_info the rect stays at zero.
        assertEquals(0, new AdjustMaskActivity().toCutoutRect(new CutItem()).getRight());
    }
}
