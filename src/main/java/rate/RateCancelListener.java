/*
 * The count is fixed when the listener is built, so a dialog created on the third ask logs with 3
 * even if the stored count has moved on since.
 */
package rate;

import android.content.DialogInterface;

import analytics.EventLogger;

/**
 * Logs a cancelled "do you like" dialog, as "ask_cancel_<n>" under "ask_rate_<n>".
 */
public final class RateCancelListener implements DialogInterface.OnCancelListener {
    public final int askTimes;

    public RateCancelListener(int askTimes) {
        this.askTimes = askTimes;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        EventLogger.logEvent("ask_rate_" + askTimes, "ask_cancel_" + askTimes);
    }
}
