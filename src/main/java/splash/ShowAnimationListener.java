/*
 * The start, end and repeat callbacks do nothing and the stored container is not touched, so the
 * slide-back animation runs as if no listener were set.
 */
package splash;

import android.view.animation.Animation;

import com.syneno.blend.effect.pics.cutouterapp.view.SplashContainerView;

/**
 * Listens to the magnifier's slide back to its top-left home; nothing needs its events.
 */
public final class ShowAnimationListener implements Animation.AnimationListener {

    public final SplashContainerView container;

    public ShowAnimationListener(SplashContainerView container) {
        this.container = container;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
