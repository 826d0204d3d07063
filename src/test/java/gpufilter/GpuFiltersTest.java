/*
 * Checks that CurveFilter turns a curve stream into a 256-by-1 lookup bitmap, applying each
 * channel curve before the composite curve. It also checks that FilterAdjuster maps a 0–100 value
 * onto a LutFilter's mix and gives a plain filter no adjuster. The acv helper builds the curve
 * streams.
 */
package gpufilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvivex.instafilter.filter.gpu.father.GPUImageFilter;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import filteradjust.FilterAdjuster;
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GpuFiltersTest {

    /** An .acv file: version 1, then each curve as (output, input) pairs. */
    private static ByteArrayInputStream acv(int[]... curves) {
        // The buffer holds four header bytes, then for each curve a two-byte point count and two
        // bytes per value; curves of 4 and 6 values need 4 + 10 + 14 = 28 bytes.
        ByteBuffer b = ByteBuffer.allocate(4 + Arrays.stream(curves).mapToInt(c -> 2 + 2 * c.length).sum());
        b.putShort((short) 1).putShort((short) curves.length);
        for (int[] c : curves) {
            // Values come in pairs, so the point count is half the array length.
            b.putShort((short) (c.length / 2));
            for (int v : c) {
                b.putShort((short) v);
            }
        }
        return new ByteArrayInputStream(b.array());
    }

    @Test
    public void curveTablesComposeChannelThenComposite() throws IOException {
        CurveFilter identity = new CurveFilter();
        identity.setCurveInputStream(new ByteArrayInputStream(new byte[]{0, 1, 0, 1, 0, 2, 0, 0, 0, 0, 0, (byte) 0xFF, 0, (byte) 0xFF}));
        // A grey of 100 must come out unchanged through this stream.
        assertEquals(Color.rgb(100, 100, 100), identity.bitmap.getPixel(100, 0));

        // Composite inverts; red is lifted to 128 at 64; green and blue are missing (identity).
        CurveFilter curve = new CurveFilter();
        // The first curve is the composite, with points (out 255, in 0) and (out 0, in 255); the
        // second is red, through (0,0), (128,64) and (255,255).
        curve.setCurveInputStream(acv(new int[]{255, 0, 0, 255}, new int[]{0, 0, 128, 64, 255, 255}));
        Bitmap table = curve.bitmap;
        assertEquals(256, table.getWidth());
        assertEquals(1, table.getHeight());
        // At input 64, red goes to 128 and the composite then gives 127, while green and blue stay
        // 64 and become 191.
        assertEquals(Color.rgb(255 - 128, 255 - 64, 255 - 64), table.getPixel(64, 0));
        // At 255, red stays 255 and the composite sends every channel to 0.
        assertEquals(Color.rgb(0, 0, 0), table.getPixel(255, 0));
        // The spline through three points passes above the chord between them.
        assertTrue(255 - Color.red(table.getPixel(32, 0)) > 64);
    }

    @Test
    public void adjusterSetsTheMixOfTwoInputFiltersOnly() {
        LutFilter lut = new LutFilter();
        new FilterAdjuster(lut).adjuster.adjust(40);
        // An input of 40 gives 0.4, so the adjuster divides by 100.
        assertEquals(0.4f, lut.mixturePercent, 1e-6f);
        GPUImageFilter plain = new GPUImageFilter();
        assertNull(new FilterAdjuster(plain).adjuster);
    }
}
