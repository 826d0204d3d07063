/*
 * Loads and shows a Google Mobile Ads rewarded ad for the unit id in mPid, using the context kept
 * in mContext. loadAd runs only while allowedLoad is true, sets the load flags and calls the given
 * load listener. On success it stores the ad and attaches a full-screen callback through
 * doRewardAdShowPrepare. showAd then plays the stored ad and passes the reward and full-screen
 * events to the show listener it stored. The load timeout for this source comes from
 * LevelTestGroupUtils instead of the base default.
 */
package com.miribex.levelad.rewardad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.miribex.levelad.LevelTestGroupUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class PicsJoinRewardAdPartAdmob extends PicsJoinRewardAd {
    public long loadTime;
    public String event = "reward_loadtime";
    private Context mContext;
    private RewardedAd mRewardedAd;
    private OnRewardAdShowListener mAdShowListener;

    public PicsJoinRewardAdPartAdmob(Context context, String pid) {
        mContext = context;
        this.mPid = pid;
        // initallow returns true, so a new instance may load unless setAllowedLoad later turns
        // that off.
        setAllowedLoad(initallow());
    }

    @Override
    public int getShowPriority() {
        return 1;
    }

    @Override
    public String getClassname() {
        return "admob_reward";
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        this.mContext = context;
    }

    @Override
    public boolean initallow() {
        return true;
    }

    /**
     * 获取定制超时时间
     *
     * @return int
     */
    @Override
    public int getTimeOutTime() {
        // The number of seconds setupTimeOut waits, read for the key admob_reward with the current
        // mContext; a later setContext changes which context is used.
        return LevelTestGroupUtils.getOverTime(mContext, "admob_reward");
    }

    /**
     * 加载
     */
    @Override
    public void loadAd(Activity activity, final OnRewardAdLoadListener listener) {
        if (!allowedLoad()) {
            return;
        }
        setOnRewardAdLoadListener(listener);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loads with the stored context, not the activity argument, which is not used in this
        // method.
        RewardedAd.load(mContext, this.mPid,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error.
                        if (isDebugMode) {
                            Log.v(PicsJoinRewardAd.TAG, "reward ad fail " + loadAdError.getMessage());
                        }
                        setLoadFailed(true);
                        if (listener != null) {
                            listener.loadFailed();
                        }
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        if (isDebugMode) {
                            Log.v(PicsJoinRewardAd.TAG, "reward ad load ");
                        }

                        setLoadSuccess(true);
                        // mRewardedAd is assigned before the listener runs, so a showAd call from
                        // inside loadSuccess finds the ad.
                        doRewardAdShowPrepare(rewardedAd);
                        if (listener != null) {
                            listener.loadSuccess();
                        }
                    }
                });

    }

    @Override
    public void setOnRewardAdLoadListener(OnRewardAdLoadListener mLoadAdListener) {
        this.mLoadAdListener = mLoadAdListener;
    }

    @Override
    public void showAd(Activity activity, OnRewardAdShowListener adShowListener) {
        // The listener is stored before the null check and read only when the callbacks fire, so
        // full-screen events go to the listener from the most recent call. With no loaded ad, or
        // after dispose, this returns without calling any listener method.
        this.mAdShowListener = adShowListener;
        if (mRewardedAd == null) {
            return;
        }
        OnUserEarnedRewardListener onUserEarnedRewardListener = new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                // Handle the reward.
                if (mAdShowListener != null) {
                    // Reports true with the class name admob_reward, which tells this source apart
                    // from the AppLovin one.
                    mAdShowListener.onUserEarnedReward(true, getClassname());
                }
            }
        };
        mRewardedAd.show(activity, onUserEarnedRewardListener);
    }

    /**
     * Returns true when the ad was served through a Facebook mediation adapter, matching either of
     * the two adapter class names exactly; a null class name gives false.
     */
    private boolean isShowCoverView(RewardedAd rewardedAd) {
        //是否为 Facebook 中介广告
        String className = rewardedAd.getResponseInfo().getMediationAdapterClassName();
        boolean isFaceBookAd = false;
        if (className != null) {
            if ("FacebookMediationAdapter".equals(className) || "FacebookAdapter".equals(className)) {
                isFaceBookAd = true;
            }
        }
        return isFaceBookAd;
    }

    /**
     * 预制激励视频展示前需要设置的内容
     *
     * @param rewardedAd
     */
    private void doRewardAdShowPrepare(RewardedAd rewardedAd) {
        // Each successful load replaces the stored ad, so showAd plays the most recently loaded
        // one.
        mRewardedAd = rewardedAd;
        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                if (mAdShowListener != null) {
                    mAdShowListener.onAdDismissedFullScreenContent();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                //暂未区分具体错误类型
                if (mAdShowListener != null) {
                    // Every display error is reported with type 0.
                    mAdShowListener.onAdFailedToShowFullScreenContent(0);
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                if (mAdShowListener != null) {
                    mAdShowListener.onAdShowedFullScreenContent();
                }
            }
        });
    }

    @Override
    public void dispose() {
        // Drops the reference so the next showAd finds no ad; loadAd has to run again before
        // another show.
        if (mRewardedAd != null) {
            mRewardedAd = null;
        }
    }
}
