/*
 * Connects a SplashView's control-state callbacks to the undo and redo views of an
 * AdjustMaskActivity. UndoClickListener and RedoClickListener cast the view's listener to this
 * class and call its two setters. Each setter sets the selected state of its view and skips it
 * while that view is null.
 */
package app.cutout.listeners;

import android.view.View;

import com.syneno.blend.effect.pics.cutouterapp.AdjustMaskActivity;
import com.syneno.blend.effect.pics.cutouterapp.view.SplashView;

public final class SplashCallbackAdapter implements SplashView.ControlStateListener {
    public final AdjustMaskActivity activity;

    public SplashCallbackAdapter(AdjustMaskActivity activity) {
        this.activity = activity;
    }

    public final void setUndoViewSelected(boolean selected) {
        View view = activity.undoView;
        if (view != null) {
            view.setSelected(selected);
        }
    }

    public final void setRedoViewSelected(boolean selected) {
        View view = activity.redoView;
        if (view != null) {
            view.setSelected(selected);
        }
    }
}
