/*
 * Runnable that makes the held view VISIBLE when run, the counterpart of HideViewRunnable.
 */
package app.cutout.listeners;

import android.view.View;

public final class ShowViewRunnable implements Runnable {

    public final View view;

    public ShowViewRunnable(View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.setVisibility(View.VISIBLE);
    }
}
