/*
 * Handles the apply click on the free view by hiding the view and then passing the earned reward
 * to the controller's callback.
 */
package adclick;

import android.view.View;

import com.syneno.blend.effect.pics.cutouterapp.levelpart.effectrewardad.FreeView;
import com.syneno.blend.effect.pics.cutouterapp.levelpart.effectrewardad.RewardAdController;

/**
 * Apply button of the free view: hides it and applies the effect, whose reward the controller has
 * already recorded.
 */
public final class FreeViewApplyListener implements View.OnClickListener {
    public final FreeView view;

    public FreeViewApplyListener(FreeView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.hide();
        // The view's listener must be a FreeViewClickListenerImpl, or this cast throws
        // ClassCastException.
        RewardAdController.RewardAdCallback callback = ((RewardAdController.FreeViewClickListenerImpl) view.listener).controller.callback;
        // With no callback set, the click only hides the view.
        if (callback != null) {
            callback.onRewardEarned();
        }
    }
}
