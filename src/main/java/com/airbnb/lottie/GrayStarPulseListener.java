/*
 * Sets the grey star row's scale from an integer animator.
 */
package com.airbnb.lottie;

import android.animation.ValueAnimator;

import com.miribex.face.rate.view.StarAnimView;

/**
 * The star view's own update listener (not Lottie's). Which 1 pulses the grey star row: a value
 * of 20 scales it to 1.2.
 */
public final class GrayStarPulseListener implements ValueAnimator.AnimatorUpdateListener {
    public final StarAnimView view;
    public final int which;

    public GrayStarPulseListener(StarAnimView view, int which) {
        this.view = view;
        this.which = which;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Any other value of which leaves the view unchanged.
        if (which == 1) {
            // The animated value is cast to int, so the animator must produce integers; 0 gives a
            // scale of 1.0.
            float scale = 1 + (int) animation.getAnimatedValue() / 100f;
            view.grayStarList.setScaleX(scale);
            view.grayStarList.setScaleY(scale);
        }
    }
}
