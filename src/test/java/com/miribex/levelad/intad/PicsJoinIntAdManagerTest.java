package com.miribex.levelad.intad;

import static org.junit.Assert.assertEquals;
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

import java.util.ArrayList;
import java.util.List;

import ad.LoadAdRunnable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PicsJoinIntAdManagerTest {
    private final PicsJoinIntAdManager manager = PicsJoinIntAdManager.getInstace("base_intad");
    private Activity activity;

    @Before
    public void setUp() {
        AdTestSupport.setUpAds();
        manager.isLoading = false;
        manager.isLoaded = false;
        manager.mLoadedAd = null;
        manager.mWaterfallAdList.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        MobileAds.failLoads = false;
    }

    @Test
    public void preloadFillsFromAdMob() {
        new LoadAdRunnable(activity).run();
        AdTestSupport.waitFor(() -> manager.isLoaded);
        assertTrue(manager.mLoadedAd instanceof PicsJoinIntAdPartAdmob);
    }

    @Test
    public void preloadFallsThroughToAppLovinWhenAdMobFails() {
        MobileAds.failLoads = true;
        new LoadAdRunnable(activity).run();
        AdTestSupport.waitFor(() -> manager.isLoaded);
        assertTrue(manager.mLoadedAd instanceof PicsJoinIntAdPartApplovin);
    }

    @Test
    public void aShownAdIsReportedAndTheNextOneLoadsFromShowSucc() {
        new LoadAdRunnable(activity).run();
        AdTestSupport.waitFor(() -> manager.isLoaded);
        PicsJoinIntAd shown = manager.mLoadedAd;
        List<String> events = new ArrayList<>();
        manager.showAd(activity, 80, new PicsJoinIntAdManager.OnIntAdManagerShowAdListener() {
            public void onAdTimeOut() { events.add("timeout"); }
            public void onAdColse() { events.add("close"); }
            public void showSucc() {
                events.add("shown");
                manager.loadAd(activity, null);
            }
            public void showFail(int index) { events.add("fail"); }
            public void reloadAd() { events.add("reload"); }
            public void onAdClick() { }
        });
        AdTestSupport.waitFor(() -> events.contains("close") && manager.isLoaded);
        assertEquals(List.of("shown", "close"), events);
        assertTrue(manager.mLoadedAd != shown);
    }
}
