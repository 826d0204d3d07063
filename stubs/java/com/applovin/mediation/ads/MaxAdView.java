package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

/**
 * Stand-in for MAX's banner view (see AppLovinSdk): a solid placeholder that reports loaded, or
 * failed when AppLovinSdk.failLoads is set. It does not refresh.
 */
public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Activity activity) {
        this(adUnitId, MaxAdFormat.BANNER, activity);
    }

    public MaxAdView(String adUnitId, MaxAdFormat format, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        this.format = format;
        setBackgroundColor(Color.rgb(52, 168, 83));
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is dropped, so onAdRevenuePaid never fires, unlike MAX.
     */
    public void setRevenueListener(MaxAdRevenueListener listener) {
    }

    /**
     * Ignored, whereas MAX sends these parameters with the request.
     */
    public void setExtraParameter(String key, String value) {
    }

    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }

    public void loadAd() {
        AppLovinSdk.postLoad(() -> {
            if (listener != null) listener.onAdLoaded(new MaxAd(adUnitId, format));
        }, () -> {
            if (listener != null) listener.onAdLoadFailed(adUnitId, MaxError.NO_FILL);
        });
    }

    public void destroy() {
        listener = null;
    }
}
