/*
 * Keeps one native-ad manager per part name and runs a waterfall: it fetches the part's configured
 * ad ids on a background executor, turns them into INativeAd instances, and tries them in order
 * until one loads. AdLoaderHelper owns the loading state (isLoading, isLoaded, the queue) and
 * stores the winner in the manager's mNativeAd. ShowAdHelper consumes that field, showing it at
 * once or polling every 300 ms until it appears or the caller's timeout passes. Each shown ad is
 * cleared, so the next show or load starts a new waterfall, and optional toasts trace the steps on
 * the main thread.
 */
package com.miribex.levelad.nativead;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.miribex.levelad.AdSetUpListener;
import com.miribex.levelad.AdUtil;
import com.miribex.levelad.LevelAdIdsBuild;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import adcommon.AdBaseInfo;
import adcommon.LoadTimer;
import executor.AdExecutor;

public class BoxNatvieAdManager{

    /**
     * Passed to loadFail when the queue runs out without any ad whose allowedLoad accepts loading.
     */
    public static int ERROR_NOT_ALLOW_LOAD=1382;
    private static final String TAG="NatvieAdManger";
    private static final String TAG2="NatvieShowAdBeat";
    private boolean isAdShowed =false;
    private boolean isShowToast =false;

    public static int ERROR_AD_LOAD_FAIL=870;
    /**
     * Cache keyed by part name; getInstance fills it, and nothing in this class removes entries.
     */
    private static HashMap<String,BoxNatvieAdManager> _HsInstance=new HashMap();
    private String partname;
    public LoadTimer mLoadTimeFlurry;

    public AdLoaderHelper mAdLoaderHelper=new AdLoaderHelper();
    /**
     * The ad that loaded and waits to be shown; set by the load listener, cleared after each show.
     */
    private INativeAd mNativeAd;
    /**
     * The ad the waterfall is currently trying; its pid labels the debug toasts, including the
     * show toast for whichever ad last loaded.
     */
    private INativeAd mTempUesAd;
    private Context mContext;
    public boolean isDebugMode=false;//debug 模式开关 用于 log
    public void setDebugMode(){
        isDebugMode=true;
    }
    private BoxNatvieAdManager(Context context, String partname){
        this.mContext=context;
        this.partname=partname;



    }

    public void setShowToast(boolean isShowToaste){this.isShowToast=isShowToaste;}
    /**
     * The context is kept only when the part name is seen for the first time; later calls with the
     * same name return the cached manager with its original context. Example:
     * getInstance(a,"home") then getInstance(b,"home") both give a manager that loads with a.
     */
    public static BoxNatvieAdManager getInstance(Context context, String partname){

        BoxNatvieAdManager boxNatvieAdManager=_HsInstance.get(partname);

        if(boxNatvieAdManager==null){
            boxNatvieAdManager=new BoxNatvieAdManager(context,partname);
            _HsInstance.put(partname,boxNatvieAdManager);
            boxNatvieAdManager=_HsInstance.get(partname);
        }

        return boxNatvieAdManager;
    }

    /**
     * A fresh ShowAdHelper is made per call, so each show has its own elapsed-time counter and
     * layout id while sharing the manager's loader and mNativeAd.
     */
    public void showAd(Activity activity, ViewGroup adContainer, final long overfTime,int mayoutResId,final NativeAdMangerShowAdListener listener){
        if(isDebugMode){
            Log.v(TAG,"native show Ad ： show showAd method was call");
        }

        new ShowAdHelper().showAd(activity,adContainer,overfTime,mayoutResId,mAdLoaderHelper,listener);

    }

    public void setTestLevelGroups(String testLevelGroups){
    }

    /**
     * The helper ignores this context argument in every branch; loading always goes through the
     * context stored at construction.
     */
    public void loadAd(Context context, final NativeAdMangerLoadAdListener listener ){

        mAdLoaderHelper.loadAd(context, listener);
    }

    /**
     * In this class reloadAd is sent when a show has to wait for loading, showSucc when the shown
     * ad reports an impression, and showFail(0) when the wait times out.
     */
    public interface NativeAdMangerShowAdListener{
        void onAdColse();
        void onAdClick();
        void showSucc();
        void showFail(int erroCode);
        void reloadAd();
    }
    /**
     * loadFail receives -1 when no ids are configured, ERROR_NOT_ALLOW_LOAD when no queued ad may
     * load, and 0 when every tried ad failed; HaveValidAd and AdNowLoading answer calls made while
     * an ad is already loaded or loading.
     */
    public interface NativeAdMangerLoadAdListener {
        void loadSucc();
        void loadFail(int code);
        void HaveValidAd();
        void AdNowLoading();
    }
    public class AdLoaderHelper {

        private boolean isLoaded =false;
        private boolean isLoading=false;
        /**
         * Built once from the configured ids and reused by later loads, which copy it into
         * mTaskQueue again instead of fetching ids.
         */
        private List<INativeAd> partAdList=new ArrayList<>();
        public Queue<INativeAd> mTaskQueue=new LinkedList<INativeAd>();
        /**
         * Only the listener of the call that started the current waterfall; calls that arrive
         * while loading get AdNowLoading and are not remembered.
         */
        public NativeAdMangerLoadAdListener mLoadlistener;

        public boolean getIsLoaded() {
            return isLoaded;
        }

        public boolean getIsLoading() {
            return isLoading;
        }

        /**
         * Takes ads from the front of the queue, dropping any whose allowedLoad is false, and
         * starts loading the first allowed one; its load listener either calls back here on
         * failure or ends the waterfall. Example: queue [A not allowed, B allowed] loads B and
         * leaves the queue empty.
         */
        private void doLoadNext() {


            mTempUesAd = mTaskQueue.poll();
             while(mTempUesAd!=null && !mTempUesAd.allowedLoad()){
                 mTempUesAd = mTaskQueue.poll();
                 if(mTempUesAd==null){
                     break;//不继续
                 }
             }
             // Reached with an empty queue, e.g. when every configured ad was filtered out;
             // clearing isLoading lets the next loadAd start over.
             if(mTempUesAd==null){
                 if(mLoadlistener != null){

                     mLoadlistener.loadFail(ERROR_NOT_ALLOW_LOAD);
                 }
                 isLoading=false;
                 return;
             }



            if(isShowToast ||AdUtil.isEnableAdToast()){
                final String pid = mTempUesAd.mPid;
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext != null){
                            try {
                                Toast.makeText(mContext, partname + ":" + pid + ":start load", Toast.LENGTH_SHORT).show();
                            }
                            catch (Exception e){

                            }
                        }

                    }
                });
            }
            mTempUesAd.loadAd(mContext, new AdLoaderLitener());
            if(isDebugMode){
                Log.v(TAG,"ad load ad: "+String.valueOf(partAdList.size()-mTaskQueue.size()));
            }
            mTempUesAd.setupTimeOut();
        }

        public void loadAd(final Context context, final NativeAdMangerLoadAdListener listener){

            if(isDebugMode){
                Log.v(TAG,"native load Ad ： method was call");
            }


            // An ad that is loaded but already shown leaves mNativeAd null, so this falls through
            // to a new waterfall instead of reporting success.
            if(isLoaded &&mNativeAd!=null){
                doLoadedAction(mContext,listener);
            }else if(isLoading){
                doLoadingAction(mContext,listener);
            }else{
                // Resets all waterfall state before starting; mLoadlistener is replaced here, so
                // the caller of this start is the one told about the outcome.
                mTaskQueue.clear();
                isLoading =true;
                isLoaded =false;
                mNativeAd=null;
                isAdShowed =false;
                mLoadlistener =listener;

                // Only a load with an empty cached list needs the id lookup; otherwise the cached
                // ad list is reused.
                if(partAdList !=null && partAdList.size()>0){
                    startLoad();
                }else{
                    setupAdTask(mContext, new AdSetUpListener() {
                        @Override
                        public void onAdSetUpFinish(List<LevelAdIdsBuild.IdsInfo> list) {

                            if(list!=null&&list.size()>0){

                                for(LevelAdIdsBuild.IdsInfo tmpids:list){
                                    INativeAd tmpad= NativeAdCreator.creatNatvie(mContext,tmpids.getAdtype(),tmpids.getId());

                                    // Ads that refuse loading at creation are never added; if all
                                    // refuse, partAdList stays empty and startLoad ends with
                                    // ERROR_NOT_ALLOW_LOAD.
                                    if(tmpad.allowedLoad()){
                                        partAdList.add(tmpad);
                                    }

                                }
                            }else{
                                // A null or empty id list ends the attempt with -1 and clears
                                // isLoading; partAdList stays empty, so the next loadAd asks for
                                // ids again.
                                if(listener!=null){
                                    listener.loadFail(-1);
                                }
                                isLoading=false;
                                return;
                            }
                            startLoad();
                        }


                    });

                }



            }
        }

        /**
         * Reads the id list off the main thread through AdExecutor, then hands it to the listener
         * on the main looper, so onAdSetUpFinish runs on the main thread.
         */
        public void setupAdTask(final Context context, final AdSetUpListener listener){


            AdExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    LevelAdIdsBuild  mLevelAdIdsBuild=LevelAdIdsBuild.creatLevelAdisBuild(context,partname);
                    final List<LevelAdIdsBuild.IdsInfo> list= mLevelAdIdsBuild.getIdlist();

                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            if(listener!=null){
                                listener.onAdSetUpFinish(list);
                            }
                        }
                    });

                }
            });

        }

        private void doLoadedAction(Context context, NativeAdMangerLoadAdListener listener){
            if(isDebugMode){
                Log.v(TAG,"native load ad： have ad loaded");
            }
            if(listener != null){
                listener.HaveValidAd();
                listener.loadSucc();
            }

        }

        private void doLoadingAction(final Context context, final NativeAdMangerLoadAdListener listener){
            if(isDebugMode){
                Log.v(TAG,"native load ad ： ad is loading");
            }
            if(listener != null){
                listener.AdNowLoading();
            }
        }
        public void tmpSetPartAdList(){
        }
        /**
         * The load timer is labelled by the first ad in the list: "applovin" when it is a
         * PicsJoinNativeAdPartApplovin, otherwise "admob", which is also the label for an empty
         * list.
         */
        private void startLoad(){

            String type1st="admob";
            if(partAdList !=null && partAdList.size()>0){



                for(int i = 0; i< partAdList.size(); i++){
                    mTaskQueue.add(partAdList.get(i));
                }
                INativeAd firstad= partAdList.get(0);
                if(firstad!=null && firstad instanceof PicsJoinNativeAdPartApplovin){
                    type1st="applovin";
                }else{
                    type1st="admob";
                }

            }


            mLoadTimeFlurry=new LoadTimer(type1st,partname);
            mLoadTimeFlurry.startTime= (new Date()).getTime();

            doLoadNext();
        }

        public class AdLoaderLitener implements INativeAd.onIntAdLoadListener {

            @Override
            public void loadFailed(INativeAd ad, int errorCode) {
                // With the queue empty the failed ad was the last candidate, so the whole
                // waterfall fails with 0 and the timer reports; otherwise the next candidate is
                // tried.
                if(mTaskQueue.size()==0){
                    isLoading =false;
                    isLoaded =false;
                    if(isDebugMode){
                        Log.v(TAG,"native load ad ： ad load all ad fail");
                    }
                    if(mLoadlistener != null){
                        mLoadlistener.loadFail(0);
                    }
                    if(mLoadTimeFlurry!=null){
                        mLoadTimeFlurry.report();
                    }
                    return;
                }else{
                    if(isShowToast ||AdUtil.isEnableAdToast()){
                        final String pid = mTempUesAd.mPid;
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mContext != null){
                                    try {
                                        Toast.makeText(mContext, partname + ":" + pid + ":load fail", Toast.LENGTH_SHORT).show();
                                    }
                                    catch (Exception e){

                                    }
                                }

                            }
                        });
                    }
                    if(isDebugMode){
                        Log.v(TAG,"native load ad ： ad load fail");
                    }
                    doLoadNext();
                }
            }

            @Override
            public void loadSuccess(INativeAd ad) {
                // Success ends the waterfall even if candidates remain in mTaskQueue; they are
                // cleared when the next waterfall starts.
                isLoading =false;
                isLoaded =true;
                mNativeAd=ad;
                if(isDebugMode){
                    Log.v(TAG,"native load ad ： ad load success");
                }
                if(mLoadlistener != null){
                    mLoadlistener.loadSucc();

                }
                if(mLoadTimeFlurry!=null){
                    mLoadTimeFlurry.report();
                }
                if(isShowToast ||AdUtil.isEnableAdToast()){
                    final String pid = mTempUesAd.mPid;
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mContext != null){
                                try {
                                    Toast.makeText(mContext, partname + ":" + pid + ":loaded", Toast.LENGTH_SHORT).show();
                                }
                                catch (Exception e){

                                }
                            }

                        }
                    });
                }
            }

        }
    }

    /**
     * Polls for a loaded ad in 300 ms steps; mPastTime sums the nominal step lengths, not measured
     * time.
     */
    public class ShowAdHelper{
        public long mPastTime;
        public int mLayoutResID;
        public Handler handler=new Handler();
        /**
         * The 300 ms is added before the delay is posted, so each run compares the time that will
         * have passed by then. Example with overTime 1000: runs see 300, 600 and 900 and keep
         * waiting, the run at 1200 reports showFail(0); an ad that appears earlier is shown on the
         * next run.
         */
        private void doOverTimeBeat(final Activity activity, final ViewGroup adContainer, final long overTime, final NativeAdMangerShowAdListener listener){

            mPastTime=mPastTime+300;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isDebugMode){
                        Log.v(TAG,"show ad do beat ："+String.valueOf(mPastTime));
                    }


                    if(mPastTime<overTime&&mNativeAd==null){
                        doOverTimeBeat(activity,adContainer,overTime,listener);
                    }else if(mPastTime>=overTime&&mNativeAd==null){
                        if(listener!=null){
                            listener.showFail(0);
                        }
                        return;
                    }else if(mNativeAd!=null){

                        if(isShowToast ||AdUtil.isEnableAdToast()){
                            final String pid = mTempUesAd.mPid;
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mContext != null){
                                        try {
                                            Toast.makeText(mContext, partname + ":" + pid + ":show", Toast.LENGTH_SHORT).show();
                                        }
                                        catch (Exception e){

                                        }
                                    }

                                }
                            });
                        }

                        Log.v(TAG,"show ad beat ：get ad and begin show past time = "+String.valueOf(mPastTime));

                        // Shows with the layout id saved by showAd; the beat stops after this, and
                        // mNativeAd is cleared so the same ad is not shown twice.
                        mNativeAd.showAd(activity, adContainer, mLayoutResID, new AdShowListener(){

                            @Override
                            public void onAdImpressing() {
                                super.onAdImpressing();
                                if(listener!=null){
                                    listener.showSucc();
                                }
                            }
                        });
                        mNativeAd=null;
                    }
                }
            },300);


        }
        private void getNextPidByAdBaseInfo(AdBaseInfo adBaseInfo){
            if(adBaseInfo!=null&&adBaseInfo.target!=null){
                adBaseInfo.pid.compareTo("");
            }
        }
        /**
         * Empty implementation so the anonymous listeners in this class override only the
         * callbacks they use.
         */
        public class AdShowListener implements INativeAd.onIntAdShowListener{

            @Override
            public void onAdClose() {

            }

            @Override
            public void onAdOpen() {

            }

            @Override
            public void onAdImpressing() {

            }

            @Override
            public void onAdNull() {

            }

            @Override
            public void onClicked() {

            }

        }
        private void doShowAdAction( Activity activity,  ViewGroup adContainer,  int mayoutResId,final NativeAdMangerShowAdListener listener){
            mNativeAd.showAd(activity, adContainer, mayoutResId, new AdShowListener(){

                @Override
                public void onAdImpressing() {
                    super.onAdImpressing();
                    if(listener!=null){
                        listener.showSucc();
                    }

                    mNativeAd.getAdInfo();

                }
            });
            mNativeAd=null;
        }

        /**
         * Three cases: a load in progress is waited for, no ad starts a load without a load
         * listener and waits for it, and a ready ad is shown right away. In the first two cases
         * the caller gets reloadAd before the wait begins.
         */
        public void showAd(Activity activity, ViewGroup adContainer, final long overTime, int mayoutResId, final AdLoaderHelper mAdLoaderHelper, final NativeAdMangerShowAdListener listener){

            mPastTime=0;
            mLayoutResID=mayoutResId;
            // The manager passes its own helper here, so this assignment keeps the same instance.
            BoxNatvieAdManager.this.mAdLoaderHelper=mAdLoaderHelper;
            if(mAdLoaderHelper.isLoading){
                if(listener!=null){
                    listener.reloadAd();

                }
                if(isDebugMode){
                    Log.v(TAG,"native show Ad ： show showAd ad is loading and beat");
                }
                doOverTimeBeat(activity,adContainer,overTime,listener);
            }else if(mNativeAd== null ){

                if(listener!=null){
                    listener.reloadAd();

                }
                if(isDebugMode){
                    Log.v(TAG,"native show Ad ： show showAd ad is no ad reload and bet");
                }
                // No load listener is passed; the beat notices the result by watching mNativeAd.
                mAdLoaderHelper.loadAd(mContext,null);
                doOverTimeBeat(activity,adContainer,overTime,listener);
            }else{
                if(isDebugMode){
                    Log.v(TAG,"native show Ad ： sbow  showAd ad");
                }


                if(isShowToast ||AdUtil.isEnableAdToast()){
                    final String pid = mTempUesAd.mPid;
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mContext != null){
                                try {
                                    Toast.makeText(mContext, partname + ":" + pid + ":show", Toast.LENGTH_SHORT).show();
                                }
                                catch (Exception e){

                                }
                            }

                        }
                    });
                }

                mNativeAd.showAd(activity, adContainer, mayoutResId, new AdShowListener(){

                    @Override
                    public void onAdImpressing() {
                        super.onAdImpressing();
                        if(listener!=null){
                            listener.showSucc();
                        }

                    }

                    @Override
                    public void onAdNull() {
                        super.onAdNull();
                    }

                    @Override
                    public void onAdOpen() {
                        super.onAdOpen();
                    }
                });
                // Cleared after showing so that isLoaded, which stays true, does not make the next
                // loadAd report success.
                mNativeAd=null;
            }


        }

    }
}
