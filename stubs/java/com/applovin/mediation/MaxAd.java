package com.applovin.mediation;

/** Stand-in for a loaded MAX ad (see AppLovinSdk): no revenue, network "AppLovin". */
public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;

    public MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    /**
     * Always 0 in this stub, while MAX reports the revenue the ad earned.
     */
    public double getRevenue() {
        return 0.0;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public String getNetworkPlacement() {
        return adUnitId;
    }

    public String getPlacement() {
        return null;
    }

    public MaxAdFormat getFormat() {
        return format;
    }
}
