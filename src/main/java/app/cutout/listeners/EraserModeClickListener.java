/*
 * Click handler that switches the mask editor of an AdjustMaskActivity into eraser mode. It does
 * nothing while subLinear is already selected. Otherwise it clears the previous mode selection
 * and, when a splash container exists, turns its add mode off and shows its pointer. It then marks
 * subLinear as the selected mode and animates the panel with true.
 */
package app.cutout.listeners;

import android.view.View;

import com.android.billingclient.api.AppHelpers;
import com.syneno.blend.effect.pics.cutouterapp.AdjustMaskActivity;
import com.syneno.blend.effect.pics.cutouterapp.view.SplashContainerView;

public final class EraserModeClickListener implements View.OnClickListener {

    public final AdjustMaskActivity activity;

    public EraserModeClickListener(AdjustMaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        AdjustMaskActivity adjustMaskActivity = activity;
        if (adjustMaskActivity.subLinear.isSelected()) {
            return;
        }
        AppHelpers.logBrushMode("Eraser");
        adjustMaskActivity.resetModeSelection();
        SplashContainerView splashContainerView = adjustMaskActivity.splashContainer;
        if (splashContainerView != null) {
            splashContainerView.setAddMode(false);
            adjustMaskActivity.splashContainer.showPointerView();
        }
        adjustMaskActivity.subLinear.setSelected(true);
        adjustMaskActivity.selectedModeView = adjustMaskActivity.subLinear;
        adjustMaskActivity.animatePanel(true);
    }
}
