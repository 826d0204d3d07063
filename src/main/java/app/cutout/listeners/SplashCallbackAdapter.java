package app.cutout.listeners;

import android.view.View;

import com.syneno.blend.effect.pics.cutouterapp.AdjustMaskActivity;
import com.syneno.blend.effect.pics.cutouterapp.view.SplashView;

public final class SplashCallbackAdapter implements SplashView.ControlStateListener {
    public final AdjustMaskActivity activity;

    public SplashCallbackAdapter(AdjustMaskActivity activtiy) {
        this.activity = activtiy;
    }

    /**
     * This drives undoView, not redoView.
     */
    public final void setRedoSelected(boolean z) {
        View view = activity.undoView;
        if (view != null) {
            view.setSelected(z);
        }
    }

    /**
     * This drives redoView, not undoView.
     */
    public final void setUndoSelected(boolean z) {
        View view = activity.redoView;
        if (view != null) {
            view.setSelected(z);
        }
    }
}
