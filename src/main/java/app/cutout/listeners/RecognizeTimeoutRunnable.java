/*
 * Runs the recognition-failure path for the screen held by an AdjustMaskCallback.
 */
package app.cutout.listeners;

import com.syneno.blend.effect.pics.cutouterapp.AdjustMaskActivity;

/**
 * Shows the recognition failure when the timeout fires. The activity's imageTask stays set, so a
 * late reply sees it started and is dropped.
 */
public final class RecognizeTimeoutRunnable implements Runnable {

    public final AdjustMaskCallback callback;

    public RecognizeTimeoutRunnable(AdjustMaskCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The static method takes the activity, which is reached through the callback rather than
        // stored here.
        AdjustMaskActivity.showRecognizeFailed(callback.activity);
    }
}
