/*
 * Runnable that shows the recognition-failure message for an AdjustMaskActivity it holds directly,
 * posted when a cutout reply finds no pending task.
 */
package app.cutout.listeners;

import com.syneno.blend.effect.pics.cutouterapp.AdjustMaskActivity;

public final class ResetCutoutTask implements Runnable {

    public final AdjustMaskActivity activity;

    public ResetCutoutTask(AdjustMaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        AdjustMaskActivity.showRecognizeFailed(activity);
    }
}
