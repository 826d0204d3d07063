/*
 * Defines the common base for native ad parts: subclasses load and show an ad through listener
 * callbacks, while the base keeps load-success and load-failure flags, a load-allowed flag, the
 * placement id and both listeners. setupTimeOut starts a sleeping thread that, after
 * getTimeOutTime seconds, posts to a handler. That handler reports a failure through the load
 * listener field only if neither flag has been set by then. Subclasses that set these flags in
 * their own load callbacks keep the timeout from firing.
 */
package com.miribex.levelad.nativead;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import adinfo.AdInfo;

public abstract  class INativeAd {
    private boolean sameAsNextPriority = false;
    private boolean loadSuccess;
    private boolean loadFailed;
    private boolean allowedLoad;

    public INativeAd() {
    }

    public boolean isLoadSuccess() {
        return loadSuccess;
    }

    public void setLoadSuccess(boolean loadSuccess) {
        this.loadSuccess = loadSuccess;
    }

    public boolean isLoadFailed() {
        return loadFailed;
    }

    public void setLoadFailed(boolean loadFailed) {
        this.loadFailed = loadFailed;
    }

    /**
     * Created with the no-argument constructor, so it runs messages on the looper of the thread
     * that constructs this object; it reads both flags at delivery time, after the sleep has
     * ended.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (isLoadSuccess()) return;
            if(isLoadFailed()) return;
            // Uses the listener field, not the listener passed to loadAd, and always reports code
            // 0.
            if(listener!=null){
                listener.loadFailed(INativeAd.this,0);
            }
        };
    };
    public boolean allowedLoad() {
        return allowedLoad;
    }
    public void setAllowedLoad(boolean allow) {
        this.allowedLoad = allow;
    }


    public String mPid;

    // Reports a load failure if the ad has neither loaded nor failed once the timeout has passed
    public void setupTimeOut(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Converts seconds to milliseconds: the default 35 gives a 35000 ms sleep, and
                    // a subclass returning 0 posts the message at once.
                    Thread.sleep(getTimeOutTime() * 1000);
                    mHandler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public int getTimeOutTime() {
        return 35;
    }


    /**
     * Whether this ad part is allowed to load.
     * @return
     */
    public abstract boolean initallow();


    public abstract void  loadAd(final Context context, onIntAdLoadListener loadListener);

    public abstract void showAd(Activity activity,final ViewGroup adContentview, final int layoutResID,onIntAdShowListener show);
    public abstract void showAd(onIntAdShowListener show);
    public abstract int getShowPriority();
    public abstract void dispose();
    public abstract  void setOnIntAdLoadListener(onIntAdLoadListener listener);

    public boolean getReloadWhenClicked() {
        return false;
    }

    public boolean getDissmissWhenClicked() {
        return false;
    }

    public abstract AdInfo getAdInfo();


    public abstract String getClassname();

    public onIntAdLoadListener listener;
    public onIntAdShowListener showlistener;

    public interface onIntAdLoadListener{
        void loadSuccess(INativeAd mINativeAd);
        void loadFailed(INativeAd mINativeAd, int code);
    }
    public interface onIntAdShowListener {
        void onAdNull();

        void onAdOpen();

        void onAdClose();

        void onClicked();

        void onAdImpressing();

    }
}
