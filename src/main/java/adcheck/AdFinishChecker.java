/*
 * Reads a stored per-effect flag to decide whether that effect's reward has been earned.
 */
package adcheck;

import android.content.Context;

import tracking.EventTracker;

/**
 * Tells whether the user has watched the rewarded ad for an effect.
 */
public final class AdFinishChecker {

    public static boolean isRewardEarned(Context context, String resName) {
        // A null resName is never rewarded, and only the exact stored string "true" counts.
        return resName != null && "true".equals(EventTracker.getValue(context, "videores_user_earned", resName));
    }
}
