/*
 * Checks the hidden switch that AdUtil.enableAdToast puts on a view: a burst of six clicks turns
 * on ad toasts, but only when the clicks fall close together.
 */
package com.miribex.levelad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdUtilTest {

    @Test
    public void sixQuickTapsTurnOnTheAdToastsEvenAfterSlowTaps() {
        View button = new View(RuntimeEnvironment.getApplication());
        AdUtil.enableAdToast(button, RuntimeEnvironment.getApplication());

        // Six taps spread over more than 1.5 s do nothing, and the count starts again.
        for (int i = 0; i < 6; i++) {
            button.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
        assertNull(ShadowToast.getTextOfLatestToast());

        // These six clicks come without advancing the looper clock, so they all fall inside the
        // window and the switch turns on.
        for (int i = 0; i < 6; i++) {
            button.performClick();
        }
        // The toast text must match AdUtil's string exactly.
        assertEquals("已开启广告Toast", ShadowToast.getTextOfLatestToast());
        assertTrue(AdUtil.isEnableAdToast());
    }
}
