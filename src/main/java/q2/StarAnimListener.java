/*
 * Attached to the pulse animator. An Animator calls onAnimationEnd after a cancel too, so the grey
 * star row is reset to scale 1 either way.
 */
package q2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.miribex.face.rate.view.StarAnimView;

/**
 * Puts the grey stars back to their own size when their pulse ends.
 */
public final class StarAnimListener extends AnimatorListenerAdapter {
    public final StarAnimView view;

    public StarAnimListener(StarAnimView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.grayStarList.setScaleX(1f);
        view.grayStarList.setScaleY(1f);
    }
}
