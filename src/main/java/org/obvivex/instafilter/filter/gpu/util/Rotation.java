/*
 * Four orientations in quarter turns; NORMAL means no rotation.
 */
package org.obvivex.instafilter.filter.gpu.util;

public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    Rotation() {
    }
}
