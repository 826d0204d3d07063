/*
 * Receives banner results for the effect editor and stores only a successful banner on the
 * activity.
 */
package app.cutout.listeners;

import com.miribex.levelad.bannerad.PicsJoinBannerAd;
import com.miribex.levelad.bannerad.PicsJoinBannerAdManager;
import com.syneno.blend.effect.pics.cutouterapp.EffecterActivity;

/**
 * Keeps the editor's shown banner, so the activity can refresh and free it.
 */
public final class EffecterBannerAdListener implements PicsJoinBannerAdManager.OnBannerAdManagerShowAdListener {
    public final EffecterActivity activity;

    public EffecterBannerAdListener(EffecterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showSucc(PicsJoinBannerAd ad) {
        // Each success replaces the previous reference, and the older banner is not freed here.
        activity.bannerAd = ad;
    }

    /**
     * Failures, timeouts, reloads, closes and clicks are all ignored, so bannerAd keeps whatever
     * was shown last.
     */
    @Override
    public void showFail(int errorCode) {
    }

    @Override
    public void onAdTimeOut() {
    }

    @Override
    public void reloadAd() {
    }

    @Override
    public void onAdColse() {
    }

    @Override
    public void onAdClick() {
    }
}
