package com.miribex.levelad.nativead;

import android.content.Context;

import java.util.Objects;

public class NativeAdCreator {

    /**
     * Creates the native ad part for the given platform key; unknown keys fall back to AdMob.
     * @param key
     * @param pid
     * @return
     */
    public static INativeAd creatNatvie(Context mContext, String key, String pid){
        // A null key fails fast with NullPointerException; any key other than "applovin" builds
        // the AdMob part.
        Objects.requireNonNull(key);
        INativeAd  mINativeAd;
        switch (key){
            case "applovin":
                mINativeAd = new PicsJoinNativeAdPartApplovin(pid);
                break;
            case "admob":
            default:
                mINativeAd = new NativeAdPartAdmob(mContext,pid);
                break;
        }
        return mINativeAd;
    }
}
