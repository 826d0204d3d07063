/*
 * Drives the banner manager for editor_banner through load, show and failure, using the static
 * failLoads switches to make either network fail. Loads go down the configured waterfall, AdMob
 * first, then AppLovin. showAd places the filled view in a container and reports to a listener
 * that records events as strings. waitFor advances the looper clock, so network callbacks and the
 * 4000 ms show timeout can run.
 */
package com.miribex.levelad.bannerad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdView;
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

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PicsJoinBannerAdManagerTest {
    /**
     * A singleton, so setUpAds resets its flags and queue before each test.
     */
    private final PicsJoinBannerAdManager manager = PicsJoinBannerAdManager.getInstance("editor_banner");
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() {
        AdTestSupport.setUpAds();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
    }

    @After
    public void tearDown() {
        // The switches are static, so a test must not leave them on for the next.
        MobileAds.failLoads = false;
        AppLovinSdk.failLoads = false;
    }

    @Test
    public void bannerLoadsAndIsPlacedInTheContainer() {
        manager.loadAd(activity, null);
        show();
        AdTestSupport.waitFor(() -> events.contains("shown"));
        // AdMob is the first level, so a filling waterfall places its AdView.
        assertTrue(container.getChildAt(0) instanceof AdView);
    }

    @Test
    public void whenBothNetworksFailTheWaterfallEndsAndAShowLoadsAgainFromAppLovin() {
        MobileAds.failLoads = true;
        AppLovinSdk.failLoads = true;
        manager.loadAd(activity, new PicsJoinBannerAdManager.OnBannerAdManagerLoadListener() {
            public void loadSucc() { events.add("loaded"); }
            public void loadFail(int errorCode) { events.add("failed"); }
        });
        // loadFail arrives only after the last level has failed, and the manager must then be
        // idle, not stuck loading.
        AdTestSupport.waitFor(() -> events.contains("failed"));
        assertEquals(false, manager.isLoading);

        AppLovinSdk.failLoads = false;
        // The show finds no loaded ad and starts a new load; with AdMob still failing, the
        // AppLovin view is placed.
        show();
        AdTestSupport.waitFor(() -> events.contains("shown"));
        assertTrue(container.getChildAt(0) instanceof MaxAdView);
    }

    @Test
    public void loadsDuringTheConfigBuildRunOneChain() {
        manager.loadAd(activity, null);
        // The second call comes while the first is still building its config; both must share one
        // chain, leaving one entry in the waterfall list.
        manager.loadAd(activity, null);
        AdTestSupport.waitFor(() -> manager.isLoaded);
        assertEquals(1, manager.mWaterfallAdList.size());
    }

    @Test
    public void bannerPartsCanBeDestroyedAndLoadedAgain() {
        PicsJoinBannerAd.OnBannerAdLoadListener listener = new PicsJoinBannerAd.OnBannerAdLoadListener() {
            public void loadSuccess(PicsJoinBannerAd ad) { events.add(ad.mPid); }
            public void loadFailed(PicsJoinBannerAd ad, int code) { }
        };
        PicsJoinBannerAd admob = new PicsJoinAdPartAdmob("admob-banner-1");
        admob.loadAd(activity, listener);
        // Destroying the AdMob part at once, before its load reports, must not crash.
        admob.destory();
        PicsJoinBannerAd max = new PicsJoinAdPartApplovin("max-banner-1");
        max.loadAd(activity, listener);
        AdTestSupport.waitFor(() -> events.size() == 1);
        // The AppLovin part must load again after destory, giving the second success.
        max.destory();
        max.loadAd(activity, listener);
        AdTestSupport.waitFor(() -> events.size() == 2);
    }

    private void show() {
        manager.showAd(activity, 4000, container, new PicsJoinBannerAdManager.OnBannerAdManagerShowAdListener() {
            public void showSucc(PicsJoinBannerAd ad) { events.add("shown"); }
            public void showFail(int errorCode) { events.add("fail"); }
            public void onAdTimeOut() { }
            public void reloadAd() { }
            public void onAdColse() { }
            public void onAdClick() { }
        });
    }
}
