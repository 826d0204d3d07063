package ad;

import android.app.Activity;

import com.android.billingclient.api.AppHelpers;
import com.miribex.levelad.intad.PicsJoinIntAdManager;
import com.syneno.blend.effect.pics.cutouterapp.CutouterApplication;

import tracking.EventTracker;

public final class IntAdShowListener implements PicsJoinIntAdManager.OnIntAdManagerShowAdListener {
    public final Activity activity;
    public final PicsJoinIntAdManager manager;

    @Override
    public final void onAdClick() {
    }

    @Override
    public final void onAdColse() {
    }

    @Override
    public final void onAdTimeOut() {
    }

    @Override
    public final void reloadAd() {
    }

    @Override
    public final void showFail(int index) {
            }

    /**
     * After a successful show, this stores the new count and the show time, then loads the next
     * ad. showInterstitialAt reads the same keys for its cap and interval checks.
     */
    @Override
    public final void showSucc() {
        int showCount = 0;
        // The count is stored as text under AppHelpers.showCountKey(). A missing or unparsable value
        // counts as 0, so the first show stores "1".
        String strCount = EventTracker.getValue(CutouterApplication.appContext, "intad_config", AppHelpers.showCountKey());
        try {
            showCount = Integer.parseInt(strCount);
        } catch (Exception e) {
            // Ignore invalid stored count values and treat the show count as zero.
        }
        EventTracker.putValue(CutouterApplication.appContext, "intad_config", AppHelpers.showCountKey(), "" + (showCount + 1));
        // The time is stored in epoch milliseconds, which showInterstitialAt compares against an
        // interval given in seconds times 1000.
        EventTracker.putValue(CutouterApplication.appContext, "intad_config", "lastshowtime", "" + System.currentTimeMillis());
        manager.loadAd(activity, new IntAdLoadListener());
    }

    public IntAdShowListener(PicsJoinIntAdManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }
}
