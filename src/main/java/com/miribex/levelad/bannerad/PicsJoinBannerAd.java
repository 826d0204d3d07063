/*
 * Defines the contract each banner network class follows: load with a listener, show into a
 * container, control refresh, and release with destory. Load results come back through
 * OnBannerAdLoadListener, and show outcomes through OnBannerAdShowListener.
 */
package com.miribex.levelad.bannerad;

import android.app.Activity;
import android.view.ViewGroup;

public abstract class PicsJoinBannerAd {

    /**
     * The ad unit id, set by each subclass constructor.
     */
    public String mPid;

    public abstract void destory();
    public abstract void loadAd(Activity activity, OnBannerAdLoadListener listener);
    public abstract void showAd(Activity activity,ViewGroup viewGroup,OnBannerAdShowListener listener);
    public abstract void startAutoRefresh();
    public abstract void stopAutoRefresh();

    public interface OnBannerAdLoadListener{
        void loadSuccess(PicsJoinBannerAd ad);
        void loadFailed(PicsJoinBannerAd ad, int code);
    }

    public interface OnBannerAdShowListener{
        void onClicked(PicsJoinBannerAd ad);
        void onAdShowed(PicsJoinBannerAd ad);
        void onAdNull(PicsJoinBannerAd ad);
        void onAdShowFail(PicsJoinBannerAd ad);
    }

}
