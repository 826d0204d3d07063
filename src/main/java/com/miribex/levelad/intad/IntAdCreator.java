/*
 * Picks the interstitial implementation for an ad-network type and builds it with the unit id.
 * "admob" in any letter case gives the AdMob part; any other non-null value gives the AppLovin
 * part.
 */
package com.miribex.levelad.intad;

import android.content.Context;

public class IntAdCreator {
    public static PicsJoinIntAd creatIntAd(Context context,String admtype,String id){
        // The case-insensitive test already matches every "admob" spelling, so the AppLovin
        // branches receive only other values.
        if(admtype.compareToIgnoreCase("admob")==0){
            return new PicsJoinIntAdPartAdmob(id);
        }
        else if(admtype.equals("admob")){
            return new PicsJoinIntAdPartAdmob(id);
        }else if(admtype.equals("applovin")){
            return new PicsJoinIntAdPartApplovin(id);
        }
        return new PicsJoinIntAdPartApplovin(id);
    }
}
