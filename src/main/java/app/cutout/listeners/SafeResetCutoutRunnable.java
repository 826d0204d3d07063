/*
 * Runnable that shows the recognition-failure message for a CutoutRequestCallback's activity and
 * ignores any exception thrown while doing so.
 */
package app.cutout.listeners;

import com.syneno.blend.effect.pics.cutouterapp.AdjustMaskActivity;

public final class SafeResetCutoutRunnable implements Runnable {

    public final CutoutRequestCallback callback;

    public SafeResetCutoutRunnable(CutoutRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            AdjustMaskActivity.showRecognizeFailed(callback.activity);
        } catch (Exception e) {
        }
    }
}
