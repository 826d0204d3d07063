/*
 * Owns a list of child filters. Init initializes each child. A change of output size resizes each
 * child and rebuilds one framebuffer and texture per child except the last. onDraw passes each
 * child's output texture to the next child. onOutputSizeChanged must run before any draw with two
 * or more children, because the framebuffer arrays are created there. Destroying the chain frees
 * its framebuffers and destroys every child.
 */
package filterchain;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

import org.obvivex.instafilter.filter.gpu.father.GPUImageFilter;

/**
 * Runs its filters one after another: each but the last draws into a framebuffer texture that
 * the next one reads; the last draws into the current target.
 */
public class FilterChain extends GPUImageFilter {
    /**
     * Framebuffer textures hold their rows bottom first, so the filters after the first read them
     * with these vertically flipped coordinates.
     */
    public static final float[] TEXTURE_FLIPPED = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};

    /**
     * Raw list; every element is cast to GPUImageFilter, so anything else fails at that cast.
     */
    public List filters;
    /**
     * One entry per child except the last; null until the first size change and again after
     * destroyFramebuffers.
     */
    public int[] frameBuffers;
    public int[] frameBufferTextures;
    public FloatBuffer flippedTextureBuffer;

    public FilterChain(List filters) {
        super();
        this.filters = filters;
        // Four bytes per float; GL reads vertex data from a direct buffer in native byte order.
        flippedTextureBuffer = ByteBuffer.allocateDirect(TEXTURE_FLIPPED.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        flippedTextureBuffer.put(TEXTURE_FLIPPED).position(0);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        for (Object filter : filters) {
            ((GPUImageFilter) filter).init();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        destroyFramebuffers();
        for (Object filter : filters) {
            ((GPUImageFilter) filter).onOutputSizeChanged(width, height);
        }
        // Example: three filters give two framebuffers; a single filter needs none and draws
        // straight to the target.
        int count = filters.size() - 1;
        if (count <= 0) {
            return;
        }
        frameBuffers = new int[count];
        frameBufferTextures = new int[count];
        for (int i = 0; i < count; i++) {
            GLES20.glGenFramebuffers(1, frameBuffers, i);
            GLES20.glGenTextures(1, frameBufferTextures, i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTextures[i]);
            // Null data allocates an empty RGBA texture of the output size for the framebuffer to
            // render into.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, frameBufferTextures[i], 0);
            // Unbinding leaves no texture or framebuffer bound for the GL work that follows.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Queued tasks run before the initialized check, so they run even when drawing is skipped.
        runPendingOnDrawTasks();
        if (!initialized) {
            return;
        }
        int previousTexture = textureId;
        for (int i = 0; i < filters.size(); i++) {
            GPUImageFilter filter = (GPUImageFilter) filters.get(i);
            boolean last = i == filters.size() - 1;
            if (!last) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
                // Clearing to transparent black keeps the previous frame out of this pass.
                GLES20.glClearColor(0, 0, 0, 0);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            // Only the first child gets the caller's texture coordinates; the rest read
            // framebuffer textures and need the flipped ones.
            filter.onDraw(previousTexture, cubeBuffer, i == 0 ? textureBuffer : flippedTextureBuffer);
            if (!last) {
                // Rebinding framebuffer 0 means the final child draws to the default framebuffer.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                previousTexture = frameBufferTextures[i];
            }
        }
    }

    @Override
    public void onDestroy() {
        destroyFramebuffers();
        for (Object filter : filters) {
            ((GPUImageFilter) filter).destroy();
        }
    }

    public final void destroyFramebuffers() {
        // Each array is set to null after deletion, so the method can run again without deleting
        // the same names twice; onOutputSizeChanged and onDestroy both call it.
        if (frameBufferTextures != null) {
            GLES20.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
            frameBufferTextures = null;
        }
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBuffers = null;
        }
    }
}
