/*
 * Base type for one interstitial ad unit: subclasses load it for an Activity, then show it, and
 * report each outcome through the two listener interfaces with the ad itself as argument.
 */
package com.miribex.levelad.intad;

import android.app.Activity;

public abstract class PicsJoinIntAd {
    /**
     * Unit id that subclasses hand to their network SDK.
     */
    public String mPid;
    /**
     * Has no effect in this base class; a subclass has to override it for the value to matter.
     */
    public void setTimeout(long tiem)
    {

    }
    public abstract void loadAd(Activity context,OnIntAdLoadListener loadListener);
    public interface OnIntAdLoadListener{
        public void loadSuccess(PicsJoinIntAd ad);
        public void loadFailed(PicsJoinIntAd ad, int index);
    }
    public abstract void showAd(Activity context,OnIntAdShowListener showListener);
    public interface OnIntAdShowListener{
        public void onAdClose(PicsJoinIntAd ad);
        public void onAdShowed(PicsJoinIntAd ad);
        public void onAdNull(PicsJoinIntAd ad);
        public void onAdShowFail(PicsJoinIntAd ad);
        public void onClicked(PicsJoinIntAd ad);
    }

}
