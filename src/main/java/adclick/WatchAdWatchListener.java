/*
 * Starts the rewarded ad when the prompt's watch button is clicked, using the controller reached
 * through the view's listener.
 */
package adclick;

import android.view.View;

import com.syneno.blend.effect.pics.cutouterapp.levelpart.effectrewardad.RewardAdController;
import com.syneno.blend.effect.pics.cutouterapp.levelpart.effectrewardad.WatchAdView;

/**
 * Watch button of the prompt: shows the rewarded ad through the controller, whose listener records
 * the reward or offers the free view when the ad fails or does not come in time.
 */
public final class WatchAdWatchListener implements View.OnClickListener {
    /** How long to wait for an ad that is still loading, in ms, as for the share screen's native ad. */
    public static final long OVERTIME = 18000L;
    public final WatchAdView view;

    public WatchAdWatchListener(WatchAdView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // The view's listener must be a WatchAdListenerImpl; its controller supplies the activity,
        // the ad manager and the reward listener.
        RewardAdController controller = ((RewardAdController.WatchAdListenerImpl) view.listener).controller;
        // The prompt is not hidden here, so whatever follows the ad is left to rewardListener.
        controller.rewardAdManager.showAd(controller.activity, OVERTIME, controller.rewardListener);
    }
}
