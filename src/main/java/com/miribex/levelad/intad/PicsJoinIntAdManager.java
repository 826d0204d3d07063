/*
 * Runs a waterfall of interstitial ad units for one placement id and shows the first one that
 * loads. loadAd fetches the id list on AdExecutor and turns it into a queue through IntAdCreator.
 * startLoad then polls the queue one unit at a time; each failure's AdLoaderListenr polls the next
 * unit, and the first success stores mLoadedAd and sets isLoaded. showAd either shows the held ad
 * at once or starts a load and checks every 300 ms until an ad arrives or the timeout passes.
 * isLoading, isLoaded and mLoadedAd are shared by the load chain, the show helper and the show
 * callbacks, and one manager is kept per placement id.
 */
package com.miribex.levelad.intad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.miribex.levelad.AdSetUpListener;
import com.miribex.levelad.AdUtil;
import com.miribex.levelad.LevelAdIdsBuild;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import executor.AdExecutor;

public class PicsJoinIntAdManager {
    public static  String TAG = "IntAdManager";
    /**
     * Keyed by placement id; this class only adds entries and never removes them.
     */
    private static HashMap<String, PicsJoinIntAdManager> _HsInstance = new HashMap<>();
    /**
     * Application context saved by loadAd and read only by the debug toasts; null until the first
     * loadAd.
     */
    private Context mContext;
    private String mPId=null;
    /**
     * Units not yet tried, in id-list order; poll consumes them, so the queue shrinks as the chain
     * advances.
     */
    public Queue<PicsJoinIntAd> mWaterfallAdList = new LinkedList<>();
    /**
     * True from the start of a config fetch or chain until a unit succeeds or the queue runs out.
     */
    public boolean isLoading = false;
    /**
     * True from a successful load until the ad is shown or fails to show.
     */
    public boolean isLoaded = false;
    public PicsJoinIntAd mLoadedAd;
    /**
     * Reset to 0 by startLoad and incremented each time a failure moves on to the next unit.
     */
    public int mIndex = 0;
    public IntAdShowHelper mShowHelper = new IntAdShowHelper();
    /**
     * Set by cancelShowAd, cleared by showAd, and read only when a beat is about to be scheduled.
     */
    public boolean isCancelShowAd = false;
    public boolean isDebugMode = false;
    private boolean isShowToast = false;
    private PicsJoinIntAdManager(String pid)
    {
        mPId = pid;
    }
    /**
     * Creates the manager on the first request for a pid; later calls return that same instance.
     */
    public static PicsJoinIntAdManager getInstace(String pid){
        if(_HsInstance.get(pid) == null)
        {
            PicsJoinIntAdManager manager = new PicsJoinIntAdManager(pid);
            _HsInstance.put(pid,manager);
        }
        return _HsInstance.get(pid);
    }
    /**
     * Starts a chain: it removes the first queued unit and loads it with a new AdLoaderListenr,
     * which carries the activity and listener down the waterfall.
     */
    private void startLoad(Activity context, OnIntAdManagerLoadListener loadListener){
        if(mWaterfallAdList.size()==0)return;
        isLoading = true;
        mIndex=0;
        PicsJoinIntAd ad= mWaterfallAdList.poll();
        // Debug toasts are posted to the main looper and run inside try, so a toast that throws
        // does not disturb loading; the same pattern repeats below.
        if(isShowToast || AdUtil.isEnableAdToast()){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(mContext,mPId+":"+ad.mPid+":start load",Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                    }
                }
            });
        }
       ad.loadAd(context,new AdLoaderListenr(context,loadListener));
    }
    /**
     * An ignored call never invokes its listener: this happens while a fetch or chain is running
     * or while an ad is already held.
     */
    public void loadAd(Activity context, OnIntAdManagerLoadListener loadListener) {
        mContext = context.getApplicationContext();
        if(isLoading){
            return;
        }
        if(isLoaded){
            return;
        }
        try {
            // Polled units are not put back. A later load resumes with the units left after the
            // last one that loaded, and once the queue is empty the id list is fetched again.
            if (mWaterfallAdList != null && mWaterfallAdList.size() > 0) {
                startLoad(context, loadListener);
            } else {
                // Set while the config is built, so calls made meanwhile start no second chain.
                isLoading = true;
                intAdConfig(context.getApplicationContext(), new AdSetUpListener() {
                    @Override
                    public void onAdSetUpFinish(List<LevelAdIdsBuild.IdsInfo> idsList) {
                        // Cleared before startLoad. If the list is null or empty, nothing starts
                        // and no listener is called, so the next loadAd fetches the config again.
                        isLoading = false;
                        if (idsList == null || idsList.size() == 0) return;
                        for (int i = 0; i < idsList.size(); i++) {
                            LevelAdIdsBuild.IdsInfo idsInfo = idsList.get(i);
                            // Units are appended in list order, which sets the waterfall priority.
                            PicsJoinIntAd ad = IntAdCreator.creatIntAd(context.getApplicationContext(), idsInfo.getAdtype(), idsInfo.getId());
                            mWaterfallAdList.add(ad);
                        }
                        startLoad(context, loadListener);
                    }
                });
            }
        }catch (Exception ex){}

    }

    /**
     * Clearing the flag first keeps an earlier cancelShowAd from stopping this request's beats.
     */
    public void showAd(Activity context, long timeout, OnIntAdManagerShowAdListener showAdListener) {
        isCancelShowAd=false;
        mShowHelper.showAd(context,timeout,showAdListener);
    }
    /**
     * Shows the held ad, or waits for one by rescheduling a 300 ms beat; mPastTime sums the
     * scheduled delays, not measured time.
     */
    public class IntAdShowHelper{
        /**
         * A Handler built without a Looper binds to the looper of the thread that creates the
         * manager, so beats run on that thread.
         */
        public Handler handler = new Handler();
        public OnIntAdShowListener mIntAdShowListener;
        public long mPastTime;
        /**
         * mPastTime is raised before the beat runs. For timeout 1000 with no ad, the beats see
         * 300, 600 and 900 and keep waiting; the fourth sees 1200 and reports onAdTimeOut, so the
         * real wait is about 1200 ms.
         */
        private void doOverTimeBeat(Activity context, final long timeout, OnIntAdManagerShowAdListener showAdListener){
            mPastTime+=300;
            // Cancel is checked when the next beat is scheduled; cancelShowAd also removes a beat
            // that is already posted.
            if(isCancelShowAd)return;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isDebugMode)Log.v(TAG,"show int ad do beat ："+String.valueOf(mPastTime));
                    // While within the timeout, an ad that has arrived is shown at once; otherwise
                    // another beat is scheduled.
                    if(mPastTime < timeout){
                        if(getManager().mLoadedAd == null) {
                            doOverTimeBeat(context,timeout,showAdListener);
                        }else{
                            if(isDebugMode)Log.v(TAG,"show ad beat ：get ad and begin show past time = "+String.valueOf(mPastTime));
                            if(isShowToast || AdUtil.isEnableAdToast()) {
                                final String pid = mLoadedAd.mPid;
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mContext != null) {
                                            try {
                                                Toast.makeText(mContext, mPId + ":" + pid + ":show", Toast.LENGTH_SHORT).show();
                                            } catch (Exception ex) {
                                            }
                                        }
                                    }
                                });
                            }
                            getManager().mLoadedAd.showAd(context,mIntAdShowListener);
                        }
                    }else if(mPastTime >= timeout){
                        if(getManager().mLoadedAd == null){
                            if(showAdListener!=null){showAdListener.onAdTimeOut();}
                        }else{
                            if(isDebugMode)Log.v(TAG,"show ad beat ：get ad and begin show past time = "+String.valueOf(mPastTime));
                            if(isShowToast || AdUtil.isEnableAdToast()) {
                                final String pid = mLoadedAd.mPid;
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mContext != null) {
                                            try {
                                                Toast.makeText(mContext,mPId+":"+pid+":show",Toast.LENGTH_SHORT).show();
                                            } catch (Exception ex) {
                                            }
                                        }
                                    }
                                });}
                            getManager().mLoadedAd.showAd(context,mIntAdShowListener);
                        }
                    }
                }
            },300);
        }
        /**
         * Each call replaces mIntAdShowListener, so show events from any beat go to the most
         * recent caller's listener.
         */
        public void showAd(Activity context, final long timeout, OnIntAdManagerShowAdListener showAdListener){
            mPastTime=0;
            mIntAdShowListener= new OnIntAdShowListener(showAdListener);
            // A chain is already running, so no new load is started. With a timeout of 0 or less
            // no beat is scheduled either, and the ad that loads later waits for the next showAd.
            if(isLoading)
            {
                if(showAdListener!=null){showAdListener.reloadAd();}
                if(isDebugMode)Log.v(TAG,"Init show Ad ： show showAd ad is loading and beat");
                if(timeout>0){doOverTimeBeat(context,timeout,showAdListener);}
            } else if(mLoadedAd == null || !isLoaded)/**会进来反复加载的**/
            {
                if(showAdListener!=null){showAdListener.reloadAd();}
                if(isDebugMode)Log.v(TAG,"Init show Ad ： show showAd ad is no ad reload and bet");
                // Called with a null listener, so the load result reaches the caller only through
                // the beats.
                loadAd(context,null);
                if(timeout>0){doOverTimeBeat(context,timeout,showAdListener);}
            }else{
                if(isDebugMode)Log.v(TAG,"Int  show Ad ： sbow  showAd ad");
                if(isShowToast || AdUtil.isEnableAdToast()){
                    final String pid = mLoadedAd.mPid;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mContext != null) {
                                try {
                                    Toast.makeText(mContext, mPId + ":" + pid + ":show", Toast.LENGTH_SHORT).show();
                                } catch (Exception ex) {
                                }
                            }
                        }
                    });
                }
                mLoadedAd.showAd(context,mIntAdShowListener);
            }
        }

        /**
         * Returns the enclosing manager, whose fields are the same ones the helper reads
         * unqualified.
         */
        private PicsJoinIntAdManager getManager(){return PicsJoinIntAdManager.this;}
    }
    /**
     * Drops every pending beat on the helper's handler; a show that has already started and the
     * load chain both go on.
     */
    public void cancelShowAd(){
        isCancelShowAd = true;
        mShowHelper.handler.removeCallbacksAndMessages(null);
    }


    /**
     * Builds the id list on an AdExecutor thread, then posts the result to the main looper, so
     * onAdSetUpFinish and the following startLoad run on the main thread.
     */
    public void intAdConfig(final Context context, final AdSetUpListener listener){
        AdExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                LevelAdIdsBuild idList = LevelAdIdsBuild.creatLevelAdisBuild(context, mPId);
                final List<LevelAdIdsBuild.IdsInfo>  ids =  idList.getIdlist();
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null)
                        {
                            listener.onAdSetUpFinish(ids);
                        }
                    }
                });
            }
        });
    }
    /**
     * This manager always passes 0 to loadFail.
     */
    static public interface OnIntAdManagerLoadListener{
        public void loadSucc();
        public void loadFail(int index);
    }

    /**
     * reloadAd means no ready ad and a load is pending; onAdTimeOut means the wait ended without
     * an ad; showFail always receives 0.
     */
    static public interface OnIntAdManagerShowAdListener{

        public void onAdTimeOut();
        public void onAdColse();
        public void showSucc();
        public void showFail(int index);
        public void reloadAd();
        public void onAdClick();
    }


    /**
     * One instance per waterfall step; each failure creates the next one and passes on the same
     * activity and manager listener.
     */
    public class AdLoaderListenr implements PicsJoinIntAd.OnIntAdLoadListener {
        public Activity mInnerActivity ;
        public OnIntAdManagerLoadListener mInnerLoadListener;
        public AdLoaderListenr(Activity context, OnIntAdManagerLoadListener loadListener){
            mInnerActivity = context;
            mInnerLoadListener = loadListener;
        }
        @Override
        public void loadSuccess(final PicsJoinIntAd ad) {
            // A success ends the chain; units still queued stay there for a later load.
            isLoaded = true;
            isLoading = false;
            mLoadedAd = ad;
            if(isShowToast || AdUtil.isEnableAdToast()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext != null) {
                            try {
                                Toast.makeText(mContext, mPId + ":" + ad.mPid + ":loaded", Toast.LENGTH_SHORT).show();
                            } catch (Exception ex) {
                            }
                        }
                    }
                });
            }
            // Cleared once the chain ends, so this listener no longer references the activity.
            mInnerActivity = null;
            if(mInnerLoadListener!=null){mInnerLoadListener.loadSucc();}
        }

        @Override
        public void loadFailed(final PicsJoinIntAd ad, int index) {
            // The failed unit is dropped and the next one is loaded; the index argument is not
            // used.
            final PicsJoinIntAd nextAd = mWaterfallAdList.poll();
            if(nextAd!=null){
                mIndex++;
                if(isShowToast || AdUtil.isEnableAdToast()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(mContext,mPId+":"+nextAd.mPid+":start load",Toast.LENGTH_SHORT).show();
                            } catch (Exception ex) {
                            }
                        }
                    });
                }
                nextAd.loadAd(mInnerActivity,new AdLoaderListenr(mInnerActivity,mInnerLoadListener));
                return;
            }
            if(isShowToast || AdUtil.isEnableAdToast()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext != null) {
                            try {
                                Toast.makeText(mContext, mPId + ":" + ad.mPid + ":load fail", Toast.LENGTH_SHORT).show();
                            } catch (Exception ex) {
                            }
                        }
                    }
                });
            }
            // Queue exhausted: the chain ends with loadFail(0), and since the queue is now empty
            // the next loadAd fetches the config again.
            mInnerActivity = null;
            isLoaded = false;
            isLoading = false;
            if(mInnerLoadListener!=null){mInnerLoadListener.loadFail(0);}
        }
    }
    /**
     * Forwards one show request's ad events to the caller's manager listener and updates the
     * held-ad state.
     */
    public class OnIntAdShowListener implements PicsJoinIntAd.OnIntAdShowListener{
        public OnIntAdManagerShowAdListener adManagerShowAdListener;
        public OnIntAdShowListener(OnIntAdManagerShowAdListener adlistener){
            adManagerShowAdListener = adlistener;
        }
        @Override
        public void onAdClose(PicsJoinIntAd ad) {
            if(adManagerShowAdListener != null){adManagerShowAdListener.onAdColse();}
        }

        @Override
        public void onAdShowed(PicsJoinIntAd ad) {
            // Cleared before showSucc, so a loadAd from the caller's showSucc loads the next ad;
            // the manager does not reload on its own after a show.
            mLoadedAd = null;
            isLoaded =false;
            if(adManagerShowAdListener != null){adManagerShowAdListener.showSucc();}
        }

        @Override
        public void onAdNull(PicsJoinIntAd ad) {
            // Unlike a show failure, this keeps mLoadedAd and isLoaded as they were.
            if(adManagerShowAdListener != null){adManagerShowAdListener.showFail(0);}
        }

        @Override
        public void onAdShowFail(PicsJoinIntAd ad) {
            // The caller is told before the ad is cleared, so a loadAd made inside showFail
            // returns early while isLoaded is still true.
            if(adManagerShowAdListener != null){adManagerShowAdListener.showFail(0);}
            mLoadedAd = null;
            isLoaded =false;
        }

        @Override
        public void onClicked(PicsJoinIntAd ad) {
            if(adManagerShowAdListener != null){adManagerShowAdListener.onAdClick();}
        }
    }
    /**
     * Turns on the Log.v beat logs; this class offers no call to turn them off.
     */
    public void setDebugMode(){
        isDebugMode = true;
    }
    /**
     * Toasts also appear whenever AdUtil.isEnableAdToast() returns true, whatever this flag says.
     */
    public void setShowToast(boolean showToast){
        isShowToast = showToast;
    }
}
