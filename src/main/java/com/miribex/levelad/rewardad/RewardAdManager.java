/*
 * Loads and shows rewarded ads for a named placement, with one manager per part name kept in a
 * static map. RewardAdLoaderHelper fetches an ID list on a background executor, or a fixed test
 * list in debug mode, and hands it to the main thread. It then builds ads that pass allowedLoad
 * and tries them one at a time from a queue until one loads into mRewardAd. RewardAdShowHelper
 * shows mRewardAd at once if present; otherwise it asks the loader for an ad and polls every 300
 * ms until an ad appears or the caller's overtime passes. The helpers share state through the
 * outer instance: mRewardAd, mTempRewardAd, partAdList, the mode flags, mContext (set by loadAd
 * and needed by the toasts) and isUserCancel.
 */
package com.miribex.levelad.rewardad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.miribex.levelad.AdSetUpListener;
import com.miribex.levelad.AdUtil;
import com.miribex.levelad.LevelAdIdsBuild;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import executor.AdExecutor;

import analytics.EventLogger;

public class RewardAdManager {
    private static final String TAG="RewardAdManager";
    /**
     * Key in _HsInstance, prefix of every logged event name (partname + "_ad_load") and the first
     * part of each toast text.
     */
    private String partname;
    /**
     * Registry behind getInstance, holding one manager per part name, so repeated lookups for one
     * name share all load and show state.
     */
    private static HashMap<String, RewardAdManager>_HsInstance = new HashMap<String, RewardAdManager>();
    /**
     * These three flags can only be switched on through their setters, and nothing here turns them
     * off again.
     */
    private boolean isDebugMode = false;
    private boolean isShowToast = false;
    private boolean isShowTimeOutMode = false;
    /**
     * Application context captured by loadAd; toast runnables check it for null because it stays
     * unset until the first load.
     */
    private Context mContext;
    /**
     * Ad ready to show: set when a load succeeds, cleared when the ad is dismissed or fails to
     * show, and polled by the show helper's beat.
     */
    private PicsJoinRewardAd mRewardAd;
    /**
     * Candidate currently loading; the load callbacks read it to know which ad succeeded or
     * failed.
     */
    private PicsJoinRewardAd mTempRewardAd;
    /**
     * Ads built from the ID list that passed allowedLoad, in list order, which is also the order
     * loads are tried.
     */
    private List<PicsJoinRewardAd>partAdList = new ArrayList<PicsJoinRewardAd>();
    /**
     * When true, the show beat stops rescheduling and a newly loaded ad is not shown.
     */
    private boolean isUserCancel;
    public static int ERROR_AD_LOAD_FAIL = 870;
    /**
     * Evaluates to 870 + 512 = 1382; reported when the queue runs out of loadable ads, while 870
     * means there were no ads at all.
     */
    public static int ERROR_NOT_ALLOW_LOAD = ERROR_AD_LOAD_FAIL+512;
    private RewardAdManager(String partname){
        this.partname = partname;
    }
    /**
     * Creates and stores a manager on the first request for a name; the second get simply returns
     * the object just put.
     */
    public static RewardAdManager getInstance(String partname){
        RewardAdManager manager = _HsInstance.get(partname);
        if(manager == null){
            manager = new RewardAdManager(partname);
            _HsInstance.put(partname, manager);
            manager = _HsInstance.get(partname);
        }
        return manager;
    }

    /**
     * Disposes each non-null ad in partAdList but leaves the list, mRewardAd and the load flags as
     * they are.
     */
    public void dispose() {
        for (PicsJoinRewardAd picsJoinRewardAd:partAdList) {
            if (picsJoinRewardAd != null) {
                picsJoinRewardAd.dispose();
            }
        }

    }

    /**
     * Supplies the list of ad IDs and types for a placement, always delivering it on the main
     * thread.
     */
    public class AdIDList {
        public Context mAdIDListContext;
        public String mAdIDListPartName;
        public AdIDList(Context context,String partname) {
            this.mAdIDListContext = context;
            this.mAdIDListPartName = partname;
        }
        /**
         * Debug replacement list: three entries carrying the same ID, all of type admob.
         */
        private List<LevelAdIdsBuild.IdsInfo> getAdmobTestIdList() {
            List<LevelAdIdsBuild.IdsInfo> idsList = new ArrayList<LevelAdIdsBuild.IdsInfo>();
            LevelAdIdsBuild.IdsInfo idsInfo1 = new LevelAdIdsBuild.IdsInfo();
            idsInfo1.setId("ca-app-pub-3940256099942544/5224354917");
            idsInfo1.setAdtype("admob");
            idsList.add(idsInfo1);

            LevelAdIdsBuild.IdsInfo idsInfo2 = new LevelAdIdsBuild.IdsInfo();
            idsInfo2.setId("ca-app-pub-3940256099942544/5224354917");
            idsInfo2.setAdtype("admob");
            idsList.add(idsInfo2);

            LevelAdIdsBuild.IdsInfo idsInfo3 = new LevelAdIdsBuild.IdsInfo();
            idsInfo3.setId("ca-app-pub-3940256099942544/5224354917");
            idsInfo3.setAdtype("admob");
            idsList.add(idsInfo3);
            return idsList;
        }
        /**
         * Builds the list through LevelAdIdsBuild using the manager's partname field rather than
         * mAdIDListPartName.
         */
        private List<LevelAdIdsBuild.IdsInfo> getPartNameNetIdList() {
            LevelAdIdsBuild buildInstance = LevelAdIdsBuild.creatLevelAdisBuild(this.mAdIDListContext,partname);
            return buildInstance.getIdlist();
        }

        /**
         * The network list is fetched on the executor even in debug mode, where it is then
         * replaced by the test list. The result is posted to the main looper, so listener code
         * runs on the main thread.
         */
        public void getIdList(final AdSetUpListener listener) {
            AdExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final List<LevelAdIdsBuild.IdsInfo> dataList =getPartNameNetIdList();
                    final List<LevelAdIdsBuild.IdsInfo> finalIdlist = isDebugMode?getAdmobTestIdList():dataList;

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener !=null) {
                                listener.onAdSetUpFinish(finalIdlist);
                            }
                        }
                    });

                }
            });
        }
    }


    /**
     * AdNowLoading answers a load call made while a load is running; HaveValidAd plus loadSucc
     * answer one made after a success; loadFail carries 870 or 1382.
     */
    public interface OnRewardAdManagerLoadListener {
        public void AdNowLoading();
        public void HaveValidAd();
        public void loadSucc();
        public void loadFail(int errorcode);
    }

    /**
     * Runs one load round at a time, guarded by isLoading and isLoaded.
     */
    public class RewardAdLoaderHelper {
        /**
         * Filled from partAdList at the start of each round and drained by doLoadNext, one ad per
         * attempt.
         */
        public Queue<PicsJoinRewardAd> mTaskQueue = new LinkedList<PicsJoinRewardAd>();
        public Activity mLoadActivity;
        public OnRewardAdManagerLoadListener mLoaderListener;

        private boolean isLoaded = false;
        private boolean isLoading =false;

        /**
         * The stored mListner is not used by the callbacks, which report to the helper's
         * mLoaderListener instead.
         */
        public class RewardAdLoadListener implements PicsJoinRewardAd.OnRewardAdLoadListener{
            private OnRewardAdManagerLoadListener mListner;
            public RewardAdLoadListener(OnRewardAdManagerLoadListener listener) {
                this.mListner = listener;
            }

            @Override
            public void loadSuccess() {
                // Position of the loaded ad in partAdList, used only for the debug log; -1 if it
                // is not there.
                int index = getRewardAdIndex(mTempRewardAd);
                if (isDebugMode) {
                    Log.v(TAG,"ad load success " + String.valueOf(index));
                }
                if(isShowToast || AdUtil.isEnableAdToast()){
                    // The ID is read before posting, so the toast names the ad that actually
                    // loaded.
                    final String pid = mTempRewardAd.mPid;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if(mContext!=null){
                                try{
                                    Toast.makeText(mContext, partname + ":" + pid + ":loaded", Toast.LENGTH_SHORT).show();
                                }catch (Exception e){}
                            }
                        }
                    });
                }
                // Releases the activity, promotes the candidate to the showable ad and flips the
                // flags, so the next loadAd returns through doWithLoaded without making a request.
                mLoadActivity = null;
                mRewardAd = mTempRewardAd;
                isLoading = false;
                isLoaded = true;
                if (!TextUtils.isEmpty(partname)) {
                    EventLogger.logEvent(partname+"_ad_load", "df", "ad_loaded");
                }
                if (mLoaderListener != null) {
                    mLoaderListener.loadSucc();
                }
            }
            private int getRewardAdIndex(PicsJoinRewardAd rewardAd) {
                Integer index = -1;
                for (int i = 0; i<partAdList.size();i++){
                    if (rewardAd == partAdList.get(i)) {
                       index = i;
                       break;
                    }
                }
                return index;
            }
            @Override
            public void loadFailed(){
                if (!TextUtils.isEmpty(partname)) {
                    EventLogger.logEvent(partname+"_ad_load", "df", "ad_fail");
                }
                if(isShowToast || AdUtil.isEnableAdToast()){
                    final String pid = mTempRewardAd.mPid;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if(mContext!=null){
                                try{
                                    Toast.makeText(mContext, partname + ":" + pid + ":load fail", Toast.LENGTH_SHORT).show();
                                }catch (Exception e){}
                            }
                        }
                    });
                }
                doLoadNext(mLoadActivity,mLoaderListener);
            }
        }
        /**
         * Empties partAdList at once and refills it only when the main-thread callback runs, so it
         * stays empty in between.
         */
        private void setupPartADlist(final Context context ){
            partAdList.clear();
            AdIDList adIDList = new AdIDList(context,partname);
            adIDList.getIdList(new AdSetUpListener() {
                @Override
                public void onAdSetUpFinish(List<LevelAdIdsBuild.IdsInfo> idlist) {
                    if (idlist != null && idlist.size() > 0) {
                        for (LevelAdIdsBuild.IdsInfo info : idlist) {
                            PicsJoinRewardAd rewardAd = RewardAdCreator.creatAd(context,info.getAdtype(), info.getId());
                            if (rewardAd.allowedLoad()){
                                partAdList.add(rewardAd);
                            }
                        }
                    }
                }
            });
        }
        /**
         * Three paths. After a success it reports the cached ad, while a load is running it
         * reports AdNowLoading, and otherwise it starts a new round. Example: the first call
         * fetches IDs, a second call during that round gets AdNowLoading, and a call after success
         * gets HaveValidAd then loadSucc.
         */
        public void loadAd(final Activity activity,final OnRewardAdManagerLoadListener listener) {
            // activity must be non-null; it is dereferenced before any state check.
            mContext = activity.getApplicationContext();
            if (isDebugMode) {
                Log.v(TAG,"loadAd method was call");
            }
            if (isLoaded && mRewardAd != null) {
                doWithLoaded(activity,listener);
                return;
            }

            if (isLoading) {
                doWithLoading(activity,listener);
                return;
            }

            // Resets the round state; the saved activity and listener are what loadFailed uses to
            // continue the chain.
            mLoadActivity = activity;
            mLoaderListener = listener;
            mTaskQueue.clear();
            isLoading = true;
            isLoaded = false;
            mRewardAd = null;
            // The list is empty on the first load and whenever no built ad passed allowedLoad, so
            // the IDs are fetched again in those cases.
            if (partAdList == null || partAdList.size()<=0) {
                AdIDList adIDList = new AdIDList(activity.getApplicationContext(),partname);
                adIDList.getIdList(new AdSetUpListener() {
                    @Override
                    public void onAdSetUpFinish(List<LevelAdIdsBuild.IdsInfo> idlist) {
                        if (idlist != null && idlist.size() > 0) {
                            for (LevelAdIdsBuild.IdsInfo info : idlist) {
                                PicsJoinRewardAd rewardAd = RewardAdCreator.creatAd(activity.getApplicationContext(),
                                        info.getAdtype(), info.getId());
                                if (rewardAd.allowedLoad()) {
                                    partAdList.add(rewardAd);
                                }
                            }
                        }
                        // Called even when the fetched list was empty, so the caller still gets
                        // loadFail(870) and isLoading is cleared.
                        startLoadAd(activity,listener);
                    }
                });

            }else {
                startLoadAd(activity,listener);
            }
        }
        /**
         * Queues every ad in list order and starts with the first; with none it reports 870 and
         * clears isLoading so a later loadAd can retry.
         */
        private void startLoadAd(Activity activity,final OnRewardAdManagerLoadListener listener) {
            if (partAdList.size() > 0) {
                for (int i = 0;i <partAdList.size();i++){
                    mTaskQueue.add(partAdList.get(i));
                }
                doLoadNext(activity, listener);
            }else {
                if (listener != null) {
                    listener.loadFail(ERROR_AD_LOAD_FAIL);
                }
                isLoading = false;
            }
        }
        private void doWithLoading(Context context,OnRewardAdManagerLoadListener listener) {
            if (isDebugMode) {
                Log.v(TAG,"loadAdWithStatus ad is loading");
            }
            if (listener != null) {
                listener.AdNowLoading();
            }
        }
        private void doWithLoaded(Activity activity,OnRewardAdManagerLoadListener listener) {
            if (isDebugMode) {
                Log.v(TAG,"loadAd: have ad loaded");
            }
            if (listener !=null) {
                listener.HaveValidAd();
                listener.loadSucc();
            }
        }

        /**
         * Ads whose allowedLoad has turned false since the list was built are skipped. Example:
         * with queue [A, B, C], A not allowed and B allowed, B is loaded and C waits for a failure
         * of B.
         */
        private void doLoadNext(final Activity activity,final OnRewardAdManagerLoadListener listener) {
            // take the next queued ad that is allowed to load
            mTempRewardAd = mTaskQueue.poll();
            while (mTempRewardAd!=null) {
                if (!mTempRewardAd.allowedLoad()) {
                    mTempRewardAd =  mTaskQueue.poll();
                    if (mTempRewardAd == null) {
                        break;
                    }
                }else {
                    break;
                }
            }

            // Queue exhausted: report 1382 and end the round with isLoaded still false, so
            // mRewardAd stays null.
            if (mTempRewardAd == null) {
                //if fail/ no ad /load ad limit
                if (listener !=null) {
                    listener.loadFail(ERROR_NOT_ALLOW_LOAD);
                }
                isLoading = false;
                return;
            }

            if (!TextUtils.isEmpty(partname)) {
                EventLogger.logEvent(partname+"_ad_load", "df", "ad_request");
            }
            // Outcomes arrive at RewardAdLoadListener.loadSuccess or loadFailed.
            mTempRewardAd.loadAd(activity,new RewardAdLoadListener(listener));
            if (isDebugMode) {
                Log.v(TAG,"ad load first ad");
            }
            if(isShowToast || AdUtil.isEnableAdToast()){
                final String pid = mTempRewardAd.mPid;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(mContext!=null){
                            try{
                                Toast.makeText(mContext, partname + ":" + pid + ":startload", Toast.LENGTH_SHORT).show();
                            }catch (Exception e){}
                        }
                    }
                });
            }
            // Timeout is armed only after the load request has been issued.
            mTempRewardAd.setupTimeOut();
        }
    }

    public interface OnRewardAdManagerShowAdListener{
        public void showSucc();
        public void showFail(int errorcode);
        public void onAdTimeOut();
        public void reloadAd();
        public void onAdClick();
        public void onAdColse();
        public void onAdEarn();
    }
    /**
     * A fresh helper is made for each showAd call; its Handler is bound to the calling thread's
     * Looper, so showAd must run on a thread that has one.
     */
    public class RewardAdShowHelper {
        public Handler handler = new Handler();
        public RewardAdLoaderHelper mShowAd_LoaderHelper;
        /**
         * Milliseconds of polling counted so far, in 300 ms steps, compared against overtime.
         */
        public long mPastTime = 0;
        public RewardAdShowHelper() {

        }

        /**
         * Clears mRewardAd after a dismiss or a failed show, so the next showAd triggers a new
         * load; click and not-ready events are not forwarded.
         */
        public class InnerAdShowListener implements PicsJoinRewardAd.OnRewardAdShowListener{
            public OnRewardAdManagerShowAdListener mInnerOnShowAdListener;
            public InnerAdShowListener(OnRewardAdManagerShowAdListener listener) {
                mInnerOnShowAdListener = listener;
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdNotReady() {

            }

            @Override
            public void onAdShowedFullScreenContent() {
                if (mInnerOnShowAdListener !=null) {
                    mInnerOnShowAdListener.showSucc();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(int errorcode) {
                if (mInnerOnShowAdListener !=null) {
                    mInnerOnShowAdListener.showFail(errorcode);
                }
                mRewardAd = null;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                if (mInnerOnShowAdListener !=null) {
                    mInnerOnShowAdListener.onAdColse();
                }
                mRewardAd = null;
            }

            @Override
            public void onUserEarnedReward(boolean earned, String rewardType) {
                if (mInnerOnShowAdListener !=null) {
                    mInnerOnShowAdListener.onAdEarn();
                }
            }
        }
        /**
         * Adds 300 before scheduling, so the counter runs one step ahead of the real wait. Example
         * with overtime 1000: checks see 300, 600 and 900 and reschedule, then the check at 1200
         * finds no ad and fires onAdTimeOut after about 1.2 s.
         */
        private void doOverTimeBeat(final Activity activity,final long overtime,final RewardAdLoaderHelper mShowAd_LoaderHelper,final OnRewardAdManagerShowAdListener listener) {
            mPastTime = mPastTime + 300;

            // Cancel is checked when scheduling; after the delay it is checked again only before
            // showing.
            if (isUserCancel) {
                return;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDebugMode) {
                        Log.v(TAG,"show ad do beat ："+ String.valueOf(mPastTime));
                    }
                    // Still waiting under the limit reschedules, over the limit with no ad times
                    // out, and any loaded ad ends polling and is shown.
                    if(mPastTime<overtime&&mRewardAd == null) {
                        doOverTimeBeat(activity,overtime,mShowAd_LoaderHelper,listener);
                    }else if(mPastTime>=overtime&&mRewardAd == null){
                        // With a null listener the timeout is neither logged nor reported, and
                        // polling simply stops.
                        if (listener != null) {
                            if (!TextUtils.isEmpty(partname)) {
                                EventLogger.logEvent(partname+"_ad_load", "df", "ad_watch_overtime");
                            }
                            listener.onAdTimeOut();
                        }

                    }else if(mRewardAd!=null){
                        if (isDebugMode) {
                            Log.v(TAG,"show ad beat ：get ad and begin show past time = " +  String.valueOf(mPastTime));
                        }
                        if (!isUserCancel) {
                            if(isShowToast || AdUtil.isEnableAdToast()){
                                final String pid = mRewardAd.mPid;
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            if(mContext!=null){
                                                Toast.makeText(mContext, partname + ":" + pid + ": show", Toast.LENGTH_SHORT).show();
                                            }
                                        }catch (Exception e){}
                                    }
                                });
                            }
                            mRewardAd.showAd(activity,new InnerAdShowListener(listener));
                        }
                    }

                }
            },300);
        }
        /**
         * Shows a cached ad at once, or tells the caller reloadAd and polls while a running or
         * newly started load fills mRewardAd. Polling ends after roughly overtime ms.
         */
        public void showAd(final Activity activity,final long overtime,final RewardAdLoaderHelper mShowAd_LoaderHelper, final OnRewardAdManagerShowAdListener listener){
            mPastTime = 0;
            this.mShowAd_LoaderHelper = mShowAd_LoaderHelper;
            // Clears any cancel left from an earlier show, since the flag lives on the shared
            // manager.
            setUserCancel(false);

            // Debug timeout mode polls without requesting a load, so it times out unless an ad was
            // already loaded.
            if (isDebugMode && isShowTimeOutMode) {
                doOverTimeBeat(activity,overtime,mShowAd_LoaderHelper,listener);
                return;
            }

            // A round is already running, so polling waits on its result instead of starting
            // another.
            if (mShowAd_LoaderHelper.isLoading) {
                if (listener!=null) {
                    listener.reloadAd();
                }
                if (isDebugMode) {
                    Log.v(TAG,"reward show Ad ： show showAd ad is loading and beat");
                }
                doOverTimeBeat(activity,overtime,mShowAd_LoaderHelper,listener);
                return;
            }

            if (mRewardAd == null) {
                if (listener!=null) {
                    listener.reloadAd();
                }
                if (isDebugMode) {
                    Log.v(TAG,"native show Ad ： show showAd ad is no ad reload and bet");
                }
                if (!TextUtils.isEmpty(partname)) {
                    EventLogger.logEvent(partname+"_ad_load", "df", "ad_watch_request");
                }
                // Loads with a null listener; the result is seen only through mRewardAd, and if
                // every ad fails the beat ends in onAdTimeOut.
                mShowAd_LoaderHelper.loadAd(activity,null);
                doOverTimeBeat(activity,overtime,mShowAd_LoaderHelper,listener);
            }else {
                if (isDebugMode) {
                    Log.v(TAG,"native show Ad ： sbow  showAd ad");
                }
                if (!isUserCancel) {
                    if(isShowToast || AdUtil.isEnableAdToast()){
                        final String pid = mRewardAd.mPid;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    Toast.makeText(mContext, partname + ":" + pid + ": show", Toast.LENGTH_SHORT).show();
                                }catch (Exception e){}
                            }
                        });
                    }
                    mRewardAd.showAd(activity,new InnerAdShowListener(listener));
                }
            }

        }
    }

    /**
     * Delegates to the shared loader, so load and showAd see the same state.
     */
    public void load(Activity activity,OnRewardAdManagerLoadListener listener) {
        mLoadAdHelper.loadAd(activity,listener);
    }
    public void setDebugMode() {
        isDebugMode = true;
    }
    public void setShowTimeOutMode() {
        isShowTimeOutMode = true;
    }
    public void setShowToast() {
        isShowToast = true;
    }
    /**
     * Setting true stops a pending show beat and keeps a late-loading ad from being shown; each
     * showAd resets it to false.
     */
    public void setUserCancel(boolean userCancel) {
        this.isUserCancel = userCancel;
    }

    public boolean isUserCancel() {
        return isUserCancel;
    }

    /**
     * One loader per manager, shared by all show calls, so a load started by load() can be picked
     * up by a later showAd.
     */
    public RewardAdLoaderHelper mLoadAdHelper = new RewardAdLoaderHelper();
    /**
     * overtime is the polling limit in milliseconds.
     */
    public void showAd(Activity activity, long overtime, OnRewardAdManagerShowAdListener listener){
        RewardAdShowHelper showAdHelper = new RewardAdShowHelper();
        showAdHelper.showAd(activity,overtime,mLoadAdHelper,listener);
    }
}
