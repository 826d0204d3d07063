package com.google.android.gms.ads;

/** Stand-in for AdMob's response info (see MobileAds): no mediation adapter. */
public class ResponseInfo {
    public String getMediationAdapterClassName() {
        return null;
    }
}
