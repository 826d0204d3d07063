/*
 * Exercises the rating flow on a plain Activity: the star view's intro animation and taps, the
 * star dialog, and the like dialog that leads to it. The star dialog sends five stars to the store
 * and fewer stars to a feedback mail. Outcomes are read from started intents, the latest shown
 * dialog, the PrefsHolder preferences and analytics lines captured by ShadowLog under the
 * AnalyticsReporter tag.
 */
package app.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.miribex.face.rate.view.StarAnimView;
import com.syneno.blend.effect.pics.cutout.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import prefs.PrefsHolder;
import rate.RateDialogListener;
import rate.RateManager;
import rate.RatedCallback;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RateFlowTest {
    private Activity activity;
    private PrefsHolder prefsHolder;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefsHolder = new PrefsHolder(activity);
        // The ask count of 2 is why the event names and values asserted below end in _2.
        activity.getSharedPreferences("face_rate", 0).edit().putInt("rate_ask_times", 2).commit();
    }

    /**
     * A down and an up at (1, 1), inside the star, count as one tap.
     */
    private static void tap(View star) {
        star.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        star.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Matches a log message of the exact form event {event=value}, the shape of a one-entry map's
     * toString.
     */
    private static void assertLogged(String event, String value) {
        boolean found = ShadowLog.getLogsForTag("AnalyticsReporter").stream()
                .anyMatch(l -> l.msg.equals(event + " {" + event + "=" + value + "}"));
        assertTrue(event + "=" + value, found);
    }

    /**
     * Shows the star dialog with an app name and a feedback address, and returns it as the latest
     * dialog.
     */
    private RatePromptDialog showStars() {
        new RateManager(activity).showStarDialog(activity, "Cutout", "fb@example.com", new RatedCallback(prefsHolder));
        return (RatePromptDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void starViewShowsGreyStarsAfterTheIntroAndTogglesTheTopStar() throws InterruptedException {
        StarAnimView view = new StarAnimView(activity);
        activity.setContentView(view);
        int[] selected = {-1};
        view.setOnStarSelectedListener(stars -> selected[0] = stars);
        // The animation loads asynchronously, so the loop idles the looper for up to about 3 s
        // until a composition exists.
        for (int i = 0; i < 300 && view.lottieView.getComposition() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(view.lottieView.getComposition() != null);
        // The grey stars stay hidden while the intro plays.
        assertEquals(View.INVISIBLE, view.grayStarList.getVisibility());

        // After 1800 ms of looper time the intro gives way to the grey stars.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        assertEquals(View.VISIBLE, view.grayStarList.getVisibility());
        assertEquals(View.INVISIBLE, view.lottieView.getVisibility());

        tap(view.star3);
        assertEquals(3, selected[0]);
        // Tapping the current top star again lowers the choice by one, from 3 to 2.
        tap(view.star3);
        assertEquals(2, selected[0]);
        tap(view.star5);
        assertEquals(5, selected[0]);
    }

    @Test
    public void fiveStarsOpenTheStoreAndMarkRatedWhileNoStarsAreIgnored() {
        RatePromptDialog dialog = showStars();
        StarAnimView stars = dialog.findViewById(R.id.star_Anim);
        // With no stars chosen the button does nothing: the dialog stays open and no activity
        // starts.
        dialog.rateButton.performClick();
        assertTrue(dialog.isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        tap(stars.star5);
        assertEquals(activity.getString(R.string.lib2_face_rate_rate_star5_btn_txt), dialog.rateButton.getText().toString());
        assertEquals(activity.getString(R.string.lib2_face_rate_rate_star5_title), dialog.titleView.getText().toString());
        // Five stars bring the button to full opacity.
        assertEquals(1f, dialog.rateButton.getAlpha(), 0f);
        // Clicking now opens the store page for this package, records SP_USER_HAS_RATE, closes the
        // dialog and logs 5_rate_2.
        dialog.rateButton.performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), intent.getDataString());
        assertTrue(prefsHolder.prefs.getBoolean("SP_USER_HAS_RATE", false));
        assertFalse(dialog.isShowing());
        assertLogged("rate_pop_2", "5_rate_2");
    }

    @Test
    public void fewerStarsMailFeedbackAndCancelLogsTheStars() {
        RatePromptDialog dialog = showStars();
        StarAnimView stars = dialog.findViewById(R.id.star_Anim);
        tap(stars.star3);
        assertEquals(activity.getString(R.string.lib2_face_rate_rate_star1_2_3_title), dialog.titleView.getText().toString());
        // Three stars send feedback instead, through a chooser wrapping a mailto SENDTO intent
        // whose subject is for plus the app name.
        dialog.rateButton.performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:fb@example.com", mail.getDataString());
        assertEquals("for Cutout", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertLogged("rate_pop_2", "3_rate_2");

        RatePromptDialog second = showStars();
        tap(((StarAnimView) second.findViewById(R.id.star_Anim)).star4);
        // Cancelling after four stars logs 4_cancel_2 and starts nothing.
        second.cancel();
        // Dialog.cancel posts its cancel message, so the listener runs only once the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertLogged("rate_pop_2", "4_cancel_2");
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void likeDialogYesOpensTheStarDialogAndNotReallyOnlyCloses() {
        RateManager manager = new RateManager(activity);
        RateDialog[] dialogs = new RateDialog[2];
        // Two like dialogs share one manager, and each listener carries ask count 3, so their
        // events end in _3.
        for (int i = 0; i < 2; i++) {
            dialogs[i] = new RateDialog(activity);
            manager.dialog = dialogs[i];
            dialogs[i].listener = new RateDialogListener(manager, 3, activity, "Cutout", "fb@example.com", "", new RatedCallback(prefsHolder));
            dialogs[i].show();
        }
        // Not really closes only its own dialog; the latest dialog is still a RateDialog, so no
        // star dialog opened.
        dialogs[1].negativeButton.performClick();
        assertFalse(dialogs[1].isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
        assertLogged("ask_rate_3", "ask_not really_3");

        // The loop left manager.dialog at dialogs[1], so it is pointed back at dialogs[0] before
        // that dialog's button is used.
        manager.dialog = dialogs[0];
        // Yes closes the like dialog and opens the star dialog.
        dialogs[0].positiveButton.performClick();
        assertFalse(dialogs[0].isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatePromptDialog);
        assertLogged("ask_rate_3", "ask_nice_3");
    }
}
