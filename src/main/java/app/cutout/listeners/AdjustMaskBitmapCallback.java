/*
 * Prepares the picture loaded for the mask screen and gets its mask, either from the on-disk cache
 * or from the segmentation server. A null or recycled bitmap closes the screen. Otherwise the
 * bitmap is trimmed, shown, and compared against a cached mask of the same size. When no cached
 * mask fits, the screen is marked busy, a timeout task is armed on the main handler, and a
 * shrunken PNG is posted; CutoutRequestCallback handles the reply.
 */
package app.cutout.listeners;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.Toast;

import com.syneno.blend.effect.pics.cutouterapp.AdjustMaskActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

import app.cutout.ui.ImageUtils;
import app.cutout.ui.MaskCache;
import app.cutout.ui.NetClient;
import app.cutout.ui.TimeoutTask;
import bitmaps.BitmapCallback;

/**
 * Receives the picture of the mask screen. It shows the mask cached for this picture, or sends the
 * picture for recognition and arms the 15 s timeout.
 */
public final class AdjustMaskBitmapCallback implements BitmapCallback {

    public final AdjustMaskActivity activity;

    public AdjustMaskBitmapCallback(AdjustMaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        AdjustMaskActivity activity = this.activity;
        if (bitmap == null || bitmap.isRecycled()) {
            // Nothing can be masked without a picture, so the screen closes after the toast.
            Toast.makeText(activity, "data wrong", Toast.LENGTH_LONG).show();
            activity.finish();
            return;
        }
        // buildMask takes a score map only at exactly 1/brushSize of the source, so both sides
        // are trimmed to multiples of brushSize.
        int size = activity.brushSize;
        // For example, width 1003 with brushSize 4 gives 1000. brushSize must be non-zero, or the
        // modulo throws.
        int width = bitmap.getWidth() - bitmap.getWidth() % size;
        int height = bitmap.getHeight() - bitmap.getHeight() % size;
        if (width != bitmap.getWidth() || height != bitmap.getHeight()) {
            // The copy keeps only the top-left region, so the trimmed right and bottom pixels are
            // dropped.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
        }
        // From here on the trimmed copy is the source, so every later size check uses width and
        // height.
        activity.sourceBitmap = bitmap;
        activity.originalView.setImageBitmap(bitmap);

        // CutoutRequestCallback writes the mask of each recognised picture; it needs no request.
        File maskFile = new File(MaskCache.getCacheDir(activity) + MaskCache.getDataFileName(activity.imageUri.getPath()));
        // The cache file name comes from the image Uri's path, so the same picture reuses its
        // saved mask.
        if (maskFile.exists()) {
            Bitmap mask = BitmapFactory.decodeFile(maskFile.getPath());
            // A mask that fails to decode or has other dimensions is ignored, and the picture is
            // sent for recognition again.
            if (mask != null && mask.getWidth() == width && mask.getHeight() == height) {
                activity.maskBitmap = mask;
                activity.maskReady = true;
                activity.showMaskEditor();
                return;
            }
        }

        activity.setProcessing(true);
        if (!ImageUtils.isNetworkAvailable(activity)) {
            AdjustMaskActivity.showRecognizeFailed(activity);
            return;
        }
        // Armed before sending, as the reply reads imageTask and may come first.
        activity.imageTask = new TimeoutTask(new AdjustMaskCallback(activity));
        TimeoutTask.mainHandler.postDelayed(activity.imageTask, 15000);

        // The server gets 1/brushSize of each side and answers a score map of that size.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width / size, height / size, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 does not change the pixels.
        small.compress(Bitmap.CompressFormat.PNG, 100, out);
        small.recycle();
        HashMap<String, String> params = new HashMap<>();
        // NO_WRAP keeps the Base64 text on one line with no newline characters.
        params.put("image", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        // The callback gets the activity and the send time in ms.
        NetClient.postSegment(params, new CutoutRequestCallback(activity, System.currentTimeMillis()));
    }
}
