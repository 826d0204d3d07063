/*
 * onRate sets SP_USER_HAS_RATE in the shared preferences. apply() updates memory at once and
 * writes to disk in the background, so later reads see the flag without waiting.
 */
package rate;

import app.rate.RatePromptDialog;
import prefs.PrefsHolder;

/**
 * Marks the user as rated, which stops the share screen's visit count and rating asks.
 */
public final class RatedCallback implements RatePromptDialog.RateActionListener {
    public final PrefsHolder prefsHolder;

    public RatedCallback(PrefsHolder prefsHolder) {
        this.prefsHolder = prefsHolder;
    }

    @Override
    public void onRate() {
        prefsHolder.prefs.edit().putBoolean("SP_USER_HAS_RATE", true).apply();
    }
}
