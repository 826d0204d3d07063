/*
 * Holds the mask screen for a segment request's timeout. It adds no behaviour of its own, and
 * RecognizeTimeoutRunnable reads its activity.
 */
package app.cutout.listeners;

import com.syneno.blend.effect.pics.cutouterapp.AdjustMaskActivity;

import app.cutout.ui.TimeoutTask;

/**
 * Tells the 15 s timeout of a segment request which screen waits for the reply.
 */
public final class AdjustMaskCallback implements TimeoutTask.TimeoutListener {

    public final AdjustMaskActivity activity;

    public AdjustMaskCallback(AdjustMaskActivity activity) {
        this.activity = activity;
    }
}
