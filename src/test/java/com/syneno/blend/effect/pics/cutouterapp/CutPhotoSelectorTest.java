/*
 * Robolectric tests for the photo picker in the cut-out flow. Each test adds one photo, opens
 * CutPhotoSelector with a chosen intent, waits for its grid to fill, then clicks grid cells and
 * checks which activity or result follows. Grid position 0 is the camera tile and position 1 is
 * the added photo. The intent decides the outcome: an "effect_res" extra sends the photo to
 * AdjustMaskActivity, "MODE" returns it as a result, and with neither the picker closes.
 */
package com.syneno.blend.effect.pics.cutouterapp;

import static app.photoselector.ui.PhotoSelectorActivityTest.addPhoto;
import static app.photoselector.ui.PhotoSelectorActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvivex.photoselector.R;
import org.obvivex.photoselector.service.ImageMediaItem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutPhotoSelectorTest {

    @Before
    public void setUp() {
        // External storage reads as mounted and the static pro flag is reset before any activity
        // is built, so no state from an earlier test carries over.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CutouterApplication.proState.setValue(false);
    }

    private CutPhotoSelector open(Intent intent) throws Exception {
        addPhoto("Trips", "a1.jpg");
        CutPhotoSelector activity = Robolectric.buildActivity(CutPhotoSelector.class, intent).setup().get();
        // The grid's adapter fills after start-up, so the test polls until it holds two items: the
        // camera tile plus the one photo added above.
        await(() -> activity.photoFragment != null && activity.photoFragment.adapter != null
                && activity.photoFragment.adapter.getCount() == 2);
        return activity;
    }

    private static void click(CutPhotoSelector activity, int position, int view) {
        GridView grid = activity.findViewById(R.id.gridView);
        // getView with a null convert view inflates a fresh row for that position, with the real
        // grid as parent, and its child is clicked directly without laying out the grid.
        activity.photoFragment.adapter.getView(position, null, grid).findViewById(view).performClick();
    }

    @Test
    public void aPickedPhotoGoesToTheMaskScreenWithTheEffect() throws Exception {
        CutRes res = new CutRes();
        res.setResName("stuff_white");
        CutPhotoSelector activity = open(new Intent().putExtra("effect_res", res));
        // The photo's path is read first so the started intent's "uri" can be compared with
        // Uri.fromFile of the same file.
        String path = ((ImageMediaItem) activity.photoFragment.adapter.getItem(1)).filePath;
        click(activity, 1, R.id.imgView);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdjustMaskActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(path)), started.getParcelableExtra("uri"));
        assertEquals("stuff_white", ((CutRes) started.getSerializableExtra("effect_res")).getResName());
    }

    @Test
    public void inModeThePhotoIsReturnedAndWithoutAnEffectTheScreenCloses() throws Exception {
        // With "MODE" and no "effect_res", the chosen photo goes back to the caller as RESULT_OK
        // with a "uri" extra, and the picker finishes.
        CutPhotoSelector activity = open(new Intent().putExtra("MODE", true));
        click(activity, 1, R.id.imgView);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getParcelableExtra("uri") instanceof Uri);
        assertTrue(activity.isFinishing());

        // Built with no extras at all, the picker finishes at once and shows the error toast.
        CutPhotoSelector noEffect = Robolectric.buildActivity(CutPhotoSelector.class).setup().get();
        assertTrue(noEffect.isFinishing());
        assertEquals("The material has error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCameraAsksForItsPermissionFirst() throws Exception {
        CutRes res = new CutRes();
        CutPhotoSelector activity = open(new Intent().putExtra("effect_res", res));
        click(activity, 0, R.id.img_camera);
        // The first camera tap only asks for the permission, with request code 0; Robolectric
        // records that request as a started activity carrying the permission-request action.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());

        // Granting CAMERA and replaying the result with code 0 makes the picker start image
        // capture for result, writing to a content uri from the app's file provider.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals("com.syneno.blend.effect.pics.cutout.fileprovider",
                ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
    }
}
