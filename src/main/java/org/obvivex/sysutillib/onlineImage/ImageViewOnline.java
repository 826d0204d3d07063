package org.obvivex.sysutillib.onlineImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ImageViewOnline extends AppCompatImageView {
    public AsyncImageLoader loader = new AsyncImageLoader();
    public Bitmap currentBitmap;
    /**
     * The URL asked for last. A download of an earlier one that finishes later is not shown.
     */
    public String currentUrl;

    public ImageViewOnline(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clears the drawable before recycling, so the view never draws a recycled bitmap.
     */
    public final void recycleImage() {
        super.setImageBitmap(null);
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
    }

    public void setImageBitmapFromUrl(String url) {
        setImageBitmapFromUrl(url, null);
    }

    public interface ImageViewOnlineCallback {
        public void onLoaded();
        public void onFailure();
    }

    /**
     * The loader either returns a cached bitmap at once, or returns null and reports later through
     * the inner callback. callback may be null. When given, it hears onLoaded on both paths, unless
     * a later URL was asked for before the download finished.
     */
    public void setImageBitmapFromUrl(String url, ImageViewOnlineCallback callback) {
        currentUrl = url;
        Bitmap bitmap = loader.loadBitmap(getContext(), url, new AsyncImageLoader.ImageLoadCallback() {
            @Override
            public void onFailure() {
                if (callback != null)
                    callback.onFailure();
            }

            @Override
            public void onLoaded(Bitmap loadedBitmap) {
                if (!url.equals(currentUrl)) {
                    return;
                }
                recycleImage();
                currentBitmap = loadedBitmap;
                setImageBitmap(loadedBitmap);
                if (callback != null)
                    callback.onLoaded();
            }
        });

        // Cache hit: the bitmap is shown, and callback is notified before this method returns.
        if (bitmap != null) {
            recycleImage();
            currentBitmap = bitmap;
            setImageBitmap(bitmap);
            if (callback != null)
                callback.onLoaded();
        }
    }
}
