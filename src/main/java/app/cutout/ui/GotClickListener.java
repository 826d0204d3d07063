/*
 * Click handler that dismisses the TipDialog whose "got" button it is attached to.
 */
package app.cutout.ui;

import android.view.View;

public final class GotClickListener implements View.OnClickListener
{
    public final TipDialog dialog;

    public GotClickListener(TipDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
