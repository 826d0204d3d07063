/*
 * Opens PhotoSelectorActivity through the TestSelector subclass, with photos inserted into
 * Robolectric's media store, and checks the grid, the folder list, the camera flow and back
 * handling. addPhoto puts a real JPEG where the store says the row lives, openWithPhotos waits for
 * the grid adapter, and cell builds a cell view to inspect. Grid position 0 holds the camera tile,
 * so three photos give four items. The static PhotoPathHolder.photoPath and the storage state are
 * reset before each test.
 */
package app.photoselector.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvivex.photoselector.R;
import org.obvivex.photoselector.service.ImageMediaItem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSelectorActivityTest {

    /** The selector with the callbacks CutPhotoSelector routes to AdjustMaskActivity recorded instead. */
    public static class TestSelector extends PhotoSelectorActivity {
        /**
         * Set by the overridden callbacks below, so tests can read what the selector reported.
         */
        Uri picked, captured;
        /**
         * noCacheDir makes getExternalCacheDir return null, which lets a test take the camera path
         * with no cache dir.
         */
        boolean storageUnavailable, noCacheDir;

        public TestSelector() {
            arrowUp = true;
        }

        @Override public void onPhotoCaptured(Uri uri) { captured = uri; }
        @Override public void onStorageUnavailable() { storageUnavailable = true; }
        @Override public void onPictureMissing() { }
        @Override public void onPhotoSelected(Uri uri) { picked = uri; }
        @Override public File getExternalCacheDir() { return noCacheDir ? null : super.getExternalCacheDir(); }
    }

    private ActivityController<TestSelector> controller;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // photoPath is static, so a value left by an earlier camera test would change how a result
        // is handled.
        PhotoPathHolder.photoPath = null;
    }

    /**
     * Polls for up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 s, then
     * asserts, so a timeout fails the test.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    public static void writeImage(File file) throws Exception {
        // The folder in the media store's path may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 JPEG matches the width and height given to the media store.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Registers a photo with the media store and writes its file where the store puts it. */
    public static String addPhoto(String album, String name) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + album);
        values.put(MediaStore.Images.Media.WIDTH, 8);
        values.put(MediaStore.Images.Media.HEIGHT, 8);
        // The insert returns a content Uri, and the file path comes from querying its _data
        // column.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (Cursor cursor = resolver.query(uri, new String[]{"_data"}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        // Writing the file there makes the row point to a readable image.
        writeImage(new File(path));
        return path;
    }

    /** Three photos in two albums; the selector open with its grid filled. */
    private TestSelector openWithPhotos() throws Exception {
        addPhoto("Trips", "a1.jpg");
        addPhoto("Trips", "a2.jpg");
        addPhoto("Pets", "b1.jpg");
        controller = Robolectric.buildActivity(TestSelector.class).setup();
        TestSelector activity = controller.get();
        // Four items means the camera tile plus three photos; the fragment and adapter may appear
        // later, so all three are checked on each poll.
        await(() -> activity.photoFragment != null && activity.photoFragment.adapter != null
                && activity.photoFragment.adapter.getCount() == 4);
        return activity;
    }

    private static View cell(TestSelector activity, int position) {
        GridView grid = activity.findViewById(R.id.gridView);
        // A null convertView makes the adapter build and bind a fresh cell for the position.
        return activity.photoFragment.adapter.getView(position, null, grid);
    }

    @Test
    public void openingShowsAllPhotosNewestFirstBehindTheCameraTile() throws Exception {
        TestSelector activity = openWithPhotos();
        PhotoGridAdapter adapter = activity.photoFragment.adapter;
        // Item 0, the camera tile, is flagged isVideo; photos then run newest first, with b1,
        // added last, at 1 and a1, added first, at 3.
        assertTrue(((ImageMediaItem) adapter.getItem(0)).isVideo);
        assertTrue(((ImageMediaItem) adapter.getItem(1)).filePath.contains("/Pets/b1"));
        assertTrue(((ImageMediaItem) adapter.getItem(3)).filePath.contains("/Trips/a1"));
        assertEquals(4, ((GridView) activity.findViewById(R.id.gridView)).getNumColumns());

        View camera = cell(activity, 0);
        // The camera tile hides the photo image and shows the camera icon.
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.imgView).getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.img_camera).getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.img_big_view).getVisibility());
        View photo = cell(activity, 1);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.imgView).getVisibility());
        assertEquals(View.GONE, photo.findViewById(R.id.img_big_view).getVisibility());
        // The selection mark starts hidden on an unselected photo.
        assertEquals(View.INVISIBLE, photo.findViewById(R.id.imgSelectView).getVisibility());
    }

    @Test
    public void anEmptyStoreSaysNoPicture() throws Exception {
        TestSelector activity = Robolectric.buildActivity(TestSelector.class).setup().get();
        // With no photos the selector only shows a toast and never makes a photo fragment.
        await(() -> "No picture!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(activity.photoFragment);
    }

    @Test
    public void pickingAPhotoPassesItsFileUri() throws Exception {
        TestSelector activity = openWithPhotos();
        String path = ((ImageMediaItem) activity.photoFragment.adapter.getItem(2)).filePath;
        // Clicking the image at position 2 passes a file Uri of that item's path, not a content
        // Uri.
        cell(activity, 2).findViewById(R.id.imgView).performClick();
        assertEquals(Uri.fromFile(new File(path)), activity.picked);
    }

    @Test
    public void theCameraTileWritesThroughTheFileProviderAndReturnsThePhoto() throws Exception {
        TestSelector activity = openWithPhotos();
        cell(activity, 0).findViewById(R.id.img_camera).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // Request code 2 is the one onActivityResult must receive to handle a capture, as the next
        // test shows by calling it directly.
        assertEquals(2, started.requestCode);
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.syneno.blend.effect.pics.cutout.fileprovider", output.getAuthority());
        // The camera writes through a FileProvider content Uri, while photoPath keeps the plain
        // file path under Pictures.
        assertTrue(PhotoPathHolder.photoPath.matches(".*/Pictures/IMG_\\d+\\.jpg"));

        // No camera runs, so the test writes the file itself before delivering RESULT_OK.
        writeImage(new File(PhotoPathHolder.photoPath));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        // The captured Uri is built from the stored file path, not from the FileProvider Uri.
        assertEquals(Uri.fromFile(new File(PhotoPathHolder.photoPath)), activity.captured);
    }

    @Test
    public void theCameraFailsQuietlyWithoutStorageOrPath() throws Exception {
        TestSelector activity = openWithPhotos();
        // photoPath is still null from setUp, so a successful result finds no photo and shows the
        // toast.
        activity.onActivityResult(2, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Photo disappeared,please take another photo", ShadowToast.getTextOfLatestToast());

        // Without an external cache dir the camera starts with no output Uri
        activity.noCacheDir = true;
        // The camera intent is still started, only without EXTRA_OUTPUT.
        activity.takePhoto();
        assertNull(shadowOf(activity).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        activity.takePhoto();
        // With storage removed the selector reports onStorageUnavailable and starts nothing; the
        // earlier intent was already taken by the previous getNextStartedActivity.
        assertTrue(activity.storageUnavailable);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theTitleOpensTheFoldersAndARowShowsThatFolder() throws Exception {
        TestSelector activity = openWithPhotos();
        View title = activity.findViewById(R.id.top_title_layout);
        ListView list = activity.findViewById(R.id.listView1);
        title.performClick();
        await(() -> activity.folderAdapter != null);
        // Three rows for the two albums; the row clicked next, position 2, is Trips.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());

        list.performItemClick(null, 2, 2);
        // Idling a second lets posted main-thread work finish before the title, grid and list are
        // checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Trips", ((TextView) activity.findViewById(R.id.tx_title)).getText().toString());
        // The grid now shows the two Trips photos after the camera tile.
        assertEquals(3, activity.photoFragment.adapter.getCount());
        assertTrue(((ImageMediaItem) activity.photoFragment.adapter.getItem(0)).isVideo);
        assertEquals(View.INVISIBLE, list.getVisibility());

        title.performClick();
        // The title toggles the list: one click opens it, and a second closes it without changing
        // the chosen folder.
        assertEquals(View.VISIBLE, list.getVisibility());
        title.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals("Trips", ((TextView) activity.findViewById(R.id.tx_title)).getText().toString());

        controller.pause().stop().destroy();
        // Destroying the activity drops both the folder adapter and the photo fragment.
        assertNull(activity.folderAdapter);
        assertNull(activity.photoFragment);
    }

    @Test
    public void backFinishesEvenWithTheFolderListOpen() throws Exception {
        TestSelector activity = openWithPhotos();
        activity.findViewById(R.id.top_title_layout).performClick();
        // Back is consumed and finishes the activity even while the folder list is open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());

        TestSelector other = Robolectric.buildActivity(TestSelector.class).setup().get();
        // The toolbar back button also finishes, here on a second selector.
        other.findViewById(R.id.btBack).performClick();
        assertTrue(other.isFinishing());
    }
}
