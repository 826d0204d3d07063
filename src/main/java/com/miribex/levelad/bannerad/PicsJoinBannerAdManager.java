/*
 * Loads and shows banner ads for one placement id, with one manager per id kept in a static map. A
 * load builds a waterfall queue of ads from the id config, which is read on a background executor.
 * It then tries the queued ads in order: each failure polls the next ad, and the first success is
 * cached in mLoadedAd. Showing displays the cached ad at once, or starts a load and checks every
 * 300 ms until an ad arrives or the overtime budget runs out. The inner helper and listener
 * classes share the flags, the cached ad and the queue with the manager, and debug toasts report
 * each step when enabled.
 */
package com.miribex.levelad.bannerad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Toast;

import com.miribex.levelad.AdSetUpListener;
import com.miribex.levelad.AdUtil;
import com.miribex.levelad.LevelAdIdsBuild;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import executor.AdExecutor;

public class PicsJoinBannerAdManager {

    /**
     * Application context set by loadAd and used only for the debug toasts.
     */
    private Context mContext;
    private String mPId;

    private PicsJoinBannerAdManager(String pid) {
        this.mPId = pid;
    }

    /**
     * getInstance creates a manager on the first request for an id and returns that same object
     * afterwards, so every caller using one id shares its queue, flags and cached ad.
     */
    private static HashMap<String, PicsJoinBannerAdManager> _HsInstance = new HashMap<>();

    public static PicsJoinBannerAdManager getInstance(String pId) {
        if (_HsInstance.get(pId) == null) {
            PicsJoinBannerAdManager mPicsJoinBannerAdManager = new PicsJoinBannerAdManager(pId);
            _HsInstance.put(pId, mPicsJoinBannerAdManager);
        }
        return _HsInstance.get(pId);
    }

    /** 出现toast */
    private boolean isShowToast = false;

    /**
     * The ad that finished loading and waits to be shown; each show path sets it back to null as
     * soon as the ad is handed over, so one loaded ad is shown at most once.
     */
    public PicsJoinBannerAd mLoadedAd;
    public boolean isLoading = false;
    public boolean isLoaded = false;

    /**
     * Reset to 0 when a chain starts and incremented for each fallback; if the first ad fails and
     * the second loads, it ends at 1.
     */
    public int mIndex = 0;
    /**
     * Ads not yet tried in this chain, in config order; poll removes each one, so a failed ad is
     * never retried in the same chain.
     */
    public Queue<PicsJoinBannerAd> mWaterfallAdList = new LinkedList<>();

    /**
     * Takes the head of the queue and starts its load with a fresh AdLoaderListenr, which carries
     * the rest of the waterfall; an empty queue returns before isLoading is set, and no listener
     * is called.
     */
    private void loadAdActure(final Activity activity, final PicsJoinBannerAdManager.OnBannerAdManagerLoadListener listener) {
        if (mWaterfallAdList.size() == 0) {
            return;
        }
        isLoading = true;
        mIndex = 0;
        final PicsJoinBannerAd ad = mWaterfallAdList.poll();
        // The toast is posted to the main looper because Toast needs a thread with a Looper; the
        // try block stops a toast error from breaking the load.
        if (isShowToast || AdUtil.isEnableAdToast()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(mContext, mPId + ":" + ad.mPid + ": start load", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                }
            });
        }
        ad.loadAd(activity, new AdLoaderListenr(activity, listener));
    }

    /**
     * A call made during a load is dropped and never reaches its listener, a cached ad answers
     * loadSucc at once, and otherwise the load starts from the queue or rebuilds the queue from
     * config.
     */
    public void loadAd(final Activity activity, final PicsJoinBannerAdManager.OnBannerAdManagerLoadListener listener) {
        if (isLoading) {
            // 正在加载广告，请等待
            return;
        }
        if (isLoaded && mLoadedAd != null) {
            if (listener != null) {
                listener.loadSucc();
            }
            return;
        }
        // The application context is kept rather than the activity, so the manager, which lives in
        // a static map, holds no activity between loads.
        mContext = activity.getApplicationContext();
        if (mWaterfallAdList != null && mWaterfallAdList.size() > 0) {
            loadAdActure(activity, listener);

        } else {
            // isLoading is set while the config is built, so calls made meanwhile are dropped. If
            // the config yields a null or empty list, nothing loads, isLoading returns to false
            // and the listener is never called.
            isLoading = true;
            intAdConfig(activity.getApplicationContext(), new AdSetUpListener() {
                @Override
                public void onAdSetUpFinish(List<LevelAdIdsBuild.IdsInfo> adlist) {
                    isLoading = false;
                    if (adlist != null && adlist.size() > 0) {
                        // One ad per config entry, in list order, which becomes the waterfall
                        // order.
                        for (int i = 0; i < adlist.size(); i++) {
                            LevelAdIdsBuild.IdsInfo ids = adlist.get(i);
                            PicsJoinBannerAd ad = BannerAdCreate.creatBannerAd(activity.getApplicationContext(), ids.getAdtype(), ids.getId());
                            mWaterfallAdList.add(ad);
                        }
                        loadAdActure(activity, listener);
                    }

                }
            });
        }
    }

    /**
     * 初始化广告位配置
     */
    public void intAdConfig(final Context context, final AdSetUpListener l) {
        // The config is read off the main thread, and the result is posted back to the main
        // looper, so onAdSetUpFinish and the queue updates it makes run on the main thread.
        AdExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List adlist = LevelAdIdsBuild.creatLevelAdisBuild(context, mPId).getIdlist();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (l != null) {
                            l.onAdSetUpFinish(adlist);
                        }
                    }
                });

            }
        });

    }

    public void setShowToast(boolean show) {
        this.isShowToast = show;
    }

    /**
     * Each call makes its own helper, so each show request has its own timer and elapsed-time
     * counter.
     */
    public void showAd(final Activity activity, final long overtime, final ViewGroup container, final OnBannerAdManagerShowAdListener listener) {
        BannerAdShowHelper mBannerAdShowHelper = new BannerAdShowHelper();
        mBannerAdShowHelper.showAd(activity, overtime, container, listener);
    }

    public class BannerAdShowHelper {
        /**
         * A Handler built with no argument uses the looper of the constructing thread, so showAd
         * must be called on a thread that has one, such as the main thread.
         */
        public Handler handler = new Handler();
        //超时机制
        public long mPastTime;

        /**
         * Adds 300 ms before each wait and checks after it; with overTime 1000 the counter reads
         * 300, 600 and 900 while waiting, then 1200, so the timeout fires after about 1200 ms if
         * no ad arrived.
         */
        private void doOverTimeBeat(final Activity activity, final long overTime, final ViewGroup viewGroup, final OnInnerBannerAdShowListener onShowAdListener) {
            mPastTime += 300;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only mLoadedAd is checked here, not isLoaded, so an ad cached by any load,
                    // including one started elsewhere, is shown by this timer.
                    if (mPastTime < overTime && mLoadedAd == null) {
                        doOverTimeBeat(activity, overTime, viewGroup, onShowAdListener);
                    } else if (mPastTime >= overTime && mLoadedAd == null) {
                        if (onShowAdListener != null) {
                            onShowAdListener.onAdTimeOut();
                        }
                    } else if (mLoadedAd != null) {

                        if (isShowToast || AdUtil.isEnableAdToast()) {
                            final String pid = mLoadedAd.mPid;
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Toast.makeText(mContext, mPId + ":" + pid + ": show", Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {

                                    }
                                }
                            });
                        }

                        // Clearing the cache after handing the ad over makes any other waiting
                        // helper see null and keep waiting or time out.
                        mLoadedAd.showAd(activity,viewGroup, onShowAdListener);
                        mLoadedAd = null;

                    }
                }
            },300);

        }

        public OnInnerBannerAdShowListener mBannerAdShowListener;

        public void showAd(final Activity activity, final long overTime, final ViewGroup container, final OnBannerAdManagerShowAdListener listener) {
            // The counter is reset because the timer adds to it from the start of this request.
            mPastTime = 0;
            mBannerAdShowListener = new OnInnerBannerAdShowListener(listener);
            // A load is already running, so no second load starts; the caller only waits on it
            // when overTime is positive, and with 0 nothing follows reloadAd.
            if (isLoading) {
                if (listener != null) {
                    listener.reloadAd();
                }
                if (overTime > 0) {
                    doOverTimeBeat(activity, overTime, container, mBannerAdShowListener);
                }
                return;
            }
            if (mLoadedAd != null && isLoaded) {
                //可以现实广告
                if (isShowToast || AdUtil.isEnableAdToast()) {
                    final String pid = mLoadedAd.mPid;
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(mContext, mPId + ":" + pid + ": show", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {

                            }
                        }
                    });
                }

                mLoadedAd.showAd(activity,container,mBannerAdShowListener);
                mLoadedAd = null;

            } else {
                //重新加载广告
                if (listener != null) {
                    listener.reloadAd();
                }
                // The load gets no listener; its result is seen only through the polling timer
                // checking mLoadedAd.
                loadAd(activity, null);
                if (overTime > 0) {
                    doOverTimeBeat(activity, overTime, container, mBannerAdShowListener);
                }
            }
        }
    }


    /**
     * One instance per ad load attempt; it carries the activity and the outer listener down the
     * waterfall to the next attempt.
     */
    public class AdLoaderListenr implements PicsJoinBannerAd.OnBannerAdLoadListener {

        public Activity mInnerActivity;

        public OnBannerAdManagerLoadListener mInnerLoadListener;

        public AdLoaderListenr(Activity act, OnBannerAdManagerLoadListener listener) {
            mInnerActivity = act;
            mInnerLoadListener = listener;
        }

        @Override
        public void loadSuccess(final PicsJoinBannerAd ad) {
            // The flags and cache are set before loadSucc, so a listener that calls showAd from
            // inside it finds the ad ready.
            isLoaded = true;
            isLoading = false;
            mLoadedAd = ad;
            if (isShowToast || AdUtil.isEnableAdToast()) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(mContext, mPId + ":" + ad.mPid + ": loaded", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {

                        }
                    }
                });
            }
            // The chain has ended, so the activity reference is dropped.
            mInnerActivity = null;
            if (mInnerLoadListener != null) {
                mInnerLoadListener.loadSucc();
            }
        }

        @Override
        public void loadFailed(final PicsJoinBannerAd ad, int errorCode) {
            // The failed ad is not put back, so when the chain ends the queue is empty and the
            // next loadAd rebuilds it from config.
            final PicsJoinBannerAd nextAd = mWaterfallAdList.poll();
            if (nextAd != null) {
                mIndex++;
                // 加载下一个
                if (isShowToast || AdUtil.isEnableAdToast()) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(mContext, mPId + ":" + nextAd.mPid + ": start load", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {

                            }
                        }
                    });
                }
                // The next attempt reuses the same activity and outer listener, so the caller sees
                // one result for the whole chain.
                nextAd.loadAd(mInnerActivity, new AdLoaderListenr(mInnerActivity, mInnerLoadListener));
                return;
            }
            // 加载下一个， 没有广告
            if (isShowToast || AdUtil.isEnableAdToast()) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(mContext, mPId + ":" + ad.mPid + ": load fail", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {

                        }
                    }
                });
            }

            // Every queued ad has failed: the state goes back to idle and the outer listener gets
            // loadFail.
            isLoaded = false;
            isLoading = false;
            mLoadedAd = null;
            mInnerActivity = null;
            if (mInnerLoadListener != null) {
                mInnerLoadListener.loadFail(0);
            }

        }
    }

    /**
     * Every terminal show outcome clears the loaded ad and both flags (a timeout leaves isLoading
     * to the load still running), so the next loadAd starts a fresh fill. A click changes no state.
     */
    public class OnInnerBannerAdShowListener implements PicsJoinBannerAd.OnBannerAdShowListener {
        public OnBannerAdManagerShowAdListener adManagerShowAdListener;

        public OnInnerBannerAdShowListener(OnBannerAdManagerShowAdListener listener) {
            adManagerShowAdListener = listener;
        }

        @Override
        public void onAdNull(PicsJoinBannerAd ad) {
            if (adManagerShowAdListener != null) {
                // Code 0 is reported for a null or failed show, and -1 for a timeout.
                adManagerShowAdListener.showFail(0);
            }
            mLoadedAd = null;
            isLoaded = false;
            isLoading = false;
        }

        @Override
        public void onAdShowFail(PicsJoinBannerAd ad) {
            if (adManagerShowAdListener != null) {
                adManagerShowAdListener.showFail(0);
            }
            mLoadedAd = null;
            isLoaded = false;
            isLoading = false;

        }

        /**
         * This is not part of the ad's listener interface. Only the manager's timer calls it. A
         * load still running keeps isLoading, so no second chain starts on the same queue.
         */
        public void onAdTimeOut() {
            if (adManagerShowAdListener != null) {
                // The manager reports a timeout through showFail(-1), not through the listener's
                // own onAdTimeOut.
                adManagerShowAdListener.showFail(-1);
            }
            mLoadedAd = null;
            isLoaded = false;


        }

        @Override
        public void onAdShowed(PicsJoinBannerAd ad) {
            if (adManagerShowAdListener != null) {
                adManagerShowAdListener.showSucc(ad);
            }
            mLoadedAd = null;
            mLoadedAd = null;
            isLoaded = false;

            isLoading = false;
        }

        @Override
        public void onClicked(PicsJoinBannerAd ad) {
            if (adManagerShowAdListener != null) {
                adManagerShowAdListener.onAdClick();
            }
        }
    }


    /**
     * Callbacks the manager gives to the code that requests a show; reloadAd fires whenever a show
     * has to wait on a load.
     */
    public interface OnBannerAdManagerShowAdListener {
        void showSucc(PicsJoinBannerAd ad);

        void showFail(int errorCode);

        void onAdTimeOut();

        void reloadAd();

        void onAdColse();

        void onAdClick();
    }


    public interface OnBannerAdManagerLoadListener {
        void loadSucc();

        void loadFail(int errorCode);
    }
}
