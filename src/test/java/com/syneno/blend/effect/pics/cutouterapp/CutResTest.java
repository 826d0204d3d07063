/*
 * Tests CutRes.save for an online effect served by a local server. A stale file already in the
 * "cuteffect" folder is removed, the zip is downloaded and unpacked, and the callback reports
 * exactly one event. Afterwards isContentExits is true and no plain "stuff_white" entry is left in
 * the folder.
 */
package com.syneno.blend.effect.pics.cutouterapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.miribex.levelad.AdTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class CutResTest {

    @Test
    public void saveEmptiesTheFolderOnceThenDownloadsAndUnpacks() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getExternalFilesDir(null), "cuteffect");
        dir.mkdirs();
        File old = new File(dir, "old.txt");
        old.createNewFile();
        // Port 0 lets the server pick a free port, and baseUrl gives the address the zip URL is
        // built from.
        LocalServer server = LocalServer.start(0);
        CutRes res = new CutRes();
        res.setResName("stuff_white");
        res.setResType(CutEffectResType.ONLINE);
        res.setZipUrl(server.baseUrl() + "/effects/stuff_white.zip");
        List<String> events = new ArrayList<>();
        res.save(context, new CutRes.ResultCallback() {
            public void onSuccess() {
                events.add("success");
            }

            public void onFailure() {
                events.add("failure");
            }

            public void onStart() {
                events.add("start");
            }
        });
        // The callback runs off the test thread, so the test polls for the first event. The list
        // must then hold only "success", with no "start" or "failure" before it.
        AdTestSupport.waitFor(() -> !events.isEmpty());
        server.stop();
        assertEquals(List.of("success"), events);
        assertFalse(old.exists());
        assertTrue(res.isContentExits(context));
        assertFalse(new File(dir, "stuff_white").exists());
    }
}
