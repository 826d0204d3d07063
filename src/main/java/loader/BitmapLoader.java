/*
 * Decodes synchronously on the calling thread; BitmapFactory.decodeFile returns null when the file
 * is missing or cannot be decoded, and that null is passed straight back.
 */
package loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file as ARGB_8888.
 */
public final class BitmapLoader {

    /** The bitmap, or null for a null, missing or unreadable file. */
    public static Bitmap loadBitmap(Context context, String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 keeps alpha, at four bytes per pixel.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }
}
