/*
 * Hides the watch prompt on its close click, without showing an ad or notifying the controller.
 */
package adclick;

import android.view.View;

import com.syneno.blend.effect.pics.cutouterapp.levelpart.effectrewardad.WatchAdView;

/**
 * Close button of the watch prompt: hides it.
 */
public final class WatchAdCloseListener implements View.OnClickListener {
    public final WatchAdView view;

    public WatchAdCloseListener(WatchAdView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.hide();
    }
}
