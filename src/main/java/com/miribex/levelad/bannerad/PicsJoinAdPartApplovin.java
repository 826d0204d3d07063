/*
 * Wraps an AppLovin MAX banner view behind the shared banner contract. loadAd builds a fresh view
 * with listeners and a full-width adaptive layout, and requests one ad with auto-refresh off; only
 * the first load of that call reaches the caller's listener. showAd moves the view into the
 * caller's container and turns refresh on. isLoaded acts as a one-shot flag: a successful load or
 * refresh sets it, and each showAd clears it.
 */
package com.miribex.levelad.bannerad;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.Date;

public class PicsJoinAdPartApplovin extends PicsJoinBannerAd {

    /**
     * Null before loadAd and after destory; the public refresh and show methods check it first.
     */
    public MaxAdView mMaxAdView;
    public String TAG = "PicsJoinAdPartApplovin";
    /**
     * True from a successful load until the next showAd, which clears it.
     */
    public boolean isLoaded = false;
    /**
     * Tells the first load of a loadAd call apart from later refresh loads; loadAd resets it to
     * false.
     */
    public boolean mEverLoaded = false;

    public PicsJoinAdPartApplovin(String pid) {
        super();
        mPid = pid;
    }

    /**
     * Releases the view but leaves isLoaded and mEverLoaded as they are; loadAd resets them itself
     * after calling this.
     */
    @Override
    public void destory() {
        if(mMaxAdView != null) {
            mMaxAdView.destroy();
        }
        mMaxAdView=null;
    }

    @Override
    public void loadAd(Activity activity, OnBannerAdLoadListener listener) {
        // Destroying the earlier view first means each instance holds at most one MAX view.
        destory();
        isLoaded=false;
        mEverLoaded = false;
        mMaxAdView = new MaxAdView( mPid, activity );
        mMaxAdView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                ad.getRevenue();
            }
        });

        mMaxAdView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {
                Log.v(TAG,"onAdExpanded");
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                Log.v(TAG,"onAdCollapsed");
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                Log.v(TAG,"onAdLoaded");
                isLoaded = true;
                Date date = new Date();
                // Only the first load of each loadAd call reaches the listener. Later loads, that
                // is refreshes, only set isLoaded.
                if(!mEverLoaded) {
                    // Refresh stays off after the first load, so the banner is not replaced before
                    // showAd switches refresh on.
                    mMaxAdView.stopAutoRefresh();
                    if(listener!=null){
                        listener.loadSuccess(PicsJoinAdPartApplovin.this);
                    }
                }
                mEverLoaded = true;
                Log.v(TAG,"onAdLoaded " + date.getTime());
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                Log.v(TAG,"onAdDisplayed");
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                Log.v(TAG,"onAdHidden");

            }

            @Override
            public void onAdClicked(MaxAd ad)
            {
                Log.v(TAG,"onAdClicked");
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error)
            {
                Log.v(TAG,"onAdLoadFailed");
                // Every failure reaches the listener with the MAX error code, even a failed
                // refresh after an earlier success; the flags are left unchanged.
                if (listener != null) listener.loadFailed(PicsJoinAdPartApplovin.this, error.getCode());
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad,MaxError error)
            {
                Log.v(TAG,"onAdDisplayFailed");
            }
        });

        // Stretch to the width of the screen for banners to be fully functional
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The adaptive banner height for this activity, in dp, converted to pixels; for example,
        // 50 dp at density 2.0 gives 100 px.
        int heightPx =  AppLovinSdkUtils.dpToPx( activity, MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight() );

        mMaxAdView.setLayoutParams( new FrameLayout.LayoutParams( width, heightPx ) );

        // Load the first ad
        mMaxAdView.setExtraParameter( "adaptive_banner", "true" );
        // Refresh is stopped before the request, so exactly one ad is loaded until showAd starts
        // it.
        mMaxAdView.stopAutoRefresh();
        mMaxAdView.loadAd();
    }

    @Override
    public void showAd(Activity activity, ViewGroup viewGroup, OnBannerAdShowListener listener) {
        // Without a pending load, the container is left untouched and no show callback fires,
        // unlike the AdMob class, which reports onAdShowFail.
        if (mMaxAdView != null&&isLoaded) {
            viewGroup.removeAllViews();
            try {
                ViewGroup mAdContainerView;
                // addView rejects a view that already has a parent, so the banner is detached from
                // its old container. Every child of that container is removed, not only the
                // banner, and any exception is ignored.
                mAdContainerView = (ViewGroup) mMaxAdView.getParent();
                if (mAdContainerView != null && mAdContainerView.getChildCount() > 0) {
                    mAdContainerView.removeAllViews();
                }
            } catch (Exception e) {
            }
            viewGroup.addView(mMaxAdView);
            // Refresh starts only once the view is in the caller's container.
            mMaxAdView.startAutoRefresh();
            if(listener!=null){
                listener.onAdShowed(this);
            }
        }
        // Cleared whether or not anything was shown, so each load or refresh allows one show.
        isLoaded=false;
    }

    @Override
    public void startAutoRefresh() {
        // Does nothing before loadAd or after destory.
        if(mMaxAdView != null) {
            mMaxAdView.startAutoRefresh();
        }
    }

    @Override
    public void stopAutoRefresh() {
        if(mMaxAdView != null) {
            mMaxAdView.stopAutoRefresh();
        }
    }
}
