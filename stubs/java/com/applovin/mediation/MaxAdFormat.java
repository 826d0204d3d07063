package com.applovin.mediation;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdkUtils;

/** Stand-in for MAX's ad formats (see AppLovinSdk). */
public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER", 50);
    public static final MaxAdFormat MREC = new MaxAdFormat("MREC", 250);
    public static final MaxAdFormat NATIVE = new MaxAdFormat("NATIVE", 0);
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER", 0);
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED", 0);

    private final String name;
    private final int height;

    private MaxAdFormat(String name, int height) {
        this.name = name;
        this.height = height;
    }

    /** The height in dp. */
    public AppLovinSdkUtils.Size getAdaptiveSize(Activity activity) {
        // Fixed height, activity ignored; MAX derives an adaptive banner's height from the screen
        // width.
        return new AppLovinSdkUtils.Size(height);
    }

    public String getDisplayName() {
        return name;
    }
}
