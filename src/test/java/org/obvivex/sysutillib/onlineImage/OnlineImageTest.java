/*
 * Runs a local HTTP server that serves one PNG, answers 404 for other paths and can hold one path
 * until released. It checks ImageViewOnline's caching, the handling of a missing image and the
 * ordering of results in the no-cache loader.
 */
package org.obvivex.sysutillib.onlineImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import tracking.EventTracker;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineImageTest {
    private HttpServer server;
    private String base;
    /**
     * Every request the server receives is counted here, which shows whether the cache was used.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * The semaphore starts at zero, so a request for /late.png blocks until the test releases it.
     */
    private final Semaphore late = new Semaphore(0);
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port; the real port is read back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            if (exchange.getRequestURI().getPath().equals("/late.png")) {
                // After the hold, /late.png still gets a 404 because only /thumb.png is found.
                late.acquireUninterruptibly();
            }
            boolean found = exchange.getRequestURI().getPath().equals("/thumb.png");
            // A length of -1 sends no response body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
            if (found) {
                exchange.getResponseBody().write(png.toByteArray());
            }
            exchange.close();
        });
        // A cached thread pool lets other requests be answered while /late.png waits.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * The helper idles the main looper and sleeps for up to about five seconds until the condition
     * holds, then asserts it.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aDownloadedImageIsShownAndServedFromTheCacheNextTime() throws Exception {
        ImageViewOnline first = new ImageViewOnline(context, null);
        first.setImageBitmapFromUrl(base + "/thumb.png");
        await(() -> first.getDrawable() != null);
        ImageViewOnline second = new ImageViewOnline(context, null);
        second.setImageBitmapFromUrl(base + "/thumb.png");
        // The second view has its image at once, without waiting, and the request count stays at
        // 1, so the bitmap came from the cache.
        assertNotNull(second.getDrawable());
        assertEquals(1, requests.get());

        ImageViewOnlineNoCache fresh = new ImageViewOnlineNoCache(context, null);
        fresh.setImageBitmapFromUrl(base + "/thumb.png");
        await(() -> fresh.getDrawable() != null);
        // The no-cache view makes a request of its own, which raises the count to 2.
        assertEquals(2, requests.get());
    }

    @Test
    public void aMissingImageFailsAndIsNotCached() throws Exception {
        AtomicInteger failures = new AtomicInteger();
        new ImageViewOnline(context, null).setImageBitmapFromUrl(base + "/missing.png", new ImageViewOnline.ImageViewOnlineCallback() {
            @Override public void onLoaded() { }
            @Override public void onFailure() { failures.incrementAndGet(); }
        });
        await(() -> failures.get() == 1);
        // After the 404, the tracker holds no cache entry for the URL.
        assertNull(EventTracker.getValue(context, "AsyncImageLoader", "cache_" + base + "/missing.png"));
    }

    @Test
    public void anEarlierUrlFinishingLastDoesNotReplaceTheLaterImage() throws Exception {
        // The cast requires the loader's executor to be a ThreadPoolExecutor; the completed count
        // taken before the test lets the wait below count only this test's two tasks.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) NoCacheImageLoader.executor;
        long done = pool.getCompletedTaskCount();
        ImageViewOnlineNoCache view = new ImageViewOnlineNoCache(context, null);
        view.setImageBitmapFromUrl(base + "/late.png");
        // /thumb.png is requested second but finishes first, while /late.png is still held; this
        // only works if the executor runs both tasks at once.
        view.setImageBitmapFromUrl(base + "/thumb.png");
        await(() -> view.currentBitmap != null);
        late.release();
        // Releasing the hold lets the late request end in failure; the test waits until both tasks
        // are done and then idles to deliver anything they posted.
        await(() -> pool.getCompletedTaskCount() == done + 2);
        shadowOf(Looper.getMainLooper()).idle();
        // The image from the later URL must survive the earlier URL's result.
        assertNotNull(view.currentBitmap);
    }
}
