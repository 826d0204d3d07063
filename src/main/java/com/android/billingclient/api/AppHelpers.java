/*
 * Collects static helpers shared by screens: analytics events, unzipping effect packages, Glide
 * image loading, and the checks that decide whether an interstitial may show. The gates combine
 * the application's pro state, the first-day flag, percentages from the ad config and a random
 * draw. isFirstDay and cutout are plain static fields that other code sets and reads.
 */
package com.android.billingclient.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.miribex.levelad.LevelTestGroupUtils;
import com.syneno.blend.effect.pics.cutouterapp.CutouterApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The app's own static helpers: first-day flag, the cut-out handed to the effect screen, events,
 * unzip, and the interstitial gates.
 */
public final class AppHelpers {
    /** True on the day of the first launch. */
    public static boolean isFirstDay;

    /** The cut-out carried from the mask screen to the effect screen. */
    public static Bitmap cutout;

    public static void logEvent(Context context, String event) {
        // Logs the event with no parameters.
        FirebaseAnalytics.getInstance(context).logEvent(event, null);
    }

    public static void logBrushMode(String brushMode) {
        Log.d("BrushMode", brushMode);
    }

    /**
     * Unpacks zip into outDir (which ends in "/"), overwriting existing files.
     */
    public static void unzip(String zip, String outDir) {
        // try-with-resources closes the zip even if an entry fails.
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            byte[] buffer = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names are joined to outDir as given, so names with subfolders produce
                // matching folders.
                File file = new File(outDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created here because a file entry may come before its
                // directory entry, or have none.
                file.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
                    int n;
                    // Copies through one 8 KB buffer reused for every entry, and stops when read
                    // returns -1.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            // I/O errors are rethrown unchecked, so callers need not catch IOException, but the
            // failure still propagates.
            throw new RuntimeException(e);
        }
    }

    public static void loadImage(String url, ImageView imageView) {
        Glide.with(imageView).load(url).into(imageView);
    }

    /** No interstitials for a pro user. */
    public static boolean isNotPro() {
        // A null pro state counts as not pro, so interstitials stay allowed until the state is
        // known.
        return !Boolean.TRUE.equals(CutouterApplication.proState.getValue());
    }

    /** No interstitials on the install day. */
    public static boolean isNotFirstDay() {
        return !isFirstDay;
    }

    /** The preload percent. */
    public static int preloadRate() {
        int rate = LevelTestGroupUtils.getIntAdConfig("Load_Rate");
        // A config of 0 maps to 100, so an unset rate means always preload.
        return rate == 0 ? 100 : rate;
    }

    /** True with the given percent chance; a rate that is not a number gives false. */
    public static boolean chance(String rate) {
        try {
            // nextInt(100) gives 0 to 99, so "30" is true 30% of the time, "0" never, and "100" or
            // more always.
            return new Random().nextInt(100) < Integer.parseInt(rate);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean configChance(String key) {
        // The config integer passes through its string form, so a value of 0 never passes.
        return chance(String.valueOf(LevelTestGroupUtils.getIntAdConfig(key)));
    }

    /** The key of today's interstitial show count. */
    public static String showCountKey() {
        // The date uses the default time zone, so the key changes at local midnight and each
        // calendar day gets its own count.
        return "showcount_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
