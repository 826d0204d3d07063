package com.miribex.levelad.bannerad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/**
 * AdMob banner. isLoaded becomes true on a successful load and is cleared by destory, which every
 * loadAd runs first, so showAd can reattach the same loaded view repeatedly.
 */
public class PicsJoinAdPartAdmob extends PicsJoinBannerAd {

    private AdView mAdView;

    public boolean isLoaded = false;
    public PicsJoinAdPartAdmob(String pid) {
        super();
        mPid = pid;
    }

    private AdSize getAdSize(Context context) {
        // Use the screen width in dp (rounded) as the ad width.
        float widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        float density = context.getResources().getDisplayMetrics().density;

        // Rounds pixel width to dp, e.g. 1080 px at density 2.75 gives 392.7 + 0.5, truncated to
        // 393 dp.
        int adWidth = (int) (widthPixels / density + 0.5F);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                context, adWidth);
    }

    @Override
    public void destory() {
        if(mAdView != null) {
            mAdView.destroy();
        }
        mAdView=null;
        isLoaded=false;
    }

    @Override
    public void loadAd(Activity activity, OnBannerAdLoadListener listener) {
        destory();
        mAdView = new AdView(activity.getApplicationContext());
        mAdView.setAdUnitId(mPid);
        mAdView.setAdSize(getAdSize(activity.getApplicationContext()));
        // Attaching the listener and starting the request both run later on the main thread, so
        // loadAd returns before any request is made.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // destory may have run before this, leaving nothing to load.
                if (mAdView == null) return;
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        if (listener != null) {
                            // The failure code is always 0. The AdMob error detail is not passed
                            // on.
                            listener.loadFailed(PicsJoinAdPartAdmob.this,0);
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        // Code to be executed when an ad opens an overlay that
                        // covers the screen.
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }

                    @Override
                    public void onAdLoaded() {
                        // Code to be executed when an ad finishes loading.
                        isLoaded=true;
                        if (listener != null) {
                            listener.loadSuccess(PicsJoinAdPartAdmob.this);
                        }
                    }
                });
                AdRequest adRequest = new AdRequest.Builder().build();
                // Start loading the ad in the background.
                mAdView.loadAd(adRequest);
            }
        });
    }

    @Override
    public void showAd(Activity activity, ViewGroup viewGroup, OnBannerAdShowListener listener) {
        // Before a successful load, or after destory, the caller gets onAdShowFail instead of a view.
        if(!isLoaded){
            if(listener!=null) {
                listener.onAdShowFail(this);
            }
            return;
        }
        if (mAdView != null&&isLoaded) {
            // A View can have only one parent, so the ad view is detached from any earlier
            // container first. Otherwise addView would throw IllegalStateException.
            viewGroup.removeAllViews();
            try {
                ViewGroup mAdContainerView;
                mAdContainerView = (ViewGroup) mAdView.getParent();
                if (mAdContainerView != null && mAdContainerView.getChildCount() > 0) {
                    mAdContainerView.removeAllViews();
                }
            } catch (Exception e) {
            }
            viewGroup.addView(mAdView);
            if(listener!=null){
                listener.onAdShowed(this);
            }
        }
    }

    /**
     * AdMob refresh is not controlled here, so both refresh methods do nothing.
     */
    @Override
    public void startAutoRefresh() {

    }

    @Override
    public void stopAutoRefresh() {
    }
}
