/*
 * Click handler that switches the mask editor into move mode. When moveLinear is not yet selected,
 * it clears the current mode selection, logs the mode and turns move mode on in the splash
 * container, if there is one. It then marks moveLinear as the selected mode and animates the panel
 * with false. A click while moveLinear is already selected does nothing.
 */
package app.cutout.listeners;

import android.view.View;

import com.android.billingclient.api.AppHelpers;
import com.syneno.blend.effect.pics.cutouterapp.AdjustMaskActivity;
import com.syneno.blend.effect.pics.cutouterapp.view.SplashContainerView;

public final class MoveModeClickListener implements View.OnClickListener {
    public final AdjustMaskActivity activity;

    public MoveModeClickListener(AdjustMaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        AdjustMaskActivity adjustMaskActivity = activity;
        if (!adjustMaskActivity.moveLinear.isSelected()) {
            adjustMaskActivity.resetModeSelection();
            AppHelpers.logBrushMode("Move");
            SplashContainerView splashContainerView = adjustMaskActivity.splashContainer;
            if (splashContainerView != null) {
                splashContainerView.setMoveMode(true);
            }
            adjustMaskActivity.moveLinear.setSelected(true);
            adjustMaskActivity.selectedModeView = adjustMaskActivity.moveLinear;
            adjustMaskActivity.animatePanel(false);
        }
    }
}
