/*
 * Deferred task, posted by InterstitialAdHelper.preloadAd, that asks the "base_intad" manager to
 * load an ad for the stored activity with no listener.
 */
package ad;

import android.app.Activity;

import com.miribex.levelad.intad.PicsJoinIntAdManager;

public final class LoadAdRunnable implements Runnable {
        public final Activity activity;
        @Override
        public final void run() {
            PicsJoinIntAdManager.getInstace("base_intad").loadAd(activity, null);
        }

    public LoadAdRunnable(Activity activity) {
        this.activity = activity;
    }
    }
