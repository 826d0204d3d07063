/*
 * Checks the rewarded ad manager for base_rewardad. A loaded ad is shown, rewarded and closed, in
 * that order. An AdMob part can be shown from inside its own load callback. A load with both
 * networks failing reports code 1382 after trying each network once, and a show with no ad asks
 * for a reload and then times out. Load analytics are read back from log lines under the
 * AnalyticsReporter tag.
 */
package com.miribex.levelad.rewardad;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;
import com.miribex.levelad.AdTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RewardAdManagerTest {
    private final RewardAdManager manager = RewardAdManager.getInstance("base_rewardad");
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        AdTestSupport.setUpAds();
        // The singleton keeps its loader helper, so a fresh one replaces it, dropping any load
        // left from an earlier test.
        manager.mLoadAdHelper = manager.new RewardAdLoaderHelper();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        MobileAds.failLoads = false;
        AppLovinSdk.failLoads = false;
    }

    @Test
    public void loadedAdIsShownRewardedAndClosed() {
        manager.load(activity, loadListener());
        AdTestSupport.waitFor(() -> events.contains("loaded"));
        // Only one request was logged, so the first level filled.
        assertEquals(List.of("base_rewardad_ad_load {df=ad_request}", "base_rewardad_ad_load {df=ad_loaded}"), adLoadEvents());

        manager.showAd(activity, 1000, showListener());
        AdTestSupport.waitFor(() -> events.contains("close"));
        // The exact order is the contract: shown before earned, earned before close.
        assertEquals(List.of("loaded", "shown", "earned", "close"), events);
    }

    @Test
    public void anAdMobAdShownFromItsLoadCallbackIsShown() {
        PicsJoinRewardAdPartAdmob ad = new PicsJoinRewardAdPartAdmob(activity, "admob-reward-1");
        // InnerAdShowListener wraps a manager show listener as a part show listener; it is built
        // on a fresh RewardAdShowHelper because this ad is driven directly, not through the
        // manager.
        PicsJoinRewardAd.OnRewardAdShowListener shown = manager.new RewardAdShowHelper().new InnerAdShowListener(showListener());
        ad.loadAd(activity, new PicsJoinRewardAd.OnRewardAdLoadListener() {
            // showAd runs inside the load success callback, before it returns; the test passes
            // only if the ad still closes.
            public void loadSuccess() { ad.showAd(activity, shown); }
            public void loadFailed() { }
        });
        AdTestSupport.waitFor(() -> events.contains("close"));
    }

    @Test
    public void whenBothNetworksFailTheLoadReports1382() {
        MobileAds.failLoads = true;
        AppLovinSdk.failLoads = true;
        manager.load(activity, loadListener());
        AdTestSupport.waitFor(() -> !events.isEmpty());
        // Only one failure reaches the listener, with 1382, after both levels failed, as the two
        // request and fail pairs below show.
        assertEquals(List.of("fail 1382"), events);
        assertEquals(List.of("base_rewardad_ad_load {df=ad_request}", "base_rewardad_ad_load {df=ad_fail}",
                "base_rewardad_ad_load {df=ad_request}", "base_rewardad_ad_load {df=ad_fail}"), adLoadEvents());
    }

    @Test
    public void showingWithoutAnAdReloadsAndTimesOut() {
        MobileAds.failLoads = true;
        AppLovinSdk.failLoads = true;
        // No load was made, so the show first asks for a reload; with both networks failing, the
        // show then times out.
        manager.showAd(activity, 1000, showListener());
        AdTestSupport.waitFor(() -> events.contains("timeout"));
        assertEquals(List.of("reload", "timeout"), events);
    }

    /**
     * Keeps only this placement's ad_load lines, in log order.
     */
    private List<String> adLoadEvents() {
        return ShadowLog.getLogsForTag("AnalyticsReporter").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("base_rewardad_ad_load")).collect(Collectors.toList());
    }

    private RewardAdManager.OnRewardAdManagerLoadListener loadListener() {
        return new RewardAdManager.OnRewardAdManagerLoadListener() {
            public void AdNowLoading() { events.add("loading"); }
            public void HaveValidAd() { }
            public void loadSucc() { events.add("loaded"); }
            public void loadFail(int errorcode) { events.add("fail " + errorcode); }
        };
    }

    private RewardAdManager.OnRewardAdManagerShowAdListener showListener() {
        return new RewardAdManager.OnRewardAdManagerShowAdListener() {
            public void showSucc() { events.add("shown"); }
            public void showFail(int errorcode) { events.add("show fail"); }
            public void onAdTimeOut() { events.add("timeout"); }
            public void reloadAd() { events.add("reload"); }
            public void onAdClick() { }
            public void onAdColse() { events.add("close"); }
            public void onAdEarn() { events.add("earned"); }
        };
    }
}
