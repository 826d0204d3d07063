package task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.miribex.levelad.AdTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final String dir = context.getExternalFilesDir(null) + "/cuteffect/";
    private LocalServer server;

    @Before
    public void setUp() throws IOException {
        server = LocalServer.start(0);
        DownloadManager.instance = null;
        new File(dir).mkdirs();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Events in order, each once, all of them on the main thread
    private List<String> download(boolean online, String url) {
        List<String> events = new ArrayList<>();
        Callback2 callback = new Callback2() {
            void add(String event) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                if (!events.contains(event)) {
                    events.add(event);
                }
            }

            @Override
            public void onFailure() {
                add("failure");
            }

            @Override
            public void onProgress(int current, int total) {
                add("progress");
            }

            @Override
            public void onStart() {
                add("start");
            }

            @Override
            public void onSuccess() {
                add("success");
            }
        };
        DownloadManager.getInstance().enqueue(online, context, url, dir + "e.tmp", dir + "e.zip", dir + "e_data/", callback);
        assertEquals(DownloadManager.md5(url), callback.tag);
        AdTestSupport.waitFor(() -> events.contains("success") || events.contains("failure"));
        return events;
    }

    @Test
    public void downloadsAndUnzipsAnEffect() {
        assertEquals(List.of("start", "progress", "success"), download(true, server.baseUrl() + "/effects/stuff_white.zip"));
        assertTrue(new File(dir + "e_data/config.json").exists());
        assertTrue(new File(dir + "e_data/back.png").exists());
    }

    @Test
    public void aMissingFileReportsFailure() {
        assertEquals(List.of("start", "failure"), download(true, server.baseUrl() + "/effects/none.zip"));
        assertEquals(List.of("start", "failure"), download(false, "none.zip"));
    }
}
