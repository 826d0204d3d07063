/*
 * Coordinates a rewarded-ad flow over three overlays stacked in one container: a watch prompt, a
 * free-reward panel and a loading screen. attach() must run first to build them, and setCutRes()
 * then fills the prompt with the resource's image and shows it. RewardAdManager events arrive
 * through rewardListener, which hides the loading screen on success, falls back to the free panel
 * on failure or timeout, and on close either reports the reward to the callback or shows a toast.
 * handleBackPress() closes the overlays from the top one down.
 */
package com.syneno.blend.effect.pics.cutouterapp.levelpart.effectrewardad;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.billingclient.api.AppHelpers;
import com.miribex.levelad.rewardad.RewardAdManager;
import com.syneno.blend.effect.pics.cutout.R;
import com.syneno.blend.effect.pics.cutouterapp.CutRes;

import adcheck.AdFinishChecker;
import tracking.EventTracker;

public final class RewardAdController {
    /**
     * Set by attach() even when it returns early, so it may be null or already finishing.
     */
    public Activity activity;
    public RewardAdManager rewardAdManager;
    public WatchAdView watchAdView;
    public FreeView freeView;
    public EffectLoadingAdView loadingView;
    public RewardAdCallback callback;
    public CutRes cutRes;

    public RewardAdManager.OnRewardAdManagerShowAdListener rewardListener = new RewardAdManager.OnRewardAdManagerShowAdListener() {
        @Override
        public void showSucc() {
            // Acts only while the loading overlay is up: it starts loading the next ad with no
            // listener, then hides the overlay.
            if (loadingView.isShowing()) {
                if (rewardAdManager != null && activity != null) {
                    rewardAdManager.load(activity, null);
                }
                if (loadingView != null) {
                    loadingView.hide();
                }
            }
        }

        @Override
        public void showFail(int code) {
            // Failure and timeout both fall back to the free panel, which showFreeView opens only
            // while the loading overlay is showing.
            showFreeView(RewardAdController.this);
        }

        @Override
        public void onAdEarn() {
            Activity act = activity;
            // Records the earn under the resource name, which is null when no resource is set; a
            // tracker failure is printed and ignored.
            String resName = resNameOf(cutRes);
            try {
                EventTracker.putValue(act, "videores_user_earned", resName, "true");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdClick() {}

        @Override
        public void onAdTimeOut() {
            showFreeView(RewardAdController.this);
        }

        @Override
        public void reloadAd() {
            if (loadingView != null) {
                // Set directly rather than posted, so a later showFreeView or showSucc sees
                // isShowing() as true.
                loadingView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAdColse() {
            // Checked under the same resource name that onAdEarn and showFreeView record; without
            // a reward the prompt stays open and a toast asks the user to retry.
            if (AdFinishChecker.isRewardEarned(activity, resNameOf(cutRes))) {
                if (watchAdView != null) {
                    watchAdView.hide();
                }
                if (callback != null) {
                    callback.onRewardEarned();
                }
            } else {
                Activity act = activity;
                try {
                    Toast.makeText(act, "Ad not finish yet, please try again!", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Needs effect_watch_ad_dialog_container in the activity's layout; views are added as watch,
     * free, loading, so the FrameLayout draws the loading overlay on top.
     */
    public void attach(Activity activity) {
        this.activity = activity;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        WatchAdView watchView = new WatchAdView(this.activity, new WatchAdListenerImpl(this));
        watchAdView = watchView;
        // Each view is hidden before it is added, so only later calls reveal it; the hide is
        // posted and applies once it runs.
        watchView.hide();
        FrameLayout container = this.activity.findViewById(R.id.effect_watch_ad_dialog_container);
        container.addView(watchView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        FreeView freeV = new FreeView(this.activity, new FreeViewClickListenerImpl(this));
        freeView = freeV;
        freeV.hide();
        container.addView(freeV, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        EffectLoadingAdView loadingV = new EffectLoadingAdView(this.activity);
        loadingView = loadingV;
        loadingV.hide();
        container.addView(loadingV, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * The resource is stored even before attach has run; the image is loaded and the prompt shown
     * only when both the prompt and the resource are non-null.
     */
    public void setCutRes(CutRes cutRes) {
        this.cutRes = cutRes;
        WatchAdView watchView = this.watchAdView;
        if (watchView != null && cutRes != null) {
            AppHelpers.loadImage(cutRes.getImgUrl(), watchView.image);
            watchView.setVisibility(View.VISIBLE);
        }
    }

    // When the ad cannot be shown while loading, the resource is granted and the free view shown instead.
    public static void showFreeView(RewardAdController controller) {
        if (controller.loadingView.isShowing()) {
            EffectLoadingAdView loadingView = controller.loadingView;
            if (loadingView != null) {
                loadingView.hide();
            }
            WatchAdView watchAdView = controller.watchAdView;
            if (watchAdView != null) {
                watchAdView.hide();
            }
            if (controller.freeView != null) {
                Activity act = controller.activity;
                String resName = controller.resNameOf(controller.cutRes);
                try {
                    EventTracker.putValue(act, "videores_user_earned", resName, "true");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                FreeView freeV = controller.freeView;
                CutRes cutRes = controller.cutRes;
                // Without a resource the earn is still recorded, but the panel stays hidden.
                if (cutRes != null) {
                    AppHelpers.loadImage(cutRes.getImgUrl(), freeV.image);
                    freeV.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Returns true when a back press closed an overlay, checking loading, then free, then watch,
     * so each press closes only the topmost one. Closing the loading overlay also marks the ad as
     * cancelled by the user. Needs attach to have built the views.
     */
    public boolean handleBackPress() {
        if (loadingView.isShowing()) {
            loadingView.hide();
            RewardAdManager manager = rewardAdManager;
            if (manager != null) {
                manager.setUserCancel(true);
            }
            return true;
        }
        boolean freeShown = freeView.getVisibility() == View.VISIBLE;
        if (freeShown) {
            freeView.hide();
            return true;
        }
        boolean watchShown = watchAdView.getVisibility() == View.VISIBLE;
        if (watchShown) {
            watchAdView.hide();
            return true;
        }
        return false;
    }

    public String resNameOf(CutRes cutRes) {
        if (cutRes != null) {
            return cutRes.getResName();
        }
        return null;
    }

    /**
     * onRewardEarned runs when an ad closes with a reward recorded; onWatchClicked runs from the
     * prompt's billing button.
     */
    public interface RewardAdCallback {
        void onRewardEarned();

        void onWatchClicked();
    }

    /**
     * The watch and billing click handlers cast to this type to reach the controller.
     */
    public static final class WatchAdListenerImpl implements WatchAdView.WatchAdListener {
        public final RewardAdController controller;

        private WatchAdListenerImpl(RewardAdController controller) {
            this.controller = controller;
        }
    }

    /**
     * Built only by attach because its constructor is private; it carries the controller into the
     * free panel's listener field.
     */
    public static final class FreeViewClickListenerImpl implements FreeView.FreeViewClickListener {
        public final RewardAdController controller;

        private FreeViewClickListenerImpl(RewardAdController controller) {
            this.controller = controller;
        }
    }
}
