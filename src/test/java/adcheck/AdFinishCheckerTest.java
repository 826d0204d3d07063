package adcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tracking.EventTracker;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdFinishCheckerTest {

    @Test
    public void rewardCountsOnlyForTheWatchedEffect() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(EventTracker.getValue(context, "videores_user_earned", "Neon"));
        assertFalse(AdFinishChecker.isRewardEarned(context, "Neon"));

        EventTracker.putValue(context, "videores_user_earned", "Neon", "true");
        assertEquals("true", EventTracker.getValue(context, "videores_user_earned", "Neon"));
        assertTrue(AdFinishChecker.isRewardEarned(context, "Neon"));
        assertFalse(AdFinishChecker.isRewardEarned(context, "Fire"));
        assertFalse(AdFinishChecker.isRewardEarned(context, null));
    }
}
