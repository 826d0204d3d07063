/*
 * Runnable that shows the recognition-failure message on the activity held by a
 * CutoutRequestCallback, which posts it to the UI thread.
 */
package app.cutout.listeners;

import com.syneno.blend.effect.pics.cutouterapp.AdjustMaskActivity;

public final class CutoutFailureRunnable implements Runnable {

    public final CutoutRequestCallback callback;

    public CutoutFailureRunnable(CutoutRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        AdjustMaskActivity.showRecognizeFailed(callback.activity);
    }
}
