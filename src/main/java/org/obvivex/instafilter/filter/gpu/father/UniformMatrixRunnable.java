/*
 * Deferred upload of one untransposed 4x4 matrix to a fixed location. It keeps the caller's array,
 * so any later edits to that array are what get sent.
 */
package org.obvivex.instafilter.filter.gpu.father;

import android.opengl.GLES20;

public final class UniformMatrixRunnable implements Runnable {
    private final int location;
    private final float[] matrix;

    public UniformMatrixRunnable(int location, float[] matrix) {
        this.location = location;
        this.matrix = matrix;
    }

    @Override
    public final void run() {
        GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
    }
}
