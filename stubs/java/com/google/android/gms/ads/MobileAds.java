package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Mobile Ads SDK (AdMob), which is not served. Its ads load and show
 * locally without network; every result is posted to the main looper. A test sets failLoads to
 * make every AdMob load fail.
 */
public class MobileAds {
    public static boolean failLoads;

    /**
     * No-op; AdMob starts the SDK and its adapters here.
     */
    public static void initialize(Context context) {
    }

    /** Posts the result of a load: the first runnable when it succeeds, the second when it fails. */
    public static void postLoad(Runnable loaded, Runnable failed) {
        post(failLoads ? failed : loaded);
    }

    public static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }
}
