package com.google.android.gms.ads.rewarded;

/** Stand-in for AdMob's reward (see MobileAds). */
public class RewardItem {
}
