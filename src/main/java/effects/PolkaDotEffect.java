/*
 * Reuses the mosaic's cell maths and uniforms, and adds a dotScaling uniform that is looked up
 * after the parent's init and filled from dotRatio.
 */
package effects;

import android.opengl.GLES20;

/**
 * Polka dots: the mosaic's cell colour drawn as a round dot, dotScaling of the cell wide, on
 * transparent.
 */
public class PolkaDotEffect extends MosaicEffect {
    /**
     * y is scaled by aspectRatio so that distances are in width units and the dots come out round.
     * step gives 1 when the distance to the cell centre is within 0.5 times the width times
     * dotScaling, and 0 otherwise; 0 zeroes both colour and alpha.
     */
    public static final String POLKA_DOT_SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp float fractionalWidthOfPixel;\n"
            + "uniform highp float aspectRatio;\n"
            + "uniform highp float dotScaling;\n"
            + "void main()\n{\n"
            + "    highp vec2 d = vec2(fractionalWidthOfPixel, fractionalWidthOfPixel / aspectRatio);\n"
            + "    highp vec2 p = textureCoordinate - mod(textureCoordinate, d) + 0.5 * d;\n"
            + "    highp vec2 uvAspect = vec2(textureCoordinate.x, textureCoordinate.y * aspectRatio);\n"
            + "    highp vec2 centreAspect = vec2(p.x, p.y * aspectRatio);\n"
            + "    lowp float inside = step(distance(uvAspect, centreAspect), 0.5 * fractionalWidthOfPixel * dotScaling);\n"
            + "    gl_FragColor = texture2D(inputImageTexture, p) * inside;\n"
            + "}";

    /**
     * Read only in onInitialized; 0.9 makes each dot's diameter 90 percent of a cell.
     */
    public float dotRatio = 0.9f;
    /** Location of the dotScaling uniform, -1 until init. */
    public int dotScalingLocation = -1;

    public PolkaDotEffect() {
        super(POLKA_DOT_SHADER);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        dotScalingLocation = GLES20.glGetUniformLocation(glProgId, "dotScaling");
        setFloatUniform(dotScalingLocation, dotRatio);
    }
}
