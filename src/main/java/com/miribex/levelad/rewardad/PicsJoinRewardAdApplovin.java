/*
 * Wraps an AppLovin MAX rewarded ad unit, identified by mPid, behind the base ad contract. loadAd
 * gets the MAX instance and attaches one listener that turns load callbacks into the success or
 * failure flags and calls to the load listener. The same listener passes display, click, hide and
 * reward callbacks to whichever show listener the latest showAd call stored. showAd shows only
 * when the MAX ad reports ready, and otherwise calls onAdNotReady.
 */
package com.miribex.levelad.rewardad;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

public class PicsJoinRewardAdApplovin extends PicsJoinRewardAd {

    public MaxAd mLoadedAd;
    private MaxRewardedAd mMaxRewardedAd;
    /**
     * Stored by showAd and read when the MAX callbacks fire, so display and reward events go to
     * the listener from the most recent showAd call and are dropped while it is null.
     */
    public PicsJoinRewardAd.OnRewardAdShowListener mShowListener;

    public PicsJoinRewardAdApplovin(String mPid) {
        this.mPid = mPid;
    }


    @Override
    public int getShowPriority() {
        return 0;
    }

    @Override
    public String getClassname() {
        return null;
    }

    @Override
    public boolean initallow() {
        return false;
    }

    /**
     * 加载
     */
    @Override
    public void loadAd(Activity activity, final PicsJoinRewardAd.OnRewardAdLoadListener listener) {
        setOnRewardAdLoadListener(listener);
        // getInstance takes the ad unit id and the activity; the listener is attached before
        // loadAd is called so the load callbacks have somewhere to go.
        mMaxRewardedAd = MaxRewardedAd.getInstance(this.mPid, activity);
        mMaxRewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                mLoadedAd = ad;
                setLoadSuccess(true);
                if (listener != null) {
                    listener.loadSuccess();
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                setLoadFailed(true);
                if (listener != null) {
                    listener.loadFailed();
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                // The "showed" callback is sent on display, so it also comes when the user
                // closes the ad before the video completes.
                if (mShowListener != null) {
                    mShowListener.onAdShowedFullScreenContent();
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (mShowListener != null) {
                    mShowListener.onAdFailedToShowFullScreenContent(0);
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (mShowListener != null) {
                    mShowListener.onAdDismissedFullScreenContent();
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (mShowListener != null) {
                    mShowListener.onAdClicked();
                }
            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {

            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                if (mShowListener != null) {
                    // Rewards from this source report false and an empty class name, while the
                    // Admob source reports true and its own class name, so receivers can tell the
                    // two apart.
                    mShowListener.onUserEarnedReward(false, "");
                }
            }
        });
        mMaxRewardedAd.loadAd();
    }

    @Override
    public boolean allowedLoad() {
        return true;
    }


    @Override
    public void setOnRewardAdLoadListener(PicsJoinRewardAd.OnRewardAdLoadListener mLoadAdListener) {
        this.mLoadAdListener = mLoadAdListener;
    }

    @Override
    public void showAd(Activity activity, PicsJoinRewardAd.OnRewardAdShowListener adShowListener) {
        mShowListener = adShowListener;
        // Before any loadAd call there is no MAX instance, so the show listener gets onAdNotReady
        // instead of a show attempt.
        if (mMaxRewardedAd == null) {
            if (adShowListener != null) {
                adShowListener.onAdNotReady();
            }
            return;
        }
        if (mMaxRewardedAd.isReady()) {
            mMaxRewardedAd.showAd();
        } else {
            if (adShowListener != null) {
                adShowListener.onAdNotReady();
            }
        }
    }

    @Override
    public void dispose() {
    }
}
