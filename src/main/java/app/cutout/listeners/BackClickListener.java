package app.cutout.listeners;

import android.view.View;

import com.syneno.blend.effect.pics.cutouterapp.AdjustMaskActivity;

public final class BackClickListener implements View.OnClickListener {

    public final AdjustMaskActivity activity;

    public BackClickListener(AdjustMaskActivity adjustActivity) {
        this.activity = adjustActivity;
    }

    @Override
    public void onClick(View view) {
        boolean hidHint;
        AdjustMaskActivity adjustMaskActivity = this.activity;
        // Set on every press, even when the press only hides an overlay and the screen stays open.
        adjustMaskActivity.ownsBitmaps = true;
        // Each press closes only the top overlay. The no-picture toast goes first. Otherwise the
        // gesture hint and the prompt image are both hidden if shown. Only when none was shown
        // does the activity finish. 0 is VISIBLE and 8 is GONE.
        if (adjustMaskActivity.nopicToast == null || adjustMaskActivity.nopicToast.getVisibility() != 0) {
            if (adjustMaskActivity.gestureHintView == null || adjustMaskActivity.gestureHintView.getVisibility() != 0) {
                hidHint = false;
            } else {
                adjustMaskActivity.gestureHintView.setVisibility(8);
                adjustMaskActivity.gestureHintView = null;
                hidHint = true;
            }
            if (adjustMaskActivity.promptImage == null || adjustMaskActivity.promptImage.getVisibility() != 0) {
                if (!hidHint) {
                    adjustMaskActivity.finish();
                    return;
                }
                return;
            }
            adjustMaskActivity.promptImage.setVisibility(8);
            return;
        }
        adjustMaskActivity.nopicToast.setVisibility(8);
    }
}
