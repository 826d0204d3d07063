package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for AdMob's banner size in dp (see MobileAds); adaptive banners are 50 dp high. */
public class AdSize {
    final int width;
    final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // AdMob instead derives the height from the width.
        return new AdSize(width, 50);
    }
}
