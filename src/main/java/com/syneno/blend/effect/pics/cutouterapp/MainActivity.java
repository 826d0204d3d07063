/*
 * Serves as the home screen: it fetches effect groups on a worker thread, observes the shared
 * CutResRepository, and builds a horizontal tab strip plus a pager with one grid per group once
 * notified. A tapped item goes through onEffectSelected, which opens it directly for pro users and
 * unlocked items, and otherwise gates it behind a reward ad or the billing screen. openEffect then
 * launches CutPhotoSelector at once if the content is on disk, or starts a download and a hint
 * animation. The download callback and a two-second timer share selectedRes, downloading and
 * delayElapsed, and whichever finishes second launches the selector.
 */
package com.syneno.blend.effect.pics.cutouterapp;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.AppHelpers;
import com.bumptech.glide.Glide;
import com.miribex.levelad.rewardad.RewardAdManager;
import com.syneno.blend.effect.pics.cutout.R;
import com.syneno.blend.effect.pics.cutouterapp.bill.BillingActivity;
import com.syneno.blend.effect.pics.cutouterapp.levelpart.effectrewardad.RewardAdController;

import app.cutout.listeners.CutResRepository;
import app.cutout.listeners.CutResTasks;
import app.cutout.listeners.FetchMaterialRunnable;
import app.cutout.listeners.HideViewRunnable;
import app.cutout.listeners.SetupCutGroupsRunnable;
import app.cutout.listeners.MainItemSpacingDecoration;
import app.cutout.listeners.MainPageChangeListener;
import app.cutout.listeners.ShowViewRunnable;
import app.cutout.listeners.ViewPagerAdapter;

import downloader.TaskExecutors;
import app.cutout.ui.ToastUtils;

import prefs.PrefsHolder;
import ad.InterstitialAdHelper;
import adcheck.AdFinishChecker;
import analytics.AnalyticsReporter;
import permissioncheck.PermissionUtil;
import core.AppContextHolder;
import task.DownloadCallback;
import task.DownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;

/**
 * Implements Observer so the repository can call update() when a fetch finishes.
 */
public class MainActivity extends AppCompatActivity implements Observer {

    /**
     * Created only for non-pro users in onCreate and null otherwise, which is why onKeyDown and
     * onEffectSelected check it.
     */
    public RewardAdController rewardAdHelper;
    public RecyclerView topRecycler;
    public ViewPager effectPager;
    public CutTabAdapter groupAdapter;
    public ViewPagerAdapter pagerAdapter;
    /**
     * Set on the first item tap, so onStop reports a home exit only while nothing has been tapped.
     */
    public boolean effectClicked = false;

    /**
     * The last tapped resource; it is read later by the reward, billing-result and download
     * callbacks, which all act on this field rather than on a parameter.
     */
    public CutRes selectedRes = null;

    /**
     * Time in milliseconds of the back press that last showed the exit toast.
     */
    public long lastBackPressTime = 0;

    public View networkErrorLayout;
    public ProgressBar progressBar;
    public TextView refreshButton;
    public TextView networkErrorTitle;
    public TextView networkErrorMessage;

    /**
     * The download and the two-second timer each run asynchronously; these two flags let whichever
     * completes second launch the selector.
     */
    public boolean downloading = false;
    public boolean delayElapsed = false;

    /**
     * Registered only for non-pro users, so it stays null for pro users and onWatchClicked checks
     * it before launching.
     */
    public ActivityResultLauncher<Intent> billingLauncher;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);

            try {
                // An Exception here is only reported as an analytics event and the screen
                // continues, while a thrown Error finishes the activity.
                GPUImageNativeLibrary.initGpuNativeLibrary(this);
            } catch (Exception e) {
                HashMap<String, String> params = new HashMap<>();
                params.put("gpu_init","fail");
                AnalyticsReporter.logEvent("Exception",params);
            }catch(Error e){
                finish();
                return;
            }

            topRecycler = findViewById(R.id.recyclerview_top);
            effectPager = findViewById(R.id.view_pager);
            networkErrorLayout = findViewById(R.id.ly_network_error);
            progressBar = findViewById(R.id.progressBar);
            refreshButton = findViewById(R.id.click_refresh);
            networkErrorTitle = findViewById(R.id.txt_network1);
            networkErrorMessage = findViewById(R.id.txt_network2);

            findViewById(R.id.iv_home_set).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent settingIntent = new Intent(MainActivity.this, SettingActivity.class);
                    startActivity(settingIntent);
                }
            });
            findViewById(R.id.iv_home_pro).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent billingIntent = new Intent(MainActivity.this, BillingActivity.class);
                    startActivity(billingIntent);
                }
            });
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-fetches only when connected: it shows the progress bar, hides the error
                    // layout and runs the fetch on a worker thread, and the result arrives later
                    // through update().
                    if (isNetworkConnected(MainActivity.this)) {
                        View progressBar=findViewById(R.id.progressBar);
                        progressBar.post(new ShowViewRunnable(progressBar));
                        networkErrorLayout.setVisibility(View.GONE);
                        CutResRepository repository = CutResRepository.getInstance();
                        TaskExecutors.worker().execute(new FetchMaterialRunnable(repository, MainActivity.this));
                    } else {
                        ToastUtils.showToast(MainActivity.this, "Please check the network.");
                    }
                }
            });

            // Free users get reward ads and a way back from the billing screen
            if (!CutouterApplication.proState.getValue()) {
                initRewardAd();
                // Registration happens in onCreate because activity result launchers must be
                // registered before the activity starts. A purchase reopens selectedRes only when
                // the result is RESULT_OK and the "billing_result" extra is true; a missing data
                // intent throws inside the try and is only printed.
                billingLauncher = registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            if (result.getResultCode() == RESULT_OK) {
                                try {
                                    boolean purchaseSuccess = result.getData().getBooleanExtra("billing_result", false);
                                    if (purchaseSuccess) {
                                        openEffect(selectedRes);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }

            // Starts with the hint animation hidden, since the download callbacks treat a visible
            // animation as a pending open.
            hideDownloadAnim();

            // Registering before the fetch is submitted means that fetch's notification reaches
            // update().
            CutResRepository.getInstance().addObserver(this);
            CutResRepository repository = CutResRepository.getInstance();
            TaskExecutors.worker().execute(new FetchMaterialRunnable(repository, MainActivity.this));

            AppHelpers.logEvent(MainActivity.this,"home_show_first");

        } catch (Exception ex) {
            // An Exception or Error from setup finishes the activity.
            finish();
            ex.printStackTrace();
        }catch(Error e){
            finish();
            return;
        }

        // Creates the shared holders if needed, then counts launches; for example a stored value
        // of 3 becomes 4.
        if (AppContextHolder.instance == null) {
            AppContextHolder.instance = new AppContextHolder(this);
        }
        Context appContext = AppContextHolder.instance.context;
        if (PrefsHolder.instance == null) {
            PrefsHolder.instance = new PrefsHolder(appContext);
        }
        PrefsHolder prefs = PrefsHolder.instance;
        int count = prefs.prefs.getInt("SP_ENTER_APP_TIMES", 0);
        count++;
        prefs.prefs.edit().putInt("SP_ENTER_APP_TIMES", count).apply();

        // The lifecycle-bound observer hides the pro button for pro users, shows it for free
        // users, and ignores a null state.
        CutouterApplication.proState.observe(this, isPro -> {
            if (isPro != null) {
                if (isPro) {
                    findViewById(R.id.iv_home_pro).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.iv_home_pro).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Unregistering stops the repository from calling update() on a destroyed activity.
        CutResRepository.getInstance().deleteObserver(this);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are handled in order: the reward ad controller first, then a visible
        // download animation, then the double-tap exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (rewardAdHelper != null && rewardAdHelper.handleBackPress()) {
                return true;
            }
            // Hiding the animation also cancels the pending open, because both the success and
            // timer paths launch the selector only while the animation is visible.
            if (findViewById(R.id.download_anim).getVisibility() == View.VISIBLE) {
                hideDownloadAnim();
                return true;
            }
            // A second press within 2000 ms exits. For example, a press at 10000 shows the toast;
            // a press at 11500 gives 1500, which is not over 2000, so the activity finishes; a
            // press at 12500 instead would show the toast again.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(getApplicationContext(), "Tap again to exit app!", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 resumes CutResTasks.currentTask and code 2 resumes
        // CutResTasks.pendingTask, but only when every permission was granted. The reference is
        // cleared either way, so the task never runs twice.
        switch (requestCode) {
            case 1:
                if (PermissionUtil.allGranted(grantResults)) {
                    if (CutResTasks.currentTask != null) {
                        CutResTasks.currentTask.refresh();
                    }
                }
                CutResTasks.currentTask = null;
                break;
            case 2:
                if (PermissionUtil.allGranted(grantResults)) {
                    if (CutResTasks.pendingTask != null) {
                        CutResTasks.pendingTask.refresh();
                    }
                }
                CutResTasks.pendingTask = null;
                break;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Loads ads only when the pro state is known to be false; a null state loads nothing.
        if (Boolean.FALSE.equals(CutouterApplication.proState.getValue())) {
            RewardAdManager.getInstance("base_rewardad").load(this, null);
            InterstitialAdHelper.preloadAd(this);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Logs an exit without any item tap.
        if (!effectClicked) {
            AppHelpers.logEvent(MainActivity.this,"home_none_exit");
        }
    }

    /**
     * Clearing the drawable also stops the hint animation image; any exception here is ignored.
     */
    public final void hideDownloadAnim() {
        try {
            findViewById(R.id.download_anim).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.load_hint_image)).setImageDrawable(null);
        } catch (Exception ex) {
        }
    }

    // Opens the selector once the download is done and the hint animation has shown for two seconds
    public final DownloadCallback downloadListener = new DownloadCallback() {
        @Override
        public void onSuccess() {
            // Launches only if the two-second timer has already fired and the animation is still
            // visible; otherwise the timer does it. For example, a download done at 0.8 s leaves
            // the launch to the timer at 2 s, while a download done at 3 s launches here.
            downloading = false;
            if (delayElapsed && findViewById(R.id.download_anim).getVisibility() == View.VISIBLE) {
                hideDownloadAnim();
                if (selectedRes != null) {
                    Intent intent = new Intent(MainActivity.this, CutPhotoSelector.class);
                    intent.putExtra("effect_res", selectedRes);
                    startActivity(intent);
                }
            }
        }

        @Override
        public void onFailure() {
            // Hiding the animation also keeps the timer from launching the selector.
            hideDownloadAnim();
            ToastUtils.showToast(MainActivity.this, "Please check your network");
        }

        @Override
        public void onProgress(int progress, int total) {

        }

        @Override
        public void onStart() {
            // Resets both flags for this download and starts the two-second minimum display of the
            // hint animation.
            downloading = true;
            delayElapsed = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    delayElapsed = true;
                    // Opens the selector only if the download already succeeded and the user did
                    // not dismiss the animation.
                    if (!downloading && findViewById(R.id.download_anim).getVisibility() == View.VISIBLE) {
                        hideDownloadAnim();
                        if (selectedRes != null) {
                            Intent intent = new Intent(MainActivity.this, CutPhotoSelector.class);
                            intent.putExtra("effect_res", selectedRes);
                            startActivity(intent);
                        }
                    }
                }
            }, 2000);
        }
    };

    /**
     * Wires the controller to the same "base_rewardad" manager that onResume preloads. An earned
     * reward opens selectedRes, and the watch-click callback opens billing through billingLauncher
     * so that a purchase comes back to this activity.
     */
    public final void initRewardAd() {
        rewardAdHelper = new RewardAdController();
        rewardAdHelper.attach(this);
        rewardAdHelper.rewardAdManager = RewardAdManager.getInstance("base_rewardad");
        rewardAdHelper.callback = new RewardAdController.RewardAdCallback() {
            @Override
            public void onRewardEarned() {
                openEffect(selectedRes);
            }

            @Override
            public void onWatchClicked() {
                if (billingLauncher != null) {
                    Intent intent = new Intent(MainActivity.this, BillingActivity.class);
                    billingLauncher.launch(intent);
                }
            }
        };
    }

    /**
     * Notification may arrive off the main thread, so the progress-bar hide and the group setup
     * are both posted to the UI thread.
     */
    @Override
    public final void update(Observable o, Object arg) {
        View progressBar=findViewById(R.id.progressBar);
        progressBar.post(new HideViewRunnable(progressBar));
        runOnUiThread(new SetupCutGroupsRunnable(this));
    }

    /**
     * Builds the tab strip and one pager page per group. A snapshot copy of the repository's
     * groups is used, so later changes to that list do not shift these pages.
     */
    public static void setupCutGroups(final MainActivity mainActivity) {
        mainActivity.groupAdapter = new CutTabAdapter(mainActivity);
        mainActivity.topRecycler.setLayoutManager(new LinearLayoutManager(mainActivity, LinearLayoutManager.HORIZONTAL, false));
        mainActivity.topRecycler.setItemAnimator(null);
        mainActivity.topRecycler.setAdapter(mainActivity.groupAdapter);
        mainActivity.groupAdapter.recyclerView = mainActivity.topRecycler;
        mainActivity.groupAdapter.listener = new MainTabSelectListener(mainActivity);

        List<View> viewList = new ArrayList<View>();
        List<CutGroupRes> materials = new ArrayList<>(CutResRepository.getInstance().groups);

        // With no groups, it shows the error layout instead of the lists; connectivity picks the
        // wording, so a connected device is told the network is bad rather than missing.
        if (materials.size() == 0) {
            mainActivity.networkErrorLayout.setVisibility(View.VISIBLE);
            mainActivity.progressBar.setVisibility(View.GONE);
            mainActivity.topRecycler.setVisibility(View.GONE);
            mainActivity.effectPager.setVisibility(View.GONE);
            if (isNetworkConnected(mainActivity)) {
                mainActivity.networkErrorTitle.setText("Bad network.");
                mainActivity.networkErrorMessage.setText("Please check the network and try again.");
            } else {
                mainActivity.networkErrorTitle.setText("The network is missing.");
                mainActivity.networkErrorMessage.setText("Please check the network and try again.");
            }
        } else {
            mainActivity.networkErrorLayout.setVisibility(View.GONE);
            mainActivity.topRecycler.setVisibility(View.VISIBLE);
            mainActivity.effectPager.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < materials.size(); i++) {
            View view = View.inflate(mainActivity, R.layout.ui_cutviewpager_item, null);
            final RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
            // Each page is a two-column vertical staggered grid; GAP_HANDLING_NONE keeps items
            // from being moved between columns to fill gaps.
            StaggeredGridLayoutManager sglm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            sglm.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            recyclerView.setLayoutManager(sglm);
            CutResAdapter adapter = new CutResAdapter(mainActivity, materials.get(i).getMaterial());
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new MainItemSpacingDecoration(mainActivity));
            // Each item listener receives the whole group list rather than just this page's group.
            adapter.listener = new CutResPermissionCallback(mainActivity, materials);
            viewList.add(view);
        }
        mainActivity.pagerAdapter = new ViewPagerAdapter(viewList);
        mainActivity.effectPager.setAdapter(mainActivity.pagerAdapter);
        mainActivity.effectPager.addOnPageChangeListener(new MainPageChangeListener(mainActivity));
    }

    /**
     * The analytics key is the name of the group at the tab adapter's selected index, and the
     * value is the resource name. Any failure, such as an out-of-range index, only skips the
     * event.
     */
    public final void onEffectSelected(CutRes res, List<CutGroupRes> list) {
        effectClicked = true;
        AppHelpers.logEvent(MainActivity.this,"home_material_click");
        try {
            String resType = list.get(groupAdapter.selectedIndex).getName();
            String resName = res.getResName();
            HashMap<String, String> params = new HashMap<>();
            params.put(resType,resName);
            AnalyticsReporter.logEvent("effect_click",params);
        }catch(Exception ignored){

        }

        // Stored before the null check, so a null tap also clears the previous selection.
        this.selectedRes = res;

        if (res == null){
            return;
        }
        if (Boolean.TRUE.equals(CutouterApplication.proState.getValue())) {
            openEffect(selectedRes);
            return;
        }

        // Free users reach the lock check only when the reward controller exists.
        if(rewardAdHelper == null){
            return;
        }

        // A locked item opens if a reward was already recorded for its name; otherwise the
        // watch-ad dialog is shown and the controller is given the resource to unlock.
        if (selectedRes.getIs_lock()>0) {
            if (AdFinishChecker.isRewardEarned(this, selectedRes.getResName())) {
                openEffect(res);
            } else if(rewardAdHelper != null){
                findViewById(R.id.effect_watch_ad_dialog_container).setVisibility(View.VISIBLE);
                rewardAdHelper.setCutRes(selectedRes);
            }
        } else {
            openEffect(res);
        }
    }

    /**
     * Reports true only for a connected Wi-Fi or mobile network, using the older NetworkInfo API;
     * a null context or any other transport gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (wifiInfo != null && wifiInfo.isConnected()) {
                return true;
            }
            if (mobileInfo != null && mobileInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Content is kept under the app's external files directory in "cuteffect/". Existing content
     * opens immediately; otherwise a download is queued.
     */
    public final void openEffect(CutRes res) {
        final String uiResDir = getExternalFilesDir(null).getAbsolutePath() + "/cuteffect/";
        File dir = new File(uiResDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (res.isContentExits(MainActivity.this)) {
            selectedRes = res;
            Intent intent = new Intent(MainActivity.this, CutPhotoSelector.class);
            intent.putExtra("effect_res", selectedRes);
            startActivity(intent);
        } else {
            // Download Effect
            selectedRes = res;

            // For a resource named "neon", the download writes "cuteffect/neon.tmp", keeps
            // "cuteffect/neon.zip" and uses "cuteffect/neon_data/" as the data directory.
            String downloadPath = uiResDir + res.getResName();
            String dataPath = uiResDir + res.getResName() + "_data/";
            boolean isOnline = res.getResType() == CutEffectResType.ONLINE;
            DownloadManager.getInstance().enqueue(isOnline, MainActivity.this, res.getZipUrl(), downloadPath + ".tmp", downloadPath + ".zip", dataPath, downloadListener);
            try {
                // Makes the animation visible, which is the condition both download callbacks
                // check before launching the selector, and loads the hint GIF into it with Glide.
                findViewById(R.id.download_anim).setVisibility(View.VISIBLE);
                ImageView hintImg = findViewById(R.id.load_hint_image);
                Glide.with(MainActivity.this)
                        .asDrawable()
                        .load(R.mipmap.cut_gif_recognize)
                        .into(hintImg);
            } catch (Exception ignored) {
            }
        }
    }
}
