package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/** Stand-in for AdMob's native ad (see MobileAds), with fixed words and a solid icon. */
public class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    public static class Image {
        public Drawable getDrawable() {
            return new ColorDrawable(Color.rgb(251, 188, 5));
        }
    }

    public String getHeadline() {
        return "Sample ad";
    }

    public String getBody() {
        return "An ad shown in place of the ad network's.";
    }

    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return new Image();
    }

    /**
     * No-op; AdMob releases the ad's resources.
     */
    public void destroy() {
    }
}
