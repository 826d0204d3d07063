package com.applovin.sdk;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

/**
 * Stand-in for the AppLovin MAX SDK, which is not served. Its ads load and show locally without
 * network; every result is posted to the main looper through MobileAds.post. A test sets
 * failLoads to make every MAX load fail.
 */
public class AppLovinSdk {
    public static boolean failLoads;
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();

    public interface SdkInitializationListener {
    }

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    public void setMediationProvider(String provider) {
    }

    /**
     * Never calls back, whereas MAX reports to the listener once initialized.
     */
    public static void initializeSdk(Context context, SdkInitializationListener listener) {
    }

    /** Posts the result of a load as MobileAds does, failing while this SDK's failLoads is set. */
    public static void postLoad(Runnable loaded, Runnable failed) {
        MobileAds.post(failLoads ? failed : loaded);
    }
}
