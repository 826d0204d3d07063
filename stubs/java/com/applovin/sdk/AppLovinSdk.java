package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AppLovin MAX SDK, which is not served. Its ads load and show locally without
 * network; every result is posted to the main looper. A test sets failLoads to make every MAX
 * load fail.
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

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
    }

    /** Posts the result of a load: the first runnable when it succeeds, the second when it fails. */
    public static void postLoad(Runnable loaded, Runnable failed) {
        new Handler(Looper.getMainLooper()).post(failLoads ? failed : loaded);
    }

    public static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }
}
