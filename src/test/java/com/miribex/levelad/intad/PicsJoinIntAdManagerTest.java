/*
 * Checks the interstitial manager for base_intad. A preload run through LoadAdRunnable must fall
 * from the failing AdMob level to AppLovin and end loaded. The AppLovin part must also tolerate a
 * show before any load.
 */
package com.miribex.levelad.intad;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.miribex.levelad.AdTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ad.LoadAdRunnable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PicsJoinIntAdManagerTest {
    private final PicsJoinIntAdManager manager = PicsJoinIntAdManager.getInstace("base_intad");
    private Activity activity;

    @Before
    public void setUp() {
        AdTestSupport.setUpAds();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        MobileAds.failLoads = false;
    }

    @Test
    public void preloadFallsThroughToAppLovinWhenAdMobFails() {
        MobileAds.failLoads = true;
        // run is called on the test thread; the load itself completes while waitFor advances the
        // looper.
        new LoadAdRunnable(activity).run();
        AdTestSupport.waitFor(() -> manager.isLoaded);
        assertTrue(manager.mLoadedAd instanceof PicsJoinIntAdPartApplovin);
    }

    @Test
    public void appLovinPartShownBeforeAnyLoadWithoutListenerDoesNotCrash() {
        // Passes by not throwing, though no ad is loaded and the listener is null.
        new PicsJoinIntAdPartApplovin("max-int-1").showAd(activity, null);
    }
}
