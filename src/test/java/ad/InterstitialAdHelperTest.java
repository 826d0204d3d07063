/*
 * Drives InterstitialAdHelper under Robolectric and checks the shared base_intad manager and the
 * intad_config preferences. Preloading loads an ad after a main-looper delay, and a show
 * increments a stored count and last show time. A 30 s interval and a daily cap of 3 hold further
 * shows back. The test moves the looper clock and rewrites the preferences to step through each
 * limit.
 */
package ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.AppHelpers;
import com.miribex.levelad.AdTestSupport;
import com.miribex.levelad.intad.PicsJoinIntAdManager;
import com.miribex.levelad.intad.PicsJoinIntAdPartAdmob;
import com.syneno.blend.effect.pics.cutouterapp.CutouterApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import tracking.EventTracker;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InterstitialAdHelperTest {
    /**
     * One manager instance serves every test, and its loaded flag is what each wait polls.
     */
    private final PicsJoinIntAdManager manager = PicsJoinIntAdManager.getInstace("base_intad");
    private final Context context = RuntimeEnvironment.getApplication();
    private Activity activity;

    @Before
    public void setUp() {
        AdTestSupport.setUpAds();
        CutouterApplication.appContext = context;
        CutouterApplication.proState.setValue(false);
        AppHelpers.isFirstDay = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void preloadLoadsTheInterstitial100msLater() {
        InterstitialAdHelper.preloadAd(activity);
        // Advances the paused main looper by 100 ms so the delayed load the test name describes
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AdTestSupport.waitFor(() -> manager.isLoaded);
        assertTrue(manager.mLoadedAd instanceof PicsJoinIntAdPartAdmob);
    }

    @Test
    public void savingShowsTheInterstitialAndCountsItWithinTheCaps() {
        InterstitialAdHelper.preloadAd(activity);
        AdTestSupport.waitFor(() -> manager.isLoaded);

        InterstitialAdHelper.showInterstitialAt(activity, "save");
        // The count may appear only after the show completes, so poll until it exists before
        // checking it is 1.
        AdTestSupport.waitFor(() -> count() != null);
        assertEquals("1", count());
        assertNotNull(EventTracker.getValue(context, "intad_config", "lastshowtime"));

        // The next ad loads after the show, but the 30 s interval holds it back.
        AdTestSupport.waitFor(() -> manager.isLoaded);
        InterstitialAdHelper.showInterstitialAt(activity, "back");
        // Idling a second lets any posted show run; the count staying at 1 shows the interval
        // blocked it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1", count());

        // Past the interval: the cap of 3 a day holds it back, and other places never show.
        EventTracker.putValue(context, "intad_config", "lastshowtime", "0");
        // A count of 3 already meets the daily cap, so enter must not show.
        EventTracker.putValue(context, "intad_config", AppHelpers.showCountKey(), "3");
        InterstitialAdHelper.showInterstitialAt(activity, "enter");
        // With the count back below the cap, home still does not show, and the count stays at 2.
        EventTracker.putValue(context, "intad_config", AppHelpers.showCountKey(), "2");
        InterstitialAdHelper.showInterstitialAt(activity, "home");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2", count());
        // Neither blocked call used up the loaded ad.
        assertTrue(manager.isLoaded);
    }

    /**
     * Reads the show count under the key AppHelpers.showCountKey returns; it is null before any
     * show.
     */
    private String count() {
        return EventTracker.getValue(context, "intad_config", AppHelpers.showCountKey());
    }
}
