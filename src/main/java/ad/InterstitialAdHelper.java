/*
 * Decides whether to preload or show an interstitial from the "base_intad" manager.
 * showInterstitialAt runs a chain of gates, and each gate runs only when the previous one passed:
 * a chance configured per entry, not pro, not first day, a stored show count below a configured
 * maximum, and a minimum gap since the last show. The count and last show time are read as text
 * from the "intad_config" store, and IntAdShowListener updates both after each successful show.
 */
package ad;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.android.billingclient.api.AppHelpers;
import com.miribex.levelad.LevelTestGroupUtils;
import com.miribex.levelad.intad.PicsJoinIntAdManager;
import com.syneno.blend.effect.pics.cutouterapp.CutouterApplication;

import tracking.EventTracker;

public final class InterstitialAdHelper {

    /**
     * Loads only when AppHelpers.isNotPro() and AppHelpers.isNotFirstDay() pass and
     * AppHelpers.chance accepts the rate as text. The load runs 100 ms later on a Handler bound to
     * the calling thread's Looper.
     */
    public static void preloadAd(Activity activity) {
        boolean preload = AppHelpers.isNotPro() && AppHelpers.isNotFirstDay();
        if (preload) {
            int rate = AppHelpers.preloadRate();
            Log.d("partadmob", "checkLoadRate: " + rate);
            preload = AppHelpers.chance(rate + "");
        }
        if (preload) {
            new Handler().postDelayed(new LoadAdRunnable(activity), 100L);
        }
    }

    /**
     * An entry other than "enter", "back" or "save" leaves shouldShow false, so nothing is shown.
     */
    public static void showInterstitialAt(Activity activity, String entry) {
        boolean shouldShow = false;
        if ("enter".equals(entry)) {
            shouldShow = AppHelpers.configChance("ENterIn_Rate");
        }
        if ("back".equals(entry)) {
            shouldShow = AppHelpers.configChance("BackIn_Rate");
        }
        if ("save".equals(entry)) {
            shouldShow = AppHelpers.configChance("SaveIn_Rate");
        }
        if (shouldShow) {
            shouldShow = AppHelpers.isNotPro();
        }
        if (shouldShow) {
            shouldShow = AppHelpers.isNotFirstDay();
        }
        // A: 插屏展示的最大次数
        if (shouldShow) {
            long maxShowCount = LevelTestGroupUtils.getIntAdConfig("Allinter_maxcount");
            String strCount = EventTracker.getValue(CutouterApplication.appContext, "intad_config", AppHelpers.showCountKey());
            // A missing or unparsable count stays 0. With a maximum of 3, a stored "3" blocks the
            // show and "2" lets it through.
            long showCount = 0;
            try {
                showCount = Integer.parseInt(strCount);
            } catch (Exception e) {
            }
            if (showCount >= maxShowCount) {
                shouldShow = false;
            }
        }
        // B: 插屏展示广告后的最小间隔时间（单位：秒）
        if (shouldShow) {
            int showInterval = LevelTestGroupUtils.getIntAdConfig("Allinter_showtimes");
            String strLastShowTime = EventTracker.getValue(CutouterApplication.appContext, "intad_config", "lastshowtime");
            long lastShowTime = 0;
            try {
                lastShowTime = Long.parseLong(strLastShowTime);
            } catch (Exception e) {
            }
            // Milliseconds since the last show minus the interval in milliseconds. With a 30 s
            // interval and a show 10 000 ms ago this is -20 000, so nothing is shown. A missing
            // time counts as 0, which passes.
            shouldShow = System.currentTimeMillis() - lastShowTime - showInterval * 1000 >= 0;
        }
        if (shouldShow) {
            try {
                PicsJoinIntAdManager manager = PicsJoinIntAdManager.getInstace("base_intad");
                manager.showAd(activity, 80L, new IntAdShowListener(manager, activity));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
