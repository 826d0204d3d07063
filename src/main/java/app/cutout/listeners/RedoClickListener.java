/*
 * Redoes the last undone brush stroke in the splash view of an AdjustMaskActivity. Strokes undone
 * by UndoClickListener wait in discardedStrokes. A click moves the newest one back onto strokes
 * and into strokeHistory, trims the history, sets pendingAction to 1 and redraws. It updates the
 * undo and redo buttons through the view's SplashCallbackAdapter, in the reverse way from
 * UndoClickListener.
 */
package app.cutout.listeners;

import android.view.View;

import com.syneno.blend.effect.pics.cutouterapp.AdjustMaskActivity;
import com.syneno.blend.effect.pics.cutouterapp.view.SplashContainerView;
import com.syneno.blend.effect.pics.cutouterapp.view.SplashView;

public final class RedoClickListener implements View.OnClickListener {

    public final AdjustMaskActivity activity;

    public RedoClickListener(AdjustMaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SplashContainerView container = activity.splashContainer;
        if (container != null) {
            SplashView splashView = container.splashView;
            if (splashView != null && splashView.discardedStrokes.size() > 0) {
                splashView.strokes.add(splashView.discardedStrokes.remove(splashView.discardedStrokes.size() - 1));
                splashView.strokeHistory.add(splashView.strokes.get(splashView.strokes.size() - 1));
                // The check runs after the add, so the history holds at most maxHistory - 1
                // entries; for example, 19 when maxHistory is 20.
                if (splashView.strokeHistory.size() >= splashView.maxHistory) {
                    splashView.strokeHistory.remove(0);
                }
                splashView.pendingAction = 1;
                // With nothing left to redo, the redo button is deselected and strokeCommitted is
                // reset, so the next undo selects the button again.
                if (splashView.discardedStrokes.size() == 0) {
                    splashView.strokeCommitted = false;
                    // The listener must be a SplashCallbackAdapter, or the cast throws.
                    SplashView.ControlStateListener listener = splashView.controlStateListener;
                    if (listener != null) {
                        ((SplashCallbackAdapter) listener).setRedoViewSelected(false);
                    }
                }
                // listenerNotified stops the undo button from being reselected on every redo;
                // UndoClickListener clears it once strokes are empty.
                if (!splashView.listenerNotified) {
                    splashView.listenerNotified = true;
                    SplashView.ControlStateListener listener = splashView.controlStateListener;
                    if (listener != null) {
                        ((SplashCallbackAdapter) listener).setUndoViewSelected(true);
                    }
                }
                splashView.invalidate();
            }
        }
    }
}
