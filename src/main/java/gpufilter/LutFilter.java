/*
 * Differs from CurveFilter only in the lookup texture: three rows, one per channel, supplied
 * ready-made through setMapBitmap, which passes straight to FilterBase.setBitmap.
 */
package gpufilter;

import android.graphics.Bitmap;

import filterbase.FilterBase;

/**
 * Colour map from a 256x3 bitmap: row 0 gives the output red for each input red, row 1 green,
 * row 2 blue. The input is premultiplied, so it is un-premultiplied for the lookup; alpha is kept.
 */
public class LutFilter extends FilterBase {
    /**
     * v values of 0.5/3, 1.5/3 and 2.5/3 hit the centres of rows 0, 1 and 2, so a linear lookup
     * does not blend one channel's row with another's.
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
            "    lowp vec3 mapped = vec3(texture2D(inputImageTexture2, vec2(rgb.r, 0.5 / 3.0)).r,\n" +
            "                            texture2D(inputImageTexture2, vec2(rgb.g, 1.5 / 3.0)).g,\n" +
            "                            texture2D(inputImageTexture2, vec2(rgb.b, 2.5 / 3.0)).b);\n" +
            "    gl_FragColor = vec4(mix(rgb, mapped, mixturePercent) * c.a, c.a);\n" +
            "}";

    public String filePath;

    public LutFilter() {
        super(SHADER);
    }

    public void setMapBitmap(Bitmap bitmap) {
        setBitmap(bitmap);
    }
}
