/*
 * Hides the free view when its close button is clicked; no controller or callback is told about
 * it.
 */
package adclick;

import android.view.View;

import com.syneno.blend.effect.pics.cutouterapp.levelpart.effectrewardad.FreeView;

/**
 * Close button of the free view: hides it.
 */
public final class FreeViewCloseListener implements View.OnClickListener {
    public final FreeView view;

    public FreeViewCloseListener(FreeView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.hide();
    }
}
