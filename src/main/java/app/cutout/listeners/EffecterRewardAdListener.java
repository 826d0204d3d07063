/*
 * Routes the reward ad controller's callbacks to the effect editor.
 */
package app.cutout.listeners;

import android.content.Intent;

import com.syneno.blend.effect.pics.cutouterapp.EffecterActivity;
import com.syneno.blend.effect.pics.cutouterapp.bill.BillingActivity;
import com.syneno.blend.effect.pics.cutouterapp.levelpart.effectrewardad.RewardAdController;

/**
 * A reward unlocks the selected effect, which is then downloaded; the subscription button opens
 * billing, whose result the activity's launcher handles.
 */
public final class EffecterRewardAdListener implements RewardAdController.RewardAdCallback {
    public final EffecterActivity activity;

    public EffecterRewardAdListener(EffecterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRewardEarned() {
        // Downloads whatever selectedRes holds when the reward arrives, so that must still be the
        // effect the ad was shown for.
        activity.selectListener.downloadEffect(activity.selectedRes);
    }

    @Override
    public void onWatchClicked() {
        // If no launcher is registered, the button does nothing.
        if (activity.resultLauncher != null) {
            activity.resultLauncher.launch(new Intent(activity, BillingActivity.class));
        }
    }
}
