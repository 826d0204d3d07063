/*
 * Loads and shows one AppLovin MAX native ad for a placement id. loadAd releases any earlier
 * loader and ad, creates a fresh MaxNativeAdLoader and keeps the loaded MaxAd. showAd later builds
 * a MaxNativeAdView from the caller's layout, has the loader render the ad into it, places it in
 * the container and logs the ad's revenue to Firebase Analytics. The held ad is cleared after each
 * show attempt, while the loader stays until the next load or dispose.
 */
package com.miribex.levelad.nativead;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.miribex.adlib.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import adinfo.AdInfo;

public class PicsJoinNativeAdPartApplovin extends INativeAd{



    private MaxAd mLoadedNativeAd;

    private MaxNativeAdLoader  nativeAdLoader;

    private  Context mContext;

    public PicsJoinNativeAdPartApplovin(String posid) {

        mPid = posid;
    }
    /**
     * Reports true regardless of the stored flag or initallow, so nothing here blocks a load.
     */
    @Override
    public boolean allowedLoad() {
        return true;
    }

    @Override
    public boolean initallow() {
        return false;
    }


    @Override
    public void setOnIntAdLoadListener(onIntAdLoadListener listener) {

    }

    /**
     * Releases the ad that was not shown and the loader.
     */
    @Override
    public void dispose() {
        // The held ad is destroyed through its loader before the loader itself; if no loader
        // exists, the ad reference is only cleared.
        if(nativeAdLoader!=null){
            if(mLoadedNativeAd!=null) nativeAdLoader.destroy(mLoadedNativeAd);
            nativeAdLoader.destroy();
        }
        mLoadedNativeAd = null;
        nativeAdLoader = null;
    }

    @Override
    public AdInfo getAdInfo() {
        if(mLoadedNativeAd!=null){
            AdInfo adinfo = new AdInfo();
            mLoadedNativeAd.getNetworkName();
            // Both placements are read from the loaded ad itself, unlike the AdMob part, which
            // copies its ad unit id.
            adinfo.networkPlacement = mLoadedNativeAd.getNetworkPlacement();
            adinfo.placement = mLoadedNativeAd.getPlacement();
            return adinfo;
        }

        return null;
    }

    @Override
    public void showAd(onIntAdShowListener show) {
    }

    @Override
    public String getClassname() {
        return null;
    }

    @Override
    public int getShowPriority() {
        return 0;
    }


    @Override
    public void loadAd(Context context, final onIntAdLoadListener loaderListener) {
        mContext = context;
        // The previous loader and an ad it holds are released first.
        dispose();
        nativeAdLoader = new MaxNativeAdLoader(mPid, context);
        // The load listener is captured by this callback, and that is how results reach the
        // caller.
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, MaxAd ad) {
                super.onNativeAdLoaded(nativeAdView, ad);
                // Only the MaxAd is kept; the view passed alongside it is not used, and rendering
                // happens in showAd.
                mLoadedNativeAd = ad;
                if(loaderListener!=null){
                    loaderListener.loadSuccess(PicsJoinNativeAdPartApplovin.this);
                }
            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                super.onNativeAdLoadFailed(adUnitId, error);

                if(loaderListener!=null){
                    loaderListener.loadFailed(PicsJoinNativeAdPartApplovin.this,0);
                }
            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {
                // Optional click callback
                super.onNativeAdClicked(ad);
            }
        });
        nativeAdLoader.loadAd();
    }

    @Override
    public void showAd(Activity activity, ViewGroup adContentview, int layoutResID, onIntAdShowListener show) {

        // Both a loader and an unshown ad are needed; after a show or a dispose one of them is
        // null, and the caller hears onAdNull.
        if(nativeAdLoader ==null || mLoadedNativeAd == null){
            if(show!=null) show.onAdNull();
            return;
        }
        MaxNativeAdView unifiedNativeAdView = populateUnifiedNativeAdView(activity,layoutResID);

        if (unifiedNativeAdView != null) {
            // render fills the binder's views with the held ad's assets before the view is
            // attached.
            nativeAdLoader.render(unifiedNativeAdView, mLoadedNativeAd);
            adContentview.removeAllViews();
            adContentview.addView(unifiedNativeAdView);
            if(show!=null) show.onAdImpressing();
            try {
                if(mContext==null)
                    mContext = activity.getApplicationContext();
            } catch (Exception e) {
            }
            sendImpressionRevenueLogEvent(mLoadedNativeAd); //send to google analytics
        }
        // Cleared even when no view was placed, so each loaded ad is offered at most once.
        mLoadedNativeAd = null;

    }

    private MaxNativeAdView populateUnifiedNativeAdView(Activity activity, int layoutResID) {
        // The layout must contain every bound id; the media goes into a container view group,
        // media_view_container.
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(layoutResID)
                .setTitleTextViewId(R.id.ad_headline)
                .setBodyTextViewId(R.id.ad_body)
                .setIconImageViewId(R.id.ad_app_icon)
                .setMediaContentViewGroupId(R.id.media_view_container)
                .setCallToActionButtonId(R.id.ad_call_to_action)
                .build();
        try {
            // mContext is normally set already by loadAd; the activity's application context is a
            // fallback.
            if(mContext==null)
                mContext = activity.getApplicationContext();
        } catch (Exception e) {
        }
        return new MaxNativeAdView(binder, mContext);

    }
    private void sendImpressionRevenueLogEvent(final MaxAd ad)
    {

        // Relies on mContext having been set by loadAd or by the view builder.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        
        Bundle params = new Bundle();

        // Revenue value
        params.putDouble("value", ad.getRevenue());
        // Currency is always USD
        params.putString("currency", "USD");

        params.putString("adNetwork", ad.getNetworkName());

        params.putString("adFormat", ad.getFormat().getDisplayName());

        String networkPlacement = ad.getNetworkPlacement();
        // The placement key is added only when the ad supplies a network placement.
        if ( networkPlacement != null )
        {
            params.putString("adPlacement", networkPlacement);
        }

        mFirebaseAnalytics.logEvent("Ad_Impression_Revenue", params);
    }

}
