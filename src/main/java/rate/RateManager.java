/*
 * One instance per context, reachable through the static instance. Both entry points end in
 * showStarDialog, which builds, shows and keeps the star prompt.
 */
package rate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import app.rate.RatePromptDialog;
import feedback.FeedbackInfo;

/**
 * Runs the rating flow: holds the dialog on show and opens the star dialog.
 */
public final class RateManager {
    public static RateManager instance;

    public Context context;
    public Dialog dialog;

    public RateManager(Context context) {
        this.context = context;
    }

    /** The star dialog, numbered by the ask count that the share screen has just stored. */
    public void showStarDialog(Activity host, String appName, String mail, RatedCallback callback) {
        RatePromptDialog prompt = new RatePromptDialog(host);
        // The mail address is turned into a mailto: link for the feedback info.
        prompt.appInfo = new FeedbackInfo(host, appName, "mailto:" + mail);
        // Reads the stored count from the "face_rate" preferences, or 0 before any ask has been
        // stored, so the prompt's id matches the share screen's latest ask.
        prompt.promptId = context.getSharedPreferences("face_rate", Context.MODE_PRIVATE).getInt("rate_ask_times", 0);
        prompt.actionListener = callback;
        prompt.show();
        // The last dialog shown is kept here, replacing any earlier one.
        dialog = prompt;
    }

    /** The direct flow, without the "do you like" dialog first. */
    public void showRate(Activity host, String appName, String mail, RatedCallback callback) {
        showStarDialog(host, appName, mail, callback);
    }
}
