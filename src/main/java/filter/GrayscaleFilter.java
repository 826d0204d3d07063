/*
 * Pairs a vertex shader that applies transformMatrix to each position with a fragment shader that
 * replaces each colour by a weighted sum of its red, green and blue.
 */
package filter;

import org.obvivex.instafilter.filter.gpu.father.GPUImageFilter;

/**
 * Turns each pixel into its luminance. buildMask runs the upscaled score map through it.
 */
public class GrayscaleFilter extends GPUImageFilter {

    public static final String VERTEX_SHADER = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nuniform mat4 transformMatrix;\n\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n    textureCoordinate = inputTextureCoordinate.xy;\n}";

    /**
     * The weights sum to 1, so white stays white; pure red gives 0.2125. Alpha passes through
     * unchanged.
     */
    public static final String GRAYSCALE_FRAGMENT_SHADER = "precision highp float;\n\nvarying vec2 textureCoordinate;\n\nuniform sampler2D inputImageTexture;\n\nconst highp vec3 W = vec3(0.2125, 0.7154, 0.0721);\n\nvoid main()\n{\n    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n    float luminance = dot(textureColor.rgb, W);\n\n    gl_FragColor = vec4(vec3(luminance), textureColor.a);\n}";

    public GrayscaleFilter() {
        super(VERTEX_SHADER, GRAYSCALE_FRAGMENT_SHADER);
    }
}
