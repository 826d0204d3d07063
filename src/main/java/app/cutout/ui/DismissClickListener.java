/*
 * Click handler that only dismisses the ExitDialog it was built with; the dialog's exit listener
 * is not called.
 */
package app.cutout.ui;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener
{
    public final ExitDialog dialog;

    public DismissClickListener(ExitDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
