package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

/**
 * Stand-in for AdMob's rewarded ad (see MobileAds): show reports shown, the reward, then
 * dismissed.
 */
public class RewardedAd {
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        MobileAds.postLoad(() -> loadCallback.onAdLoaded(new RewardedAd()),
                () -> loadCallback.onAdFailedToLoad(LoadAdError.noFill()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }

    /**
     * The reward is always granted and onAdImpression never fires, whereas AdMob rewards only an
     * earned view and reports the impression.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        MobileAds.post(() -> {
            if (callback != null) callback.onAdShowedFullScreenContent();
        });
        MobileAds.post(() -> rewardListener.onUserEarnedReward(new RewardItem()));
        MobileAds.post(() -> {
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
