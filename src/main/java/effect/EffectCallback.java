/*
 * A one-method callback that receives the bitmap once filtering finishes.
 */
package effect;

import android.graphics.Bitmap;

public interface EffectCallback {
    /** The filtered bitmap. */
    void onComplete(Bitmap result);
}
