/*
 * Click handler for the exit dialog's confirm button: it closes the dialog, then requests the
 * "back" interstitial and calls the dialog's ExitListener.
 */
package app.cutout.ui;

import android.app.Activity;
import android.view.View;

import ad.InterstitialAdHelper;

public final class ExitConfirmListener implements View.OnClickListener
{
    public final ExitDialog dialog;

    public ExitConfirmListener(ExitDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // The dialog closes in every case, but the ad request and onExit run only when a listener
        // was supplied. The dialog's context is cast to Activity, so the dialog must be built with
        // an Activity context.
        if (dialog.listener != null) {
            // The interstitial is requested before the listener exits.
            InterstitialAdHelper.showInterstitialAt((Activity) dialog.context, "back");
            dialog.listener.onExit();
        }
    }
}
