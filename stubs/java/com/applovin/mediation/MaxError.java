package com.applovin.mediation;

/** Stand-in for a MAX error (see AppLovinSdk); the stand-in reports no fill (code 204). */
public class MaxError {

    public static final MaxError NO_FILL = new MaxError();

    public int getCode() {
        return 204;
    }

    public Object getWaterfall() {
        // Always null; MAX returns the waterfall info.
        return null;
    }

    public String getAdLoadFailureInfo() {
        return "No fill";
    }
}
