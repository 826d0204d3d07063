/*
 * All three callbacks are empty, so setting this listener on the slide-away animation changes
 * nothing in how it runs, and none of them reads the container it holds.
 */
package splash;

import android.view.animation.Animation;

import com.syneno.blend.effect.pics.cutouterapp.view.SplashContainerView;

/**
 * Listens to the magnifier's slide away from the finger; nothing needs its events.
 */
public final class HideAnimationListener implements Animation.AnimationListener {

    public final SplashContainerView container;

    public HideAnimationListener(SplashContainerView container) {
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
