/*
 * Click listener whose onClick does nothing with the clicked view.
 */
package app.cutout.listeners;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {

    public NoOpClickListener() {
    }

    @Override
    public final void onClick(View v) {
    }

}
