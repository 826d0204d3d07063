/*
 * An immutable bundle of the activity, app name and mail URI that a feedback action needs; all
 * three are final and set only by the constructor.
 */
package feedback;

import android.app.Activity;

/**
 * Where the feedback mail goes and which app it is about.
 */
public final class FeedbackInfo {
    public final Activity activity;
    public final String appName;
    /** A "mailto:" URI. */
    public final String mailUri;

    public FeedbackInfo(Activity activity, String appName, String mailUri) {
        this.activity = activity;
        this.appName = appName;
        this.mailUri = mailUri;
    }
}
