/*
 * Chooses a banner class from a network name: "admob" gives AdMob, "applovin" gives AppLovin. A
 * null name makes the switch throw NullPointerException.
 */
package com.miribex.levelad.bannerad;

import android.content.Context;

public class BannerAdCreate {
    public static PicsJoinBannerAd creatBannerAd(Context context, String name, String pid) {
        switch (name) {
            case "admob":
                return new PicsJoinAdPartAdmob(pid);
            case "applovin":
                return new PicsJoinAdPartApplovin(pid);
            // Unknown names, including other letter cases, fall back to AppLovin.
            default:
                return new PicsJoinAdPartApplovin(pid);
        }
    }
}
