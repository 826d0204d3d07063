package jp.co.cyberagent.android.gpuimage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class GPUImageNativeLibraryTest {

    @Test
    public void blurSpreadsAPixelKeepsAlphaAndLeavesAUniformImage() {
        int[] uniform = new int[20 * 10];
        Arrays.fill(uniform, 0x80336699);
        GPUImageNativeLibrary.blur(uniform, 20, 10, 3);
        int[] expected = new int[uniform.length];
        Arrays.fill(expected, 0x80336699);
        assertArrayEquals(expected, uniform);

        int[] dot = new int[21 * 21];
        Arrays.fill(dot, 0xFF000000);
        dot[10 * 21 + 10] = 0xFFFFFFFF;
        GPUImageNativeLibrary.blur(dot, 21, 21, 2);
        int centre = dot[10 * 21 + 10];
        int near = dot[10 * 21 + 12];
        assertTrue((centre & 255) > 0 && (centre & 255) < 255);
        assertTrue((near & 255) > 0);
        assertEquals(0, dot[0] & 0xFFFFFF);
        for (int pixel : dot) {
            assertEquals(0xFF, pixel >>> 24);
        }
    }
}
