/*
 * Ties a seek bar to the brush width of the adjust screen's splash container. The pointer preview
 * is shown while the value changes and hidden once the user lets go. Each call is skipped while
 * the container is null.
 */
package app.cutout.listeners;

import android.widget.SeekBar;

import com.syneno.blend.effect.pics.cutouterapp.AdjustMaskActivity;
import com.syneno.blend.effect.pics.cutouterapp.view.SplashContainerView;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final AdjustMaskActivity activity;

    public SeekBarListener(AdjustMaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        SplashContainerView container = this.activity.splashContainer;
        if (container != null) {
            container.hidePointerView();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        SplashContainerView container = this.activity.splashContainer;
        if (container != null) {
            // The offset makes the smallest width 20: progress 0 gives 20, and progress 30 gives
            // 50.
            container.setStrokeWidth(progress + 20);
            this.activity.splashContainer.showPointerView();
        }
    }
}
