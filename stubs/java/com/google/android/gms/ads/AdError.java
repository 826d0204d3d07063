package com.google.android.gms.ads;

/** Stand-in for AdMob's error (see MobileAds). */
public class AdError {
    private final String message;

    public AdError(int code, String message) {
        // Code dropped; AdMob's getCode returns it.
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
