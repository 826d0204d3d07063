/*
 * Runnable that sets the held view to GONE when run, so the view is hidden and takes no layout
 * space.
 */
package app.cutout.listeners;

import android.view.View;

public final class HideViewRunnable implements Runnable {

    public final View view;

    public HideViewRunnable(View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.setVisibility(View.GONE);
    }
}
