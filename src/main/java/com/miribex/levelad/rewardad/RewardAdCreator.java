/*
 * Builds the rewarded ad source for a network type: applovin gives the AppLovin source, while
 * admob or any other string gives the Admob one. A null type throws NullPointerException from the
 * string switch.
 */
package com.miribex.levelad.rewardad;

import android.content.Context;

/**
 * 激励视频生成工厂类
 */
public class RewardAdCreator {
    public static PicsJoinRewardAd creatAd(Context context, String type, String pid) {
        switch (type) {
            case "applovin":
                return new PicsJoinRewardAdApplovin(pid);
            case "admob":
                return new PicsJoinRewardAdPartAdmob(context, pid);
            default:
                return new PicsJoinRewardAdPartAdmob(context, pid);
        }
    }
}
