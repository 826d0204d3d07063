package com.android.billingclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.syneno.blend.effect.pics.cutouterapp.CutouterApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppHelpersTest {

    @Test
    public void interstitialGates() {
        assertFalse(u_2.F("0"));
        assertTrue(u_2.F("100"));
        assertFalse(u_2.F("often"));

        u_2.j = false;
        CutouterApplication.proState.setValue(false);
        assertTrue(u_2.l() && u_2.k());
        CutouterApplication.proState.setValue(true);
        assertFalse(u_2.l());
        CutouterApplication.proState.setValue(false);
        u_2.j = true;
        assertFalse(u_2.k());
        u_2.j = false;

        assertEquals("showcount_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), u_2.z());
    }

    @Test
    public void unzipWritesEntriesInsideTheFolderOnly() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File zip = new File(dir, "effect.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("config.json"));
            out.write("{}".getBytes());
            out.putNextEntry(new ZipEntry("img/back.png"));
            out.write(1);
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write(2);
        }
        File outDir = new File(dir, "effect_data");
        u_2.e0(zip.getPath(), outDir.getPath() + "/");
        assertEquals(2, new File(outDir, "config.json").length());
        assertTrue(new File(outDir, "img/back.png").exists());
        assertFalse(new File(dir, "escaped.txt").exists());

        try {
            u_2.e0(new File(outDir, "config.json").getPath(), outDir.getPath() + "/");
            fail();
        } catch (RuntimeException expected) {
        }
    }
}
