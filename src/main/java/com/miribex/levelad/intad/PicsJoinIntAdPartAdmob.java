/*
 * Wraps one AdMob interstitial unit behind PicsJoinIntAd. loadAd requests an InterstitialAd for
 * mPid and keeps it on success. showAd attaches a FullScreenContentCallback that forwards click,
 * dismiss, show-failure and shown events, then shows the ad. Every outcome reaches the listener
 * with this wrapper as argument.
 */
package com.miribex.levelad.intad;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class PicsJoinIntAdPartAdmob extends PicsJoinIntAd{
    /**
     * Null until a load succeeds; while it is null, showAd reports onAdNull instead of showing.
     */
    private InterstitialAd mAmInterstitialAd;

    public PicsJoinIntAdPartAdmob(String id)
    {
        super();
        mPid = id;
    }
    @Override
    public void loadAd(final Activity context, final OnIntAdLoadListener loadListener) {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The load gets the application context rather than the activity; results arrive later
        // through the callback.
        InterstitialAd.load(context.getApplicationContext(), this.mPid, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                Log.d("partadmob", "intad_part_admob: loaded");
                mAmInterstitialAd = interstitialAd;
                if(loadListener != null){loadListener.loadSuccess(PicsJoinIntAdPartAdmob.this);}
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                 Log.d("partadmob", "intad_part_admob: loadError:"+loadAdError.getMessage());
                // The index reported is always 0; the LoadAdError only reaches the log.
                if(loadListener != null){loadListener.loadFailed(PicsJoinIntAdPartAdmob.this,0);}

            }
        });
        // Logged right after the request is issued, before either load callback fires.
        Log.d("partadmob", "intad_part_admob: request");
    }
    @Override
    public void showAd(Activity context, final OnIntAdShowListener showListener)
    {
        if (mAmInterstitialAd== null) {
            if(showListener != null){showListener.onAdNull(PicsJoinIntAdPartAdmob.this);}
            return;
        }
        // The callback is set before show so the show events reach showListener.
        mAmInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
            @Override
            public void onAdClicked() {
                if(showListener != null){showListener.onClicked(PicsJoinIntAdPartAdmob.this);}
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d("partadmob", "onAdClosed: ");
                if(showListener != null){showListener.onAdClose(PicsJoinIntAdPartAdmob.this);}
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                if(showListener != null){showListener.onAdShowFail(PicsJoinIntAdPartAdmob.this);}
            }

            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
            }

            @Override
            public void onAdShowedFullScreenContent() {
                Log.d("partadmob", "intad_part_admob: showed");
                // In the manager this clears the held ad before showSucc is called.
                if(showListener != null){showListener.onAdShowed(PicsJoinIntAdPartAdmob.this);}
            }
        });
        // Showing needs the Activity itself, unlike loading.
        mAmInterstitialAd.show(context);
    }
}
