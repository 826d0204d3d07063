/*
 * Downloads one URL through a NoCacheImageLoader on whatever thread runs the task, then posts
 * onLoaded to that loader's mainHandler. A null bitmap from an unsuccessful or undecodable
 * response still goes to onLoaded. Only an exception reaches onFailure, and that call runs on the
 * worker thread.
 */
package org.obvivex.sysutillib.onlineImage;

import android.graphics.Bitmap;

public final class BitmapLoadTask implements Runnable {
    public final NoCacheImageLoader loader;
    public final String url;
    public final NoCacheImageLoader.NoCacheCallback callback;

    public BitmapLoadTask(NoCacheImageLoader loader, String url, NoCacheImageLoader.NoCacheCallback callback) {
        this.loader = loader;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            final Bitmap bitmap = loader.downloadBitmap(url);
            loader.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onLoaded(bitmap);
                    }
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure();
            }
        }
    }
}
