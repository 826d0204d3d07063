package com.applovin.mediation;

/** Stand-in for MAX's revenue listener (see AppLovinSdk). */
public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
