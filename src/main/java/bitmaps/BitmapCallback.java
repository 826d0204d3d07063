/*
 * Single-method callback through which a decoded bitmap is handed to its user.
 */
package bitmaps;

import android.graphics.Bitmap;

public interface BitmapCallback {
    /** The decoded bitmap, or null when it could not be read. */
    void onBitmapReady(Bitmap bitmap);
}
