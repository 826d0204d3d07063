package app.cutout.listeners;

import android.view.View;

import com.syneno.blend.effect.pics.cutouterapp.AdjustMaskActivity;

public final class BackClickListener implements View.OnClickListener {

    public final AdjustMaskActivity activity;

    public BackClickListener(AdjustMaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        boolean hidHint;
        AdjustMaskActivity adjustMaskActivity = this.activity;
        // Set on every press, even when the press only hides an overlay and the screen stays open.
        adjustMaskActivity.ownsBitmaps = true;
        // Each press closes only the top overlay. The no-picture toast goes first. Otherwise the
        // gesture hint and the prompt image are both hidden if shown. Only when none was shown
        // does the activity finish.
        if (adjustMaskActivity.nopicToast == null || adjustMaskActivity.nopicToast.getVisibility() != View.VISIBLE) {
            if (adjustMaskActivity.gestureHintView == null || adjustMaskActivity.gestureHintView.getVisibility() != View.VISIBLE) {
                hidHint = false;
            } else {
                adjustMaskActivity.gestureHintView.setVisibility(View.GONE);
                adjustMaskActivity.gestureHintView = null;
                hidHint = true;
            }
            if (adjustMaskActivity.promptImage == null || adjustMaskActivity.promptImage.getVisibility() != View.VISIBLE) {
                if (!hidHint) {
                    adjustMaskActivity.finish();
                    return;
                }
                return;
            }
            adjustMaskActivity.promptImage.setVisibility(View.GONE);
            return;
        }
        adjustMaskActivity.nopicToast.setVisibility(View.GONE);
    }
}
