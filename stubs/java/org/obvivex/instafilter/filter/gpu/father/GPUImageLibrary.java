package org.obvivex.instafilter.filter.gpu.father;

import android.opengl.Matrix;

/**
 * Replacement for the native "gpuimage-library" behind GPUImageFilter.getTransform, which can't
 * be had here (and a JNI library can't be loaded by several Robolectric sandboxes): it fills the
 * identity matrix in Java.
 */
public final class GPUImageLibrary {

    public static void getTransform(float[] matrix) {
        Matrix.setIdentityM(matrix, 0);
    }
}
