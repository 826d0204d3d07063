/*
 * Loads and shows a single AdMob native ad for one ad unit. loadAd builds an AdLoader and posts
 * its request to the main thread; the loaded ad is kept in nativeAd, and the load listener is told
 * of success or failure. showAd later inflates the given layout, binds the ad's assets into it,
 * places it in the container and then drops its reference, so each loaded ad is shown at most
 * once. Timeout, dismiss and reload settings come from LevelTestGroupUtils, keyed by the name
 * getClassname returns.
 */
package com.miribex.levelad.nativead;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.miribex.adlib.R;
import com.miribex.levelad.LevelTestGroupUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import adinfo.AdInfo;

public class NativeAdPartAdmob extends INativeAd {
    private static final String TAG = "partadmobnative";
    private NativeAd nativeAd;
    private Context mContext;
    public String mediationAdapterClassName = "";

    /**
     * The ad unit id becomes the base placement id, and initallow sets the load-allowed flag here,
     * so loadAd does nothing when it returns false.
     */
    public NativeAdPartAdmob(Context mContext, String adUnitid) {
        this.mContext = mContext;
        this.mPid = adUnitid;
        setAllowedLoad(initallow());
    }


    @Override
    public boolean initallow() {
        return true;
    }


    @Override
    public void setOnIntAdLoadListener(onIntAdLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void dispose() {
        if(nativeAd!=null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    /**
     * Returns info only while an ad is held; showAd clears that reference, so this yields null
     * until the next load.
     */
    @Override
    public AdInfo getAdInfo() {
        if(nativeAd!=null){
            AdInfo info = new AdInfo();
            info.networkPlacement = mPid;
            info.placement = info.networkPlacement;
            return info;
        }
        return null;
    }

    @Override
    public void showAd(onIntAdShowListener show) {

    }

    @Override
    public String getClassname() {
        return "admob_native";
    }


    /**
     * A positive configured value means true; zero or a negative value gives false.
     */
    @Override
    public boolean getDissmissWhenClicked() {
        int closeTime = LevelTestGroupUtils.getDismissWhenClose(mContext,getClassname());
        return closeTime>0?true:false;
    }

    @Override
    public boolean getReloadWhenClicked() {
        if(LevelTestGroupUtils.getReloadWhenClose(mContext,getClassname())>0)
            return true;
        return false;

    }

    /**
     * Replaces the base 35 second default; setupTimeOut reads this value as seconds.
     */
    @Override
    public int getTimeOutTime() {
        int timeout = LevelTestGroupUtils.getOverTime(mContext,getClassname());
        Log.d(TAG, "getTimeOutTime: "+timeout);
        return timeout;
    }

    @Override
    public int getShowPriority() {
        return 1;
    }


    @Override
    public void loadAd(final Context context, final onIntAdLoadListener loaderListener) {
        // When the load-allowed flag is false this returns without calling the listener at all.
        if(!allowedLoad()) return;
        // The loader is built from the constructor's context, not from the context argument.
        AdLoader.Builder builder = new AdLoader.Builder(mContext,mPid);
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd loadedAd) {
                // A previously held ad is destroyed before it is replaced, so only one ad is kept
                // at a time.
                if(nativeAd!=null){
                    nativeAd.destroy();
                }
                Log.d(TAG, "intad_part_admob: loaded");
                setLoadSuccess(true);

                nativeAd = loadedAd;

                if(loaderListener!=null){
                    loaderListener.loadSuccess(NativeAdPartAdmob.this);
                }

            }
        });

        AdLoader adLoader = builder.withAdListener(
                new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Log.d(TAG, "onAdClosed: ");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.d(TAG, "intad_part_admob: loadError"+":"+loadAdError.getMessage());
                        // Setting the flag stops the base timeout from reporting a second failure
                        // for this load.
                        setLoadFailed(true);
                        if(loaderListener!=null){
                            loaderListener.loadFailed(NativeAdPartAdmob.this,0);
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        Log.d(TAG, "onAdOpened: ");
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        Log.d(TAG, "onAdClicked: ");
                        // Clicks reach the show listener stored by the last showAd call, if there
                        // is one.
                        if(showlistener!=null) showlistener.onClicked();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        Log.d(TAG, "onAdImpression: ");
                    }
                }
        ).build();


        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "intad_part_admob: request");

                // The request is posted to the main looper, so loadAd returns before the request
                // is made.
                adLoader.loadAd(new AdRequest.Builder().build());
            }
        });

    }

    @Override
    public void showAd(Activity cont, final ViewGroup adContentview, final int layoutResID, final onIntAdShowListener listener) {
        // Stored before the null check so that later click callbacks go to this listener.
        showlistener = listener;
        // With no held ad, the caller hears onAdNull at once, on the calling thread.
        if (nativeAd == null) {
            if (listener!=null) listener.onAdNull();
            return;
        }
        Log.e("native admob", "show1:" + System.currentTimeMillis());
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // mContext becomes the activity's application context, which is also the
                    // context later used for the configuration lookups.
                    mContext = cont.getApplicationContext();
                    // The layout's root must be a NativeAdView; any other root makes this cast
                    // throw, and control lands in the catch.
                    NativeAdView adView= (NativeAdView) LayoutInflater.from(mContext)
                            .inflate(layoutResID, null);
                    populateUnifiedNativeAdView(nativeAd, adView);
                    adContentview.removeAllViews();
                    adContentview.addView(adView);
                    if(listener!=null) listener.onAdImpressing();
                    if(isShowCoverViewApplovin(nativeAd)){
                        addCoverView(adContentview);
                    }
                    Log.e("native admob", "show2:" + System.currentTimeMillis());

                } catch (Exception e) {
                    e.printStackTrace();
                    // An ad that could not be placed is released, and the caller told there is none.
                    dispose();
                    if (listener!=null) listener.onAdNull();
                }finally {
                    // Runs on both success and failure, so the ad is never shown twice and showing
                    // again needs a new load.
                    nativeAd = null;
                }
            }
        });

    }

    private void addCoverView(ViewGroup adContentview) {

    }

    private boolean isShowCoverViewApplovin(NativeAd nativeAd) {

        return false;
    }

    /**
     * The layout must hold views with ids ad_media, ad_headline, ad_body, ad_call_to_action and
     * ad_app_icon; headline and body are cast to TextView, call-to-action to Button and icon to
     * ImageView.
     */
    private void populateUnifiedNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        ((TextView)adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Missing body or call-to-action text hides the view with INVISIBLE, which keeps its
        // space, while a missing icon uses GONE, which removes it.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView)adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button)adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView)adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // Called after all assets are set; this registers the ad with the view for the SDK's
        // impression and click tracking.
        adView.setNativeAd(nativeAd);
    }

}
