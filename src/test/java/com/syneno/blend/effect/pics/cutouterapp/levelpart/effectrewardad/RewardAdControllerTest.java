/*
 * Tests RewardAdController, which shows a watch-ad prompt for an effect, plays a rewarded ad and
 * records the reward under the effect's resource name. setUp prepares the ad SDKs and points the
 * controller at the shared base_rewardad manager, giving it a new loader helper and no cached ad.
 * It then attaches the controller to an activity whose content is the dialog container and records
 * callback calls in events. The failLoads flags make both ad networks fail, which is the path
 * where the effect is given for free. tearDown clears those flags because they are static.
 */
package com.syneno.blend.effect.pics.cutouterapp.levelpart.effectrewardad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;
import com.miribex.levelad.AdTestSupport;
import com.miribex.levelad.rewardad.RewardAdManager;
import com.syneno.blend.effect.pics.cutout.R;
import com.syneno.blend.effect.pics.cutouterapp.CutRes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import adcheck.AdFinishChecker;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RewardAdControllerTest {
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private RewardAdController controller;

    @Before
    public void setUp() throws Exception {
        AdTestSupport.setUpAds();
        RewardAdManager manager = RewardAdManager.getInstance("base_rewardad");
        // A new loader helper for each test, so load state from another test is not carried into
        // this one.
        manager.mLoadAdHelper = manager.new RewardAdLoaderHelper();
        // an ad loaded by an earlier screen test stays in the process-wide manager
        Field loaded = RewardAdManager.class.getDeclaredField("mRewardAd");
        // mRewardAd is private, so reflection is the only way to clear it.
        loaded.setAccessible(true);
        loaded.set(manager, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The container gets the dialog container id and is set as content before attach runs, so
        // the controller finds it when it attaches.
        container.setId(R.id.effect_watch_ad_dialog_container);
        activity.setContentView(container);

        controller = new RewardAdController();
        controller.attach(activity);
        controller.rewardAdManager = manager;
        controller.callback = new RewardAdController.RewardAdCallback() {
            public void onRewardEarned() { events.add("earned"); }
            public void onWatchClicked() { events.add("billing"); }
        };
        // Idling runs any work that attach posted before the resource is set.
        shadowOf(Looper.getMainLooper()).idle();
        CutRes res = new CutRes();
        // r1 is the key the reward is stored under, and it is checked later through
        // AdFinishChecker.
        res.setResName("r1");
        controller.setCutRes(res);
    }

    @After
    public void tearDown() {
        MobileAds.failLoads = false;
        AppLovinSdk.failLoads = false;
    }

    @Test
    public void watchingTheAdUnlocksTheEffect() {
        assertEquals(View.VISIBLE, controller.watchAdView.getVisibility());
        controller.watchAdView.findViewById(R.id.btn_watch).performClick();
        // waitFor polls until the reward callback has fired. By then the prompt must be hidden and
        // the loading dialog closed.
        AdTestSupport.waitFor(() -> events.contains("earned"));
        assertTrue(AdFinishChecker.isRewardEarned(activity, "r1"));
        assertEquals(View.GONE, controller.watchAdView.getVisibility());
        assertFalse(controller.loadingView.isShowing());
    }

    @Test
    public void whenNoAdComesTheEffectIsGivenFree() {
        MobileAds.failLoads = true;
        AppLovinSdk.failLoads = true;
        controller.watchAdView.findViewById(R.id.btn_watch).performClick();
        // With both networks failing no ad comes. The reward is recorded at once, but
        // onRewardEarned is held back until the user taps apply in the free view.
        AdTestSupport.waitFor(() -> controller.freeView.getVisibility() == View.VISIBLE);
        assertTrue(AdFinishChecker.isRewardEarned(activity, "r1"));
        assertTrue(events.isEmpty());

        controller.freeView.findViewById(R.id.btn_applay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("earned"), events);
        assertEquals(View.GONE, controller.freeView.getVisibility());
    }

    @Test
    public void goProAndBackLeaveThePrompt() {
        // The go-pro item reports through onWatchClicked and hides the prompt.
        controller.watchAdView.findViewById(R.id.item_billing).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("billing"), events);
        assertEquals(View.GONE, controller.watchAdView.getVisibility());

        controller.watchAdView.setVisibility(View.VISIBLE);
        controller.loadingView.setVisibility(View.VISIBLE);
        // Back is handled in layers. It first closes the loading view and keeps the prompt, then
        // closes the prompt. With nothing left open it returns false so the host can handle back
        // itself.
        assertTrue(controller.handleBackPress());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.loadingView.isShowing());
        assertEquals(View.VISIBLE, controller.watchAdView.getVisibility());
        assertTrue(controller.handleBackPress());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.handleBackPress());
    }
}
