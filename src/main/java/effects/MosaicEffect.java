/*
 * A GPU filter whose shader snaps each texture coordinate to the centre of its cell. The cell
 * width and the output's aspect ratio are uniforms whose locations are looked up at init, and
 * their stored values are pushed again at that point.
 */
package effects;

import android.opengl.GLES20;

import org.obvivex.instafilter.filter.gpu.father.GPUImageFilter;

/**
 * Mosaic: each square cell, fractionalWidthOfPixel of the width wide, takes the colour at its
 * centre.
 */
public class MosaicEffect extends GPUImageFilter {
    /**
     * The cell size in y is fractionalWidthOfPixel divided by height over width, so cells are
     * square in pixels. Example: a width of 0.1 and x of 0.37 give mod 0.07, corner 0.30 and
     * centre 0.35.
     */
    public static final String MOSAIC_SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp float fractionalWidthOfPixel;\n"
            + "uniform highp float aspectRatio;\n"
            + "void main()\n{\n"
            + "    highp vec2 d = vec2(fractionalWidthOfPixel, fractionalWidthOfPixel / aspectRatio);\n"
            + "    highp vec2 p = textureCoordinate - mod(textureCoordinate, d) + 0.5 * d;\n"
            + "    gl_FragColor = texture2D(inputImageTexture, p);\n"
            + "}";

    public float fractionalWidthOfPixel;
    /** Height over width of the output. */
    public float aspectRatio = 1f;
    public int sizeLocation = -1;
    public int aspectRatioLocation = -1;

    public MosaicEffect() {
        this(MOSAIC_SHADER);
    }

    public MosaicEffect(String fragmentShader) {
        super();
        this.fragmentShader = fragmentShader;
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        sizeLocation = GLES20.glGetUniformLocation(glProgId, "fractionalWidthOfPixel");
        aspectRatioLocation = GLES20.glGetUniformLocation(glProgId, "aspectRatio");
        // Values set before init went to location -1, so both are pushed again now that the
        // program exists.
        setSize(fractionalWidthOfPixel);
        setFloatUniform(aspectRatioLocation, aspectRatio);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Example: a 1080 by 1920 output gives about 1.78.
        aspectRatio = (float) height / width;
        setFloatUniform(aspectRatioLocation, aspectRatio);
    }

    public void setSize(float size) {
        fractionalWidthOfPixel = size;
        setFloatUniform(sizeLocation, size);
    }
}
