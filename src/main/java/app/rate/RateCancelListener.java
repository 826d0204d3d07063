/*
 * Logs an analytics event when a RatePromptDialog is cancelled, reading the dialog's rating and
 * promptId at the moment of cancelling.
 */
package app.rate;

import analytics.EventLogger;

import android.content.DialogInterface;

import strings.StringBuilders;

public final class RateCancelListener implements DialogInterface.OnCancelListener
{
    public final RatePromptDialog dialog;

    public RateCancelListener(final RatePromptDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        // The event name is built from "rate_pop_" and promptId; the value for rating 3 and
        // promptId 7 is "3_cancel_7".
        EventLogger.logEvent(StringBuilders.appendAndBuild(StringBuilders.newBuilder("rate_pop_"), this.dialog.promptId, ""), "" + this.dialog.rating + "_cancel_" + this.dialog.promptId);
    }
}
