/*
 * Holds, unchanged after construction, what a button press needs to go on to
 * RateManager.showStarDialog. host, appName, mailAddress and callback match that method's
 * parameters, and index is the ask count.
 */
package rate;

import android.app.Activity;

import app.rate.RateDialog;

/**
 * What the "do you like" dialog's buttons need: the manager, the ask count and the star dialog's
 * arguments.
 */
public final class RateDialogListener implements RateDialog.RateListener {
    public final RateManager manager;
    public final int index;
    public final Activity host;
    public final String appName;
    public final String mailAddress;
    public final String style;
    /**
     * The RatedCallback that records a completed rating.
     */
    public final RatedCallback callback;

    public RateDialogListener(RateManager manager, int index, Activity host, String appName, String mailAddress,
                              String style, RatedCallback callback) {
        this.manager = manager;
        this.index = index;
        this.host = host;
        this.appName = appName;
        this.mailAddress = mailAddress;
        this.style = style;
        this.callback = callback;
    }
}
