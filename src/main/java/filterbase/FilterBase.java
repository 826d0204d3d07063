/*
 * Adds a second sampler to GPUImageFilter. The bitmap is stored at once, uploaded to a texture by
 * a task queued with runOnDraw, bound to unit 3 before every draw, and deleted in onDestroy.
 */
package filterbase;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import org.obvivex.instafilter.filter.gpu.father.GPUImageFilter;

/**
 * A filter with a second input texture (inputImageTexture2, unit 3) made from bitmap. The bitmap
 * is kept, never recycled here: FilterApplier frees it once the result is out.
 */
public class FilterBase extends GPUImageFilter {
    public Bitmap bitmap;
    /**
     * Uniform location, -1 until onInitialized.
     */
    public int glUniformTexture2 = -1;
    /**
     * GL texture name; -1 until the queued upload runs, and again after onDestroy.
     */
    public int texture2Id = -1;

    /**
     * Keeps the vertex shader of GPUImageFilter() and takes the fragment shader given.
     */
    public FilterBase(String fragmentShader) {
        super();
        this.fragmentShader = fragmentShader;
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        glUniformTexture2 = GLES20.glGetUniformLocation(glProgId, "inputImageTexture2");
        // A bitmap set before the program existed is queued again here; the id check in the task
        // turns the duplicate into a no-op.
        if (bitmap != null && !bitmap.isRecycled()) {
            setBitmap(bitmap);
        }
    }

    /**
     * Stores the bitmap and queues its upload, which runs on the GL thread at the next onDraw.
     */
    public void setBitmap(final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        this.bitmap = bitmap;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Only one upload ever creates a texture: while texture2Id is set, later tasks
                // return, and a bitmap recycled in the meantime is skipped.
                if (texture2Id != -1 || bitmap.isRecycled()) {
                    return;
                }
                int[] textures = new int[1];
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                GLES20.glGenTextures(1, textures, 0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                // Clamping stops lookups near coordinate 0 or 1 from wrapping to the opposite
                // edge.
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                texture2Id = textures[0];
            }
        });
    }

    @Override
    public void onDrawArraysPre() {
        // Runs on each draw before the quad is drawn, so unit 3 holds the texture and the sampler
        // reads from unit 3.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture2Id);
        GLES20.glUniform1i(glUniformTexture2, 3);
    }

    @Override
    public void onDestroy() {
        if (texture2Id != -1) {
            GLES20.glDeleteTextures(1, new int[]{texture2Id}, 0);
            // Reset so that a later init and upload create a new texture.
            texture2Id = -1;
        }
    }
}
