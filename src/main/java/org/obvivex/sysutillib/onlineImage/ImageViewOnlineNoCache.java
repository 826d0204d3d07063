package org.obvivex.sysutillib.onlineImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Like ImageViewOnline, but every call downloads again and nothing is kept on disk.
 */
public class ImageViewOnlineNoCache extends AppCompatImageView {
    public NoCacheImageLoader loader = new NoCacheImageLoader();
    public Bitmap currentBitmap;
    /**
     * The URL asked for last. A download of an earlier one that finishes later is not shown.
     */
    public String currentUrl;

    public ImageViewOnlineNoCache(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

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

    public interface ImageViewOnlineNoCacheCallback {
        public void onLoaded();
        public void onFailure();
    }

    /**
     * Always asynchronous: the download runs on the loader's pool, and onLoaded arrives through
     * its main handler, unless a later URL was asked for meanwhile. callback may be null.
     */
    public void setImageBitmapFromUrl(String url, ImageViewOnlineNoCacheCallback callback) {
        currentUrl = url;
        NoCacheImageLoader.NoCacheCallback loadCallback = new NoCacheImageLoader.NoCacheCallback() {
            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onLoaded(Bitmap loadedBitmap) {
                if (!url.equals(currentUrl)) {
                    return;
                }
                // The old bitmap is recycled only once the new one arrives, so the previous image
                // stays visible during the download.
                recycleImage();
                currentBitmap = loadedBitmap;
                setImageBitmap(loadedBitmap);
                if (callback != null) {
                    callback.onLoaded();
                }
            }
        };
        Log.w("AsyncImageLoader", "loadImageBitmap");
        // Swapping the download onto the loader's pool keeps network work off the calling thread.
        loader.executor.submit(new BitmapLoadTask(loader, url, loadCallback));
    }
}
