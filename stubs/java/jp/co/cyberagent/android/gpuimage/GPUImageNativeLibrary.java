package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

/**
 * Replacement for the native GPU helper library, which can't be had here: there is nothing to
 * load, and blur is done in Java.
 */
public final class GPUImageNativeLibrary {

    public static void initGpuNativeLibrary(Context context) {
    }

    /**
     * Blurs each colour channel of the ARGB pixels in place with three box blurs of the given
     * radius; alpha is kept.
     */
    public static void blur(int[] argb, int width, int height, int radius) {
        int[] channel = new int[argb.length];
        int[] temp = new int[argb.length];
        for (int shift = 0; shift <= 16; shift += 8) {
            for (int i = 0; i < argb.length; i++) {
                channel[i] = (argb[i] >> shift) & 255;
            }
            for (int pass = 0; pass < 3; pass++) {
                boxBlur(channel, temp, width, height, radius, 1, width);
                boxBlur(temp, channel, height, width, radius, width, 1);
            }
            for (int i = 0; i < argb.length; i++) {
                argb[i] = (argb[i] & ~(255 << shift)) | (channel[i] << shift);
            }
        }
    }

    /** Averages along lines of the given length; step moves along a line, next to the next line. */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int next) {
        for (int line = 0; line < lines; line++) {
            int start = line * next;
            int sum = 0;
            int count = 0;
            for (int i = 0; i <= radius && i < length; i++) {
                sum += in[start + i * step];
                count++;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = sum / count;
                int add = i + radius + 1;
                int remove = i - radius;
                if (add < length) {
                    sum += in[start + add * step];
                    count++;
                }
                if (remove >= 0) {
                    sum -= in[start + remove * step];
                    count--;
                }
            }
        }
    }
}
