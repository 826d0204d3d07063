/*
 * Checks the native ad manager. A load followed by a show fills the share layout's headline and
 * call-to-action from the ad. A show with no loaded ad loads one itself, falls to AppLovin when
 * AdMob fails, and logs impression revenue. A placement absent from the config fails without
 * blocking later loads. Listeners record each callback as a string in events, which waitFor polls
 * while advancing the looper.
 */
package com.miribex.levelad.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.miribex.levelad.AdTestSupport;
import com.syneno.blend.effect.pics.cutout.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BoxNatvieAdManagerTest {
    /**
     * Recorded callback names; load failures carry their code, as "fail -1".
     */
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
        MobileAds.failLoads = false;
    }

    @Test
    public void nativeAdIsFilledIntoTheShareLayout() {
        BoxNatvieAdManager manager = BoxNatvieAdManager.getInstance(RuntimeEnvironment.getApplication(), "share_native");
        manager.loadAd(activity, loadListener());
        AdTestSupport.waitFor(() -> events.contains("loaded"));
        manager.showAd(activity, container, 18000, R.layout.native_ad_style_share, showListener());
        AdTestSupport.waitFor(() -> events.contains("shown"));

        // The AdMob ad is placed as a NativeAdView holding the given layout, so that layout's ids
        // are found inside the container.
        assertTrue(container.getChildAt(0) instanceof NativeAdView);
        assertEquals("Sample ad", ((TextView) container.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals("Open", ((TextView) container.findViewById(R.id.ad_call_to_action)).getText().toString());
    }

    @Test
    public void withAdMobFailingTheAppLovinAdIsShownAndItsRevenueLogged() {
        MobileAds.failLoads = true;
        BoxNatvieAdManager manager = BoxNatvieAdManager.getInstance(RuntimeEnvironment.getApplication(), "share_native");
        // No loadAd first: the show must start the load itself.
        manager.showAd(activity, container, 18000, R.layout.native_ad_style_share, showListener());
        AdTestSupport.waitFor(() -> events.contains("shown"));

        assertTrue(container.getChildAt(0) instanceof MaxNativeAdView);
        assertEquals("Sample MAX ad", ((TextView) container.findViewById(R.id.ad_headline)).getText().toString());
        // The revenue event is checked through log lines under the FirebaseAnalytics tag.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("Ad_Impression_Revenue")));
    }

    @Test
    public void aPartWithoutConfigFailsAndDoesNotBlockLaterLoads() {
        // getInstance is keyed by placement name, so this manager is separate from the
        // share_native one.
        BoxNatvieAdManager manager = BoxNatvieAdManager.getInstance(RuntimeEnvironment.getApplication(), "no_such_native");
        manager.loadAd(activity, loadListener());
        AdTestSupport.waitFor(() -> events.contains("fail -1"));
        manager.loadAd(activity, loadListener());
        AdTestSupport.waitFor(() -> events.size() == 2);
        // The exact list shows the second load also failed with -1 and never reported
        // AdNowLoading, so the first failure did not leave the manager marked as loading.
        assertEquals(List.of("fail -1", "fail -1"), events);
    }

    /**
     * HaveValidAd is not recorded, so a load that finds an ad already held leaves no event.
     */
    private BoxNatvieAdManager.NativeAdMangerLoadAdListener loadListener() {
        return new BoxNatvieAdManager.NativeAdMangerLoadAdListener() {
            public void loadSucc() { events.add("loaded"); }
            public void loadFail(int code) { events.add("fail " + code); }
            public void HaveValidAd() { }
            public void AdNowLoading() { events.add("loading"); }
        };
    }

    private BoxNatvieAdManager.NativeAdMangerShowAdListener showListener() {
        return new BoxNatvieAdManager.NativeAdMangerShowAdListener() {
            public void onAdColse() { }
            public void onAdClick() { }
            public void showSucc() { events.add("shown"); }
            public void showFail(int erroCode) { events.add("show fail"); }
            public void reloadAd() { }
        };
    }
}
