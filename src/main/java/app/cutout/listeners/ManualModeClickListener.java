/*
 * Click handler for the mask screen's manual-mode control; it only holds the activity and
 * delegates the whole click to it.
 */
package app.cutout.listeners;

import android.view.View;

import com.syneno.blend.effect.pics.cutouterapp.AdjustMaskActivity;

public final class ManualModeClickListener implements View.OnClickListener {

    public final AdjustMaskActivity activity;

    public ManualModeClickListener(AdjustMaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // This switches the activity to manual mode.
        activity.selectManualMode();
    }
}
