package com.applovin.mediation.nativeAds;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

/**
 * Stand-in for MAX's native ad loader (see AppLovinSdk): loads an ad with fixed words, and render
 * writes them into the bound views.
 */
public class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AppLovinSdk.postLoad(() -> {
            if (listener != null) listener.onNativeAdLoaded(null, new MaxAd(adUnitId, MaxAdFormat.NATIVE));
        }, () -> {
            if (listener != null) listener.onNativeAdLoadFailed(adUnitId, MaxError.NO_FILL);
        });
    }

    /**
     * No-op; MAX destroys that ad.
     */
    public void destroy(MaxAd ad) {
    }

    public void destroy() {
        listener = null;
    }

    /**
     * Always true, setting only three texts; MAX also fills icon and media.
     */
    public boolean render(MaxNativeAdView view, MaxAd ad) {
        view.setText(view.binder.titleId, "Sample MAX ad");
        view.setText(view.binder.bodyId, "A MAX ad shown in place of the network's.");
        view.setText(view.binder.callToActionId, "Install");
        return true;
    }
}
