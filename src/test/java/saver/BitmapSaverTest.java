/*
 * Saves a small blue bitmap to the DCIM MediaStore location and reads it back through the content
 * resolver. It also checks that ImageFileSaver writes a file with the requested extension.
 */
package saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvivex.sysutillib.bitmap.output.save.SaveDIR;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapSaverTest {

    /**
     * The helper waits up to about five seconds for onSaved; a failure or timeout returns null,
     * because onSaveFailed does nothing.
     */
    private static Uri save(Context context, Bitmap bitmap) throws InterruptedException {
        Uri[] saved = new Uri[1];
        BitmapSaver.saveBitmap(context, bitmap, SaveDIR.DCIM, Bitmap.CompressFormat.PNG, new BitmapSaver.SaveListener() {
            @Override
            public void onSaved(Uri uri) {
                saved[0] = uri;
            }

            @Override
            public void onSaveFailed() {
            }
        });
        for (int i = 0; i < 500 && saved[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return saved[0];
    }

    @Test
    public void savesToTheMediaStore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Uri uri = save(context, bitmap);
        // The result is a content URI, so the file is read back through the resolver rather than
        // by path.
        assertEquals("content", uri.getScheme());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap read = BitmapFactory.decodeStream(in);
            assertEquals(4, read.getWidth());
            // PNG is lossless, so the pixel comes back exactly blue.
            assertEquals(Color.BLUE, read.getPixel(1, 1));
        }

        String path = ImageFileSaver.saveBitmap(Robolectric.buildActivity(Activity.class).get(), ".jpg", bitmap);
        // The returned path keeps the requested extension and points at a file that exists.
        assertTrue(path.endsWith(".jpg") && new File(path).exists());
    }
}
