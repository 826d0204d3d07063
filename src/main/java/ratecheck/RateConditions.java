/*
 * A static holder of the preferences, set from outside and read through instance.
 */
package ratecheck;

import prefs.PrefsHolder;

/**
 * Holds the preferences that the rating conditions read (launch and share-screen counts).
 */
public final class RateConditions {
    public static RateConditions instance;

    public PrefsHolder prefsHolder;

    public RateConditions(PrefsHolder prefsHolder) {
        this.prefsHolder = prefsHolder;
    }
}
