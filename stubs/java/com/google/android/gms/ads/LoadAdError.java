package com.google.android.gms.ads;

/** Stand-in for AdMob's load error (see MobileAds); the stand-in reports "No fill." (code 3). */
public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    public static LoadAdError noFill() {
        return new LoadAdError(3, "No fill.");
    }
}
