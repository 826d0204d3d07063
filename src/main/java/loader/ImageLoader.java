/*
 * Decoding runs on the shared worker, and the bitmap comes back through the main-thread
 * dispatcher. decode opens the Uri three times, for bounds, pixels and EXIF rotation, then scales
 * and turns the bitmap in one matrix pass.
 */
package loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.InputStream;

import bitmaps.BitmapCallback;
import downloader.TaskExecutors;

/**
 * Decodes a picture by its Uri off the main thread, no longer than a given side and turned as its
 * EXIF data says.
 */
public final class ImageLoader {

    /** Calls back on the main thread with the bitmap, or null when it could not be read. */
    public static void loadBitmap(Context context, Uri uri, int maxSide, BitmapCallback callback) {
        // Only the application context is captured, so the background work holds no Activity.
        Context appContext = context.getApplicationContext();
        TaskExecutors.worker().execute(() -> {
            Bitmap bitmap = decode(appContext, uri, maxSide);
            TaskExecutors.Dispatcher.get().execute(() -> callback.onBitmapReady(bitmap));
        });
    }

    private static Bitmap decode(Context context, Uri uri, int maxSide) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // A bounds-only decode of something that is not an image leaves sizes at zero or
            // below, which ends here with null.
            int longest = Math.max(options.outWidth, options.outHeight);
            if (longest <= 0) {
                return null;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Doubles the sample size while the next halving still leaves the longest side at
            // least maxSide. For a 4000 px side and maxSide 1000 it stops at 4, decoding about
            // 1000 px; for 3000 px it stops at 2, decoding 1500 px.
            while (longest / (options.inSampleSize * 2) >= maxSide) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            int degrees;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                degrees = new ExifInterface(in).getRotationDegrees();
            }
            Matrix matrix = new Matrix();
            // Finishes what sampling leaves: the 1500 px example gets 1000 / 1500 ≈ 0.67, while an
            // image already within maxSide keeps scale 1 and is never enlarged.
            float scale = Math.min(1f, maxSide / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
            matrix.postScale(scale, scale);
            matrix.postRotate(degrees);
            // With no scaling and no rotation the decoded bitmap is returned as is, saving a copy.
            if (scale == 1f && degrees == 0) {
                return bitmap;
            }
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception | OutOfMemoryError e) {
            // Any failure, running out of memory included, reaches the callback as null.
            return null;
        }
    }
}
