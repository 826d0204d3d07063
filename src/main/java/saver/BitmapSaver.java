/*
 * saveBitmap moves the work to the shared worker. save writes the picture into DCIM through
 * MediaStore on Android 10 and later, or as a plain file before that. The outcome comes back
 * through the main-thread dispatcher.
 */
package saver;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import org.obvivex.sysutillib.bitmap.output.save.SaveDIR;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import downloader.TaskExecutors;

/**
 * Saves a result picture off the main thread and reports its Uri on the main thread.
 */
public final class BitmapSaver {

    public interface SaveListener {
        void onSaved(Uri uri);

        void onSaveFailed();
    }

    public static void saveBitmap(Context context, Bitmap bitmap, SaveDIR dir, Bitmap.CompressFormat format, SaveListener listener) {
        TaskExecutors.worker().execute(() -> {
            Uri uri = save(context, bitmap, dir, format);
            TaskExecutors.Dispatcher.get().execute(() -> {
                // Exactly one of the two listener methods runs per save, and a null Uri means
                // failure.
                if (uri != null) {
                    listener.onSaved(uri);
                } else {
                    listener.onSaveFailed();
                }
            });
        });
    }

    /** Saves into DCIM, in a folder named after the app; null when the write fails. */
    private static Uri save(Context context, Bitmap bitmap, SaveDIR dir, Bitmap.CompressFormat format) {
        // The name is the current time in milliseconds. PNG gets ".png"; any other format gets
        // ".jpg" and, on Android 10 and later, the image/jpeg type.
        String name = System.currentTimeMillis() + (format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg");
        // The app's visible label becomes the folder, so files land in DCIM/<label>/<millis>.png.
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Images.Media.MIME_TYPE, format == Bitmap.CompressFormat.PNG ? "image/png" : "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + appName);
                // On Android 10 and later the media store places the file from RELATIVE_PATH, so
                // no storage path or scan is needed.
                Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                    write(bitmap, format, out);
                }
                return uri;
            }
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), appName + "/" + name);
            // Before Android 10 the folder may not exist yet; mkdirs creates it and its parents.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                write(bitmap, format, out);
            }
            // The scan adds the new file to the media store so galleries can list it; the scan is
            // not awaited.
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
            return Uri.fromFile(file);
        } catch (Exception e) {
            return null;
        }
    }

    private static void write(Bitmap bitmap, Bitmap.CompressFormat format, OutputStream out) throws IOException {
        // A null stream or a false from compress becomes an exception, so save reports failure
        // with null. Quality 100 gives JPEG its best output, and PNG ignores it.
        if (out == null || !bitmap.compress(format, 100, out)) {
            throw new IOException("not written");
        }
    }
}
