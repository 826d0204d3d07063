/*
 * Wraps a MAX MREC ad view from AppLovin as a PicsJoinBannerAd. loadAd destroys any previous view,
 * then creates a new one sized 300x250 dp, pauses its auto refresh and loads it, passing the
 * result to the given listener. showAd moves the view into the given container, restarts auto
 * refresh and reports the show; isLoaded gates showing and is cleared after every show attempt.
 */
package com.miribex.levelad.bannerad;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

public class PicsJoinMercsPartApplovin extends PicsJoinBannerAd {
    public boolean isLoaded = false;
    private MaxAdView mAdView;
    /**
     * mPid is passed to MaxAdView as the ad unit id.
     */
    public PicsJoinMercsPartApplovin(String pid){
        mPid = pid;
    }
    @Override
    public void destory() {

        if (mAdView != null){
            mAdView.destroy();
        }
        mAdView = null;

    }

    @Override
    public void loadAd(Activity activity,final OnBannerAdLoadListener listener) {
        // Each load releases the previous view and creates a new one.
        destory();
        // The MREC format fixes the ad size, which matches the layout size set below.
        mAdView = new MaxAdView( mPid, MaxAdFormat.MREC, activity);
        mAdView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(final MaxAd maxAd){
                isLoaded = true;
                if (listener != null) {
                    listener.loadSuccess(PicsJoinMercsPartApplovin.this);
                }
            }

            @Override
            public void onAdLoadFailed(final String s, final MaxError maxError)
            {
                if (listener != null) {
                    // The MAX error code is passed on, but the manager reduces any final failure
                    // to code 0.
                    listener.loadFailed(PicsJoinMercsPartApplovin.this, maxError.getCode());
                }
            }

            @Override
            public void onAdDisplayed(final MaxAd maxAd)
            {

            }

            @Override
            public void onAdHidden(final MaxAd maxAd) {}

            @Override
            public void onAdClicked(final MaxAd maxAd) {}

            @Override
            public void onAdCollapsed(final MaxAd maxAd) {}

            @Override
            public void onAdExpanded(final MaxAd maxAd) {}

            @Override
            public void onAdDisplayFailed(final MaxAd maxAd, final MaxError maxError)
            {

            }
        });
        mAdView.setId(ViewCompat.generateViewId());

        // MREC size: 300x250 dp
        int heightPx = AppLovinSdkUtils.dpToPx(activity, 250);
        int widthPx = AppLovinSdkUtils.dpToPx(activity, 300);
        // ConstraintLayout params are set here; a container of another layout type converts or
        // replaces them when the view is added.
        mAdView.setLayoutParams(new ConstraintLayout.LayoutParams(widthPx, heightPx));

        mAdView.setBackgroundColor(Color.BLACK);
        mAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
        // Auto refresh stays off while the view is detached, and showAd turns it back on once the
        // view is in a container.
        mAdView.stopAutoRefresh();
        mAdView.loadAd();

    }

    @Override
    public void showAd(Activity activity, ViewGroup viewGroup, OnBannerAdShowListener listener) {
        // If the ad has not loaded, nothing is attached and no callback fires, yet isLoaded is
        // still cleared below.
        if (mAdView != null && isLoaded){
          viewGroup.removeAllViews();
          // The view must leave its old parent before addView, which throws IllegalStateException
          // for a view that already has one; emptying the old parent detaches it.
          ViewGroup mViewGroup = (ViewGroup) mAdView.getParent();
          if (mViewGroup != null  && mViewGroup.getChildCount() > 0){
              mViewGroup.removeAllViews();
          }
          viewGroup.addView(mAdView);
          mAdView.startAutoRefresh();
          if (listener != null){
              listener.onAdShowed(this);
          }
        }
        // Cleared even after a successful show, so the same load cannot be shown twice.
        isLoaded = false;

    }

    @Override
    public void startAutoRefresh() {
        if (mAdView != null){
            mAdView.startAutoRefresh();
        }
    }

    @Override
    public void stopAutoRefresh() {
        if (mAdView != null){
            mAdView.stopAutoRefresh();
        }
    }

}
