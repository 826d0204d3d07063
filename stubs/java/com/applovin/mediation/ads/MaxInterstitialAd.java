package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;

/** Stand-in for MAX's interstitial (see AppLovinSdk): showAd reports displayed, then hidden. */
public class MaxInterstitialAd {
    final MaxAd ad;
    MaxAdListener listener;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this(new MaxAd(adUnitId, MaxAdFormat.INTERSTITIAL));
    }

    MaxInterstitialAd(MaxAd ad) {
        this.ad = ad;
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

    /**
     * Unlike MAX, nothing is drawn: this stub only posts onAdDisplayed, then onAdHidden, whether
     * or not an ad loaded.
     */
    public void showAd() {
        ready = false;
        MobileAds.post(() -> {
            if (listener != null) displayed();
        });
        MobileAds.post(() -> {
            if (listener != null) listener.onAdHidden(ad);
        });
    }

    /** What the listener hears while the ad is on screen. */
    void displayed() {
        listener.onAdDisplayed(ad);
    }
}
