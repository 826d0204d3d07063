package saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvivex.sysutillib.bitmap.output.save.SaveDIR;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapSaverTest {

    /** A media store that refuses every insert. */
    public static class BrokenMediaProvider extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { throw new IllegalStateException("full"); }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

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

    private static void assertBlue(Context context, Uri uri) throws Exception {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap read = BitmapFactory.decodeStream(in);
            assertEquals(4, read.getWidth());
            assertEquals(Color.BLUE, read.getPixel(1, 1));
        }
    }

    @Test
    public void savesToTheMediaStoreElseToTheAppPictures() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Uri uri = save(context, bitmap);
        assertEquals("content", uri.getScheme());
        assertBlue(context, uri);

        ShadowContentResolver.registerProviderInternal("media", new BrokenMediaProvider());
        uri = save(context, bitmap);
        assertEquals("file", uri.getScheme());
        assertEquals(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), new File(uri.getPath()).getParentFile());
        assertBlue(context, uri);

        String path = ImageFileSaver.saveBitmap(Robolectric.buildActivity(Activity.class).get(), ".jpg", bitmap);
        assertTrue(path.endsWith(".jpg") && new File(path).exists());
    }
}
