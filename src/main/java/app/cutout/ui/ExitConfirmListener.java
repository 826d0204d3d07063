package app.cutout.ui;

import android.view.View;

import ad.InterstitialAdHelper;

import com.syneno.blend.effect.pics.cutouterapp.EffecterActivity;

public final class ExitConfirmListener implements View.OnClickListener
{
    public final ExitDialog dialog;

    public ExitConfirmListener(ExitDialog dialog2) {
        dialog = dialog2;
    }

    @Override
    public final void onClick(View v) {
        // Dismissed before the activity finishes. With a null listener, confirming only closes the
        // dialog.
        dialog.dismiss();
        if (dialog.listener != null) {
            // The listener must be an EffecterBackListener or this cast throws; the interstitial
            // is requested before finish.
            EffecterActivity.EffecterBackListener effecterBackListener = (EffecterActivity.EffecterBackListener) dialog.listener;
            InterstitialAdHelper.showInterstitialAt(effecterBackListener.activity, "back");
            effecterBackListener.activity.finish();
        }
    }
}
