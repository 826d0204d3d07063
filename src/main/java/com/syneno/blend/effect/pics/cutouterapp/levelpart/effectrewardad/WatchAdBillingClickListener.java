/*
 * Handles the watch prompt's billing button by calling the controller's onWatchClicked callback,
 * then hiding the controller's prompt.
 */
package com.syneno.blend.effect.pics.cutouterapp.levelpart.effectrewardad;

import android.view.View;

public final class WatchAdBillingClickListener implements View.OnClickListener {
    public final WatchAdView watchAdView;

    public WatchAdBillingClickListener(WatchAdView view) { watchAdView = view; }

    @Override
    public final void onClick(View v) {
        WatchAdView view = watchAdView;
        WatchAdView.WatchAdListener listener = view.listener;
        if (listener != null) {
            // The view's listener must be a RewardAdController.WatchAdListenerImpl, or this cast
            // throws ClassCastException.
            RewardAdController.RewardAdCallback callback = ((RewardAdController.WatchAdListenerImpl) listener).controller.callback;
            if (callback != null) {
                callback.onWatchClicked();
            }
            ((RewardAdController.WatchAdListenerImpl) listener).controller.watchAdView.hide();
        }
    }
}
