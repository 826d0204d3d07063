/*
 * Defines the shared base for rewarded video ad sources. Subclasses load and show ads from one ad
 * network, report through the two nested listener interfaces, and record the load outcome in the
 * success and failure flags. A caller can start setupTimeOut alongside a load. After
 * getTimeOutTime seconds a background thread posts to mHandler, which calls loadFailed on the
 * stored load listener only if neither flag has been set by then.
 */
package com.miribex.levelad.rewardad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * 激励视频代理类
 */
public abstract class PicsJoinRewardAd {
    public static final String TAG = "RewardAd";
    /**
     * Read by the timeout handler and filled by subclasses through setOnRewardAdLoadListener, so a
     * timeout that fires with no listener set reports nothing.
     */
    public OnRewardAdLoadListener mLoadAdListener;
    public boolean isDebugMode = false;
    public String mPid;
    private boolean sameAsNextPriority = false;
    private boolean allowedLoad;
    private boolean loadFailed;
    private boolean loadSuccess;
    /**
     * 超时处理，未加载成功或失败时回调加载失败
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            /*防止延时过程中，数据已经加载成功或者失败*/
            if (isLoadSuccess()) {
                return;
            }
            if (isLoadFailed()) {
                return;
            }
            if (mLoadAdListener != null) {
                mLoadAdListener.loadFailed();
            }
        }
    };

    /**
     * 设置超时计时
     */
    public void setupTimeOut() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The timeout is in seconds, so the default of 10 gives a sleep of 10 * 1000 =
                    // 10000 ms; if the thread is interrupted the message is never sent and no
                    // timeout failure is reported.
                    Thread.sleep(getTimeOutTime() * 1000);
                    mHandler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * 配置出现优先级
     */
    public abstract int getShowPriority();

    /**
     * 类名-主要方便识别哪一家
     */
    public abstract String getClassname();

    /**
     * 初始是否允许加载
     */
    public abstract boolean initallow();

    /**
     * 设置上下文
     *
     * @param context
     */
    public void setContext(Context context) {

    }

    /**
     * 设置测试模式
     */
    public void setDebugMode() {
        this.isDebugMode = true;
    }

    public abstract void loadAd(Activity activity, final OnRewardAdLoadListener listener);

    public abstract void setOnRewardAdLoadListener(OnRewardAdLoadListener mLoadAdListener);

    public abstract void showAd(Activity activity, PicsJoinRewardAd.OnRewardAdShowListener adShowListener);


    public abstract void dispose();

    /*激励视频加载监听*/
    public interface OnRewardAdLoadListener {
        void loadSuccess();

        void loadFailed();
    }

    /*激励视频展示监听*/
    public interface OnRewardAdShowListener {
        void onAdShowedFullScreenContent();

        void onAdDismissedFullScreenContent();

        void onAdFailedToShowFullScreenContent(int type);

        /**
         * 奖励类型，发放奖励
         */
        void onUserEarnedReward(boolean isFillRequest, String classname);

        /**
         * 广告未准备
         */
        void onAdNotReady();

        void onAdClicked();
    }

    /**
     * 超时时间（秒）
     */
    public int getTimeOutTime() {
        return 10;
    }

    public boolean isLoadFailed() {
        return loadFailed;
    }

    public void setLoadFailed(boolean loadFailed) {
        this.loadFailed = loadFailed;
    }

    public boolean isLoadSuccess() {
        return loadSuccess;
    }

    public void setLoadSuccess(boolean loadSuccess) {
        this.loadSuccess = loadSuccess;
    }

    /**
     * A gate that subclasses can check before loading; the Admob subclass sets it from initallow
     * in its constructor.
     */
    public boolean allowedLoad() {
        return allowedLoad;
    }

    public void setAllowedLoad(boolean allowedLoad) {
        this.allowedLoad = allowedLoad;
    }
}
