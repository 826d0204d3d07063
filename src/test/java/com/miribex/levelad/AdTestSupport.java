/*
 * Shared fixtures for the ad tests. setUpAds clears the fail switches and the remote config, loads
 * the bundled ad JSON, and blocks until it is parsed. The interstitial and banner managers are
 * singletons kept by name, so their loading flags, loaded ad and waterfall queue are emptied so
 * one test's state cannot leak into the next. waitFor drives the main looper forward until a
 * condition holds.
 */
package com.miribex.levelad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;
import com.miribex.levelad.bannerad.PicsJoinBannerAdManager;
import com.miribex.levelad.intad.PicsJoinIntAdManager;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import remoteconfig.RemoteConfigHolder;

/** Shared set-up of the ad tests: the bundled ad config as the app loads it, and waiting on workers. */
public final class AdTestSupport {

    /**
     * Loads the asset as CutouterApplication does, with no remote config and both networks filling,
     * and empties the interstitial and banner managers.
     */
    public static void setUpAds() {
        MobileAds.failLoads = false;
        AppLovinSdk.failLoads = false;
        RemoteConfigHolder.getInstance().setDefaultsAsync(Collections.emptyMap());
        LevelAdLocalJsonManager.getInstance().setLocalJsonFile(RuntimeEnvironment.getApplication(), "ad_json_local.json");
        // 24 is the app version that remote configs in AdConfigTest are matched against.
        LevelAdLocalJsonManager.getInstance().setApp_ad_version(24);
        waitFor(() -> LevelAdLocalJsonManager.getInstance().getLocalJsonAd() != null);
        PicsJoinIntAdManager intAds = PicsJoinIntAdManager.getInstace("base_intad");
        intAds.isLoading = false;
        intAds.isLoaded = false;
        intAds.mLoadedAd = null;
        intAds.mWaterfallAdList.clear();
        PicsJoinBannerAdManager banners = PicsJoinBannerAdManager.getInstance("editor_banner");
        banners.isLoading = false;
        banners.isLoaded = false;
        banners.mLoadedAd = null;
        banners.mWaterfallAdList.clear();
    }

    /** Runs the main looper, in 300 ms steps of its clock, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor advances the looper clock, so ad timeouts and delayed posts fire: a 4000 ms
            // show timeout fires on about the fourteenth pass. The short real sleep lets
            // background loader threads progress between passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
