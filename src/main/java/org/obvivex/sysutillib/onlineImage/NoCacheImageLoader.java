package org.obvivex.sysutillib.onlineImage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.InputStream;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import network.HttpClientHolder;

/**
 * Decodes straight from the response stream and keeps nothing on disk. Its pool, shared by all
 * loaders, runs at most two downloads at once.
 */
public final class NoCacheImageLoader {
    public interface NoCacheCallback {
        void onLoaded(Bitmap bitmap);
        void onFailure();
    }

    public final Handler mainHandler = new Handler();
    public static ExecutorService executor = Executors.newFixedThreadPool(2);

    /**
     * Returns null when the response is not successful or the body does not decode. The response
     * is always closed, for a successful one even if decoding throws.
     */
    public Bitmap downloadBitmap(String url) throws Exception {
        Request request = new Request.Builder().url(url).build();

        Bitmap bitmap = null;
        Response response = HttpClientHolder.getClient().newCall(request).execute();
        if (response.isSuccessful()) {
            try {
                ResponseBody body = response.body();
                Objects.requireNonNull(body);
                InputStream inputStream = body.byteStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            } finally {
                response.close();
            }
        } else {
            response.close();
        }

        return bitmap;
    }
}
