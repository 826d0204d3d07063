package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

/** Stand-in for MAX's interstitial (see AppLovinSdk): showAd reports displayed, then hidden. */
public class MaxInterstitialAd {
    private final MaxAd ad;
    private MaxAdListener listener;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        ad = new MaxAd(adUnitId, MaxAdFormat.INTERSTITIAL);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AppLovinSdk.postLoad(() -> {
            ready = true;
            if (listener != null) listener.onAdLoaded(ad);
        }, () -> {
            if (listener != null) listener.onAdLoadFailed(ad.getAdUnitId(), MaxError.NO_FILL);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        ready = false;
        AppLovinSdk.post(() -> {
            if (listener != null) listener.onAdDisplayed(ad);
        });
        AppLovinSdk.post(() -> {
            if (listener != null) listener.onAdHidden(ad);
        });
    }
}
