/*
 * Writes synchronously to the app-specific Pictures directory under a "share_" name with the
 * current time. Any exception yields null instead of a path.
 */
package saver;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Writes a bitmap for sharing into the app's own Pictures folder.
 */
public final class ImageFileSaver {

    /** ext ".jpg" writes JPEG, anything else PNG ("" gives ".png"). Returns the path, or null. */
    public static String saveBitmap(Activity activity, String ext, Bitmap bitmap) {
        boolean jpeg = ".jpg".equals(ext);
        // The suffix is ext itself unless it is empty: ".jpg" gives share_<millis>.jpg as JPEG,
        // and "" gives share_<millis>.png as PNG.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "share_" + System.currentTimeMillis() + (ext.isEmpty() ? ".png" : ext));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 95 matters only for JPEG; PNG is lossless and ignores it.
            bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 95, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
