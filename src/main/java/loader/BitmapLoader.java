package loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file as ARGB_8888.
 */
public final class BitmapLoader {

    /** The bitmap, or null for a null, missing or unreadable file. Low memory retries at half and quarter size. */
    public static Bitmap loadBitmap(Context context, String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        for (int sampleSize = 1; sampleSize <= 4; sampleSize *= 2) {
            options.inSampleSize = sampleSize;
            try {
                return BitmapFactory.decodeFile(path, options);
            } catch (OutOfMemoryError e) {
                // retried smaller
            }
        }
        return null;
    }
}
