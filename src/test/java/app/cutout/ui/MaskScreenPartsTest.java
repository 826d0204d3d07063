/*
 * Checks three parts of the mask screen. ExitDialog's buttons close it and call the exit listener
 * only on confirm. TouchGestureHandler turns one- and two-finger MotionEvents into drag, scale and
 * rotate callbacks, and MaskCache derives file names from a path's hash.
 */
package app.cutout.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.MotionEvent;

import com.syneno.blend.effect.pics.cutout.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaskScreenPartsTest {

    @Test
    public void exitDialogCancelsOrExitsThroughItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambdas count exits.
        int[] exits = {0};
        ExitDialog cancel = new ExitDialog(activity, () -> exits[0]++);
        cancel.show();
        cancel.findViewById(R.id.exit_cancel).performClick();
        assertFalse(cancel.isShowing());
        assertEquals(0, exits[0]);

        ExitDialog confirm = new ExitDialog(activity, () -> exits[0]++);
        confirm.show();
        confirm.findViewById(R.id.exit_confirm).performClick();
        assertFalse(confirm.isShowing());
        assertEquals(1, exits[0]);
    }

    /**
     * Builds a two-pointer event with pointer 0 fixed at (100, 0), pointer 1 at (x1, y1), and
     * pointer ids 0 and 1.
     */
    private static MotionEvent twoFingers(int action, float x1, float y1) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 100;
        at[1].x = x1;
        at[1].y = y1;
        return MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void gestureHandlerReportsDragScaleAndRotation() {
        List<String> calls = new ArrayList<>();
        TouchGestureHandler handler = new TouchGestureHandler(new TouchGestureHandler.GestureListener() {
            @Override
            public void onDrag(float dx, float dy) {
                calls.add("drag " + dx + " " + dy);
            }

            @Override
            public void onScale(float factor, float mx, float my) {
                calls.add("scale " + factor + " " + mx + " " + my);
            }

            @Override
            public void onRotate(float degree, float mx, float my) {
                calls.add("rotate " + degree);
            }
        });
        // One finger moves from (10, 10) to (15, 12), which is reported as drag 5, 2.
        handler.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        handler.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 15, 12, 0));
        // second finger 100 px left of the first, then 200 px below it
        handler.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0));
        // Pointer 1 moves from (0, 0) to (100, 200). The span grows from 100 to 200, giving scale
        // 2 about the midpoint (100, 100), and the vector from pointer 0 turns from (-100, 0) to
        // (0, 200), reported as -90 degrees.
        handler.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 100, 200));
        // The two-finger move adds no drag call.
        assertEquals(List.of("drag 5.0 2.0", "scale 2.0 100.0 100.0", "rotate -90.0"), calls);
    }

    @Test
    public void maskCacheNamesFollowThePathHash() {
        // "b".hashCode() is 98; "polygenelubricants".hashCode() is Integer.MIN_VALUE
        assertEquals("Mask_98.data", MaskCache.getDataFileName("b"));
        assertEquals("Mask_98.rect", MaskCache.getRectFileName("b"));
        // A negative hash is written with n in place of the minus sign.
        assertEquals("Mask_n2147483648.rect", MaskCache.getRectFileName("polygenelubricants"));
    }
}
