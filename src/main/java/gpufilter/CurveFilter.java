/*
 * setCurveInputStream parses up to four curves and turns each into a 256-entry table with spline.
 * It then composes the tables per channel into a one-row bitmap and hands it to FilterBase for
 * upload. The shader looks each channel up in that row and blends the result by mixturePercent.
 */
package gpufilter;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import filterbase.FilterBase;

/**
 * Tone curve from a 256x1 bitmap whose pixel x holds the output red, green and blue for input x.
 * The input is premultiplied, so it is un-premultiplied for the lookup; alpha is kept.
 */
public class CurveFilter extends FilterBase {
    /**
     * The c.a > 0 test avoids dividing by zero on transparent pixels. v = 0.5 samples the middle
     * of the single row, and the result is multiplied by alpha again so it stays premultiplied.
     */
    public static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform lowp float mixturePercent;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec3 rgb = c.a > 0.0 ? c.rgb / c.a : c.rgb;\n" +
            "    lowp vec3 curved = vec3(texture2D(inputImageTexture2, vec2(rgb.r, 0.5)).r,\n" +
            "                            texture2D(inputImageTexture2, vec2(rgb.g, 0.5)).g,\n" +
            "                            texture2D(inputImageTexture2, vec2(rgb.b, 0.5)).b);\n" +
            "    gl_FragColor = vec4(mix(rgb, curved, mixturePercent) * c.a, c.a);\n" +
            "}";

    public CurveFilter() {
        super(SHADER);
    }

    /**
     * Reads a Photoshop .acv file: big-endian shorts version, curve count, then per curve a point
     * count and (output, input) pairs from 0 to 255. Curve 0 is the RGB composite, 1 to 3 are red,
     * green and blue; missing curves are the identity. Channel c maps x to composite(curve_c(x)).
     * The stream is closed. A short file throws IOException.
     */
    public void setCurveInputStream(InputStream input) throws IOException {
        int[][] tables = new int[4][];
        try (DataInputStream in = new DataInputStream(input)) {
            // The version short is read only to skip past it.
            in.readShort();
            int count = in.readShort();
            for (int i = 0; i < count; i++) {
                int points = in.readShort();
                int[] xs = new int[points];
                int[] ys = new int[points];
                for (int p = 0; p < points; p++) {
                    // Each pair is stored output first, so ys is filled before xs.
                    ys[p] = in.readShort();
                    xs[p] = in.readShort();
                }
                // Curves after the fourth are still read, to keep the stream in step, but then
                // dropped.
                if (i < 4) {
                    tables[i] = spline(xs, ys);
                }
            }
        }
        Bitmap curve = Bitmap.createBitmap(256, 1, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 256; x++) {
            // Example: if the red curve maps 100 to 120 and the composite maps 120 to 130, a red
            // input of 100 becomes 130.
            int r = map(tables[0], map(tables[1], x));
            int g = map(tables[0], map(tables[2], x));
            int b = map(tables[0], map(tables[3], x));
            curve.setPixel(x, 0, Color.argb(255, r, g, b));
        }
        setBitmap(curve);
    }

    public static int map(int[] table, int x) {
        // A null table, meaning a curve the file lacked, acts as the identity; x must be in 0 to
        // 255.
        return table == null ? x : table[x];
    }

    /**
     * Natural cubic spline through the points, sampled at 0..255 and clamped to 0..255. Inputs
     * before the first point or after the last take that point's output.
     */
    public static int[] spline(int[] xs, int[] ys) {
        // Needs at least two points with strictly rising inputs; two equal inputs give a zero h,
        // which is then divided by.
        int n = xs.length;
        double[] m = new double[n];
        double[] c = new double[n];
        double[] d = new double[n];
        // Tridiagonal system for the second derivatives, with m[0] = m[n-1] = 0.
        for (int i = 1; i < n - 1; i++) {
            double h0 = xs[i] - xs[i - 1];
            double h1 = xs[i + 1] - xs[i];
            // Forward sweep of the tridiagonal solve: diag removes the sub-diagonal term using the
            // previous c, and d carries the reduced right-hand side.
            double diag = 2 * (h0 + h1) - (i > 1 ? h0 * c[i - 1] : 0);
            c[i] = h1 / diag;
            double rhs = 6 * ((ys[i + 1] - ys[i]) / h1 - (ys[i] - ys[i - 1]) / h0);
            d[i] = (rhs - (i > 1 ? h0 * d[i - 1] : 0)) / diag;
        }
        // Back substitution; starting at n-2 uses m[n-1] = 0 as the natural end condition.
        for (int i = n - 2; i > 0; i--) {
            m[i] = d[i] - c[i] * m[i + 1];
        }
        int[] table = new int[256];
        // x only rises, so the segment index only moves forward.
        int seg = 0;
        for (int x = 0; x < 256; x++) {
            double y;
            if (x <= xs[0]) {
                y = ys[0];
            } else if (x >= xs[n - 1]) {
                y = ys[n - 1];
            } else {
                while (x > xs[seg + 1]) {
                    seg++;
                }
                double h = xs[seg + 1] - xs[seg];
                double a = xs[seg + 1] - x;
                double b = x - xs[seg];
                // With two points every m is 0 and this is a straight line: (0,0) to (255,255) at
                // x = 100 gives a = 155, b = 100 and y = 100.
                y = m[seg] * a * a * a / (6 * h) + m[seg + 1] * b * b * b / (6 * h)
                        + (ys[seg] / h - m[seg] * h / 6) * a + (ys[seg + 1] / h - m[seg + 1] * h / 6) * b;
            }
            // The spline can overshoot between points, so each value is rounded and clamped into 0
            // to 255.
            table[x] = (int) Math.max(0, Math.min(255, Math.round(y)));
        }
        return table;
    }
}
