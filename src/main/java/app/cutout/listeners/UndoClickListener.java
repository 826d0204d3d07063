/*
 * Undoes the newest brush stroke in the splash view of an AdjustMaskActivity. A click moves the
 * last stroke from strokes to discardedStrokes, where RedoClickListener can restore it. It also
 * drops the newest history entry, clears the current path, sets redrawAll and pendingAction 2, and
 * invalidates the view. It selects the redo button when strokeCommitted was false and deselects
 * the undo button once no strokes remain.
 */
package app.cutout.listeners;

import android.view.View;

import com.syneno.blend.effect.pics.cutouterapp.AdjustMaskActivity;
import com.syneno.blend.effect.pics.cutouterapp.view.SplashContainerView;
import com.syneno.blend.effect.pics.cutouterapp.view.SplashView;

public final class UndoClickListener implements View.OnClickListener {

    public final AdjustMaskActivity activity;

    public UndoClickListener(AdjustMaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SplashContainerView container = activity.splashContainer;
        if (container != null) {
            SplashView splashView = container.splashView;
            if (splashView != null && splashView.strokes.size() > 0) {
                splashView.discardedStrokes.add(splashView.strokes.remove(splashView.strokes.size() - 1));
                // The history is capped by redo and can be shorter than strokes, so it is trimmed
                // only when it is not empty.
                if (splashView.strokeHistory.size() > 0) {
                    splashView.strokeHistory.remove(splashView.strokeHistory.size() - 1);
                }
                splashView.redrawAll = true;
                splashView.pendingAction = 2;
                splashView.currentPath.reset();
                // This runs only on the first undo since redo emptied discardedStrokes.
                if (!splashView.strokeCommitted) {
                    splashView.strokeCommitted = true;
                    // The listener must be a SplashCallbackAdapter, or the cast throws.
                    SplashView.ControlStateListener listener = splashView.controlStateListener;
                    if (listener != null) {
                        ((SplashCallbackAdapter) listener).setRedoViewSelected(true);
                    }
                }
                // Once no strokes remain, the undo view is deselected.
                if (splashView.strokes.size() == 0) {
                    // Resetting listenerNotified lets the next redo select the undo button again.
                    splashView.listenerNotified = false;
                    SplashView.ControlStateListener listener = splashView.controlStateListener;
                    if (listener != null) {
                        ((SplashCallbackAdapter) listener).setUndoViewSelected(false);
                    }
                }
                splashView.invalidate();
            }
        }
    }
}
