package org.obvivex.sysutillib.onlineImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

public class ImageButtonOnLine extends AppCompatImageButton {
    public AsyncImageLoader loader = new AsyncImageLoader();
    public Bitmap currentBitmap;
    /**
     * The URL asked for last. A download of an earlier one that finishes later is not shown.
     */
    public String currentUrl;
    public static final int DEFAULT_STATE = 0;

    public ImageButtonOnLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clears the drawable before recycling, so the view never draws a recycled bitmap. When no
     * bitmap is held, it only clears the drawable.
     */
    public final void recycleImage() {
        super.setImageBitmap(null);
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
    }

    /**
     * A cached bitmap comes back at once and is shown here. Otherwise null comes back, and
     * onLoaded shows the image later, unless another URL was asked for meanwhile. Failures leave
     * the current image in place.
     */
    public void setImageBitmapFromUrl(String url) {
        currentUrl = url;
        Bitmap bitmap = loader.loadBitmap(getContext(), url, new AsyncImageLoader.ImageLoadCallback() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onLoaded(Bitmap loadedBitmap) {
                if (!url.equals(currentUrl)) {
                    return;
                }
                recycleImage();
                currentBitmap = loadedBitmap;
                setImageBitmap(loadedBitmap);
            }
        });

        if (bitmap != null) {
            recycleImage();
            currentBitmap = bitmap;
            setImageBitmap(bitmap);
        }
    }
}
