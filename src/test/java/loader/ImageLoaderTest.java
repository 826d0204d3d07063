/*
 * Checks that ImageLoader scales a decoded picture so its longest side is 800 and keeps the aspect
 * ratio, and that a missing file yields null both through the asynchronous loader and through
 * BitmapLoader.
 */
package loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    /**
     * The one-element arrays let the callback lambda store its result.
     */
    private Bitmap load(Context context, Uri uri) throws InterruptedException {
        Bitmap[] result = new Bitmap[1];
        boolean[] done = new boolean[1];
        ImageLoader.loadBitmap(context, uri, 800, bitmap -> {
            result[0] = bitmap;
            done[0] = true;
        });
        // The loop idles the main looper up to 500 times, about five seconds, so a result posted
        // to the main thread can arrive.
        for (int i = 0; i < 500 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The check fails if the callback never ran, even when the result would be null.
        assertEquals(true, done[0]);
        return result[0];
    }

    @Test
    public void thePictureIsScaledToTheLongestSideAndAMissingOneGivesNull() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "wide.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap bitmap = load(context, Uri.fromFile(file));
        // A 2000 by 1000 picture scaled to a longest side of 800 becomes 800 by 400.
        assertEquals(800, bitmap.getWidth());
        assertEquals(400, bitmap.getHeight());
        // A missing file still triggers the callback, but with null.
        assertNull(load(context, Uri.fromFile(new File(context.getCacheDir(), "none.png"))));
        assertNull(BitmapLoader.loadBitmap(context, file.getPath() + ".missing"));
    }
}
