/*
 * Deferred glUniform1f call: the location and value are fixed at construction and go to whatever
 * program is current when it runs on the GL thread.
 */
package org.obvivex.instafilter.filter.gpu.father;

import android.opengl.GLES20;

public final class UniformFloatRunnable implements Runnable {

    private final int location;
    private final float value;

    public UniformFloatRunnable(int location, float value) {
        this.location = location;
        this.value = value;
    }

    @Override
    public final void run() {
        GLES20.glUniform1f(location, value);
    }
}
