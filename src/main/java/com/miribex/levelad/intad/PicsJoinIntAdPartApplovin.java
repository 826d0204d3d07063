/*
 * Wraps an AppLovin MAX interstitial for the pid given at construction, behind the PicsJoinIntAd
 * load and show contract. loadAd creates the MaxInterstitialAd, then on the main looper attaches
 * one MaxAdListener and starts loading. That listener sends load results to the listener passed to
 * loadAd, and display events to whichever show listener showAd last stored. showAd must come after
 * a successful load, or it only reports onAdNull.
 */
package com.miribex.levelad.intad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

public class PicsJoinIntAdPartApplovin extends PicsJoinIntAd {

    /**
     * Set to the network name of the ad that loaded, so it stays empty until a load succeeds and
     * keeps the last value after that.
     */
    public String mediationAdapterClassName="";
    private MaxInterstitialAd mInterstitialAd;

    /**
     * Read by the display callbacks of the ad listener; showAd assigns it before showing, so
     * display, click and close events go to the caller of the latest showAd.
     */
    public OnIntAdShowListener mAdShowListener;
    private Handler handler= new Handler();
    public PicsJoinIntAdPartApplovin(String pid) {
        this.mPid=pid;
    }

    @Override
    public void loadAd(final Activity activity, final OnIntAdLoadListener listener) {
        // Built on the calling thread and assigned at once, so showAd can find the instance before
        // the posted load runs; each loadAd call replaces the previous instance.
        mInterstitialAd = new MaxInterstitialAd(mPid, activity);
        // Listener setup and the load request are posted to the main thread instead of running
        // inline, whatever thread called loadAd.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                final MaxAdListener adListener = new MaxAdListener(){
                    @Override
                    public void onAdLoaded(MaxAd ad) {
                        Log.d("partapplovin", "intad_part_applovin: loaded");

                        String adUnitId=ad.getAdUnitId();
                        String networkName=ad.getNetworkName();
                        String networkPlacement=ad.getNetworkPlacement();

                        mediationAdapterClassName=ad.getNetworkName();

                        if(listener!=null){
                            listener.loadSuccess(PicsJoinIntAdPartApplovin.this);
                        }

                    }
                    @Override
                    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                        error.getWaterfall();
                        Log.d("partapplovin", "intad_part_applovin: loadError:"+error.getAdLoadFailureInfo());

                        if(listener!=null){
                            // Every failure is reported with code 0; the MAX error is only logged.
                            listener.loadFailed(PicsJoinIntAdPartApplovin.this,0);
                        }

                    }
                    @Override
                    public void onAdDisplayed(final MaxAd ad) {

                        Log.d("partapplovin", "intad_part_applovin: showed");
                        if(mAdShowListener!=null){
                            mAdShowListener.onAdShowed(PicsJoinIntAdPartApplovin.this);
                        }
                    }
                    @Override
                    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {

                        if(mAdShowListener!=null){
                            mAdShowListener.onAdShowFail(PicsJoinIntAdPartApplovin.this);
                        }

                    }
                    @Override
                    public void onAdClicked(final MaxAd ad) {
                        if(mAdShowListener!=null){
                            mAdShowListener.onClicked(PicsJoinIntAdPartApplovin.this);
                        }
                    }
                    @Override
                    public void onAdHidden(final MaxAd ad) {

                        if(mAdShowListener!=null){
                            mAdShowListener.onAdClose(PicsJoinIntAdPartApplovin.this);
                        }
                    }
                };
                mInterstitialAd.setListener(adListener);
                mInterstitialAd.loadAd();
            }
        };
        mainHandler.post(runnable);
    }

    @Override
    public void showAd(Activity activity, OnIntAdShowListener listener) {
        this.mAdShowListener=listener;
        // The two checks are complementary: a missing or not-ready ad gives onAdNull and nothing
        // is shown, otherwise the ad is shown and later events arrive through mAdShowListener.
        if(mInterstitialAd==null||!mInterstitialAd.isReady()){
            if(mAdShowListener!=null){mAdShowListener.onAdNull(PicsJoinIntAdPartApplovin.this);}
        }
        if (mInterstitialAd != null && mInterstitialAd.isReady()) {
            mInterstitialAd.showAd();
        }
    }
}
