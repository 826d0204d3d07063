/*
 * Shows the current cutout bitmap from AppHelpers.cutout inside an effect template. The user picks
 * a template from a horizontal group list and a horizontal effect list. Effect packages are
 * enqueued on DownloadManager and unpacked under the app's external files folder, and loadConfig
 * reads each package's config.json to build one of three canvas views. The OK button saves the
 * layered result as a PNG. The click handlers, the download callbacks and the activity results all
 * share selectedRes, effectPosition, effectResList, effectView and sourceBitmap, and onCreate must
 * prepend the None and Background entries before it computes any list position.
 */
package com.syneno.blend.effect.pics.cutouterapp;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AppHelpers;
import com.miribex.levelad.bannerad.PicsJoinBannerAd;
import com.miribex.levelad.bannerad.PicsJoinBannerAdManager;
import com.miribex.levelad.nativead.BoxNatvieAdManager;
import com.miribex.levelad.rewardad.RewardAdManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.syneno.blend.effect.pics.cutout.R;
import com.syneno.blend.effect.pics.cutouterapp.levelpart.effectrewardad.RewardAdController;
import com.syneno.blend.effect.pics.cutouterapp.utils.CutoutPicRect;
import com.syneno.blend.effect.pics.cutouterapp.view.BFWithFilterView;
import com.syneno.blend.effect.pics.cutouterapp.view.CircularProgressView;
import com.syneno.blend.effect.pics.cutouterapp.view.PosterView;
import com.syneno.blend.effect.pics.cutouterapp.view.StuffView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.cutout.listeners.BodyCanvasController;
import app.cutout.listeners.CutResRepository;
import app.cutout.listeners.EffecterBannerAdListener;
import app.cutout.listeners.EffecterRewardAdListener;
import app.cutout.listeners.EffecterScrollListener;
import app.cutout.listeners.EffecterShareListener;
import app.cutout.listeners.FilterBitmapCallback;

import downloader.TaskExecutors;
import app.cutout.ui.ExitDialog;
import app.cutout.ui.ScreenUtil;

import ad.InterstitialAdHelper;

import analytics.AnalyticsReporter;
import base.BaseActivity;
import cache.CutCache;
import task.CallbackDispatcher;
import task.DownloadCallback;
import task.DownloadManager;
import holder.PickerHolder;
import loader.ImageLoader;
import picker.PhotoPicker;
import adcheck.AdFinishChecker;
import saver.BitmapSaver;

import org.obvivex.sysutillib.bitmap.output.save.SaveDIR;
import org.json.JSONObject;

/**
 * Ads are wired up only when the pro state is false: a reward helper, a billing result launcher, a
 * banner and an entry interstitial. Pro users skip all of these.
 */
public class EffecterActivity extends BaseActivity implements View.OnClickListener {
    public static final int DEFAULT_INDEX = 0;
    /**
     * Index into effectResList. That list holds None at 0 and Background at 1 ahead of the
     * repository materials, so material i sits at position i + 2.
     */
    public int effectPosition = 0;
    /**
     * Index into topGroupList, which drops the repository's first group, so repository group i
     * shows at i - 1. It stays -1 when the selected effect's group name is not found.
     */
    public int groupPosition = 0;
    /**
     * One of PosterView, BFWithFilterView or StuffView, and every use casts it to
     * BodyCanvasController. It is null until a config with a known type has been loaded.
     */
    public View effectView;
    public ArrayList effectResList = new ArrayList<>();
    public ArrayList topGroupList = new ArrayList();
    public RecyclerView topRecycler;
    public RecyclerView effectList;
    public LinearLayoutManager effectLayoutManager;
    public EffectAdapter effectAdapter;
    public CutGroupAdapter topAdapter;
    /**
     * Host for effectView. addEffectView clears it and adds one sized child each time.
     */
    public FrameLayout mainViewContainer;
    public Bitmap sourceBitmap;//原始图片
    /**
     * Optional person bounds from the intent. addEffectView turns it into a RectF for body
     * placement, and passes null when it is absent.
     */
    public CutoutPicRect personRect;
    /**
     * Last parsed config.json. The OK handler reads "width" from it, so when no config has been
     * parsed yet, getInt throws on null, the catch leaves result null and the user sees "Save
     * Failed".
     */
    public JSONObject configJson;

    public int scrollOffset = 0;        //底部列表的水平滚动偏移量
    /**
     * Used by selectPosition to center a tapped item in the bottom list.
     */
    public int screenWidth;

    /**
     * 内部类，选择接口，处理选择Item事件
     */
    public EffectSelectListener selectListener = new EffectSelectListener();

    /**
     * The effect currently in use. It comes from the intent, then changes on list taps, in
     * selectItem and on download success. loadConfig and startEffectOrPick both read it.
     */
    public CutRes selectedRes;

    /**
     * Created only for non-pro users. selectItem checks it for null before starting the reward
     * flow.
     */
    public RewardAdController rewardAdHelper;
    /**
     * The lifecycle methods refresh, stop and destroy it only when it is non-null.
     */
    public PicsJoinBannerAd bannerAd;
    /**
     * Registered only for non-pro users. A RESULT_OK carrying billing_result true downloads the
     * current selectedRes.
     */
    public ActivityResultLauncher<Intent> resultLauncher;
    public boolean isSaving = false;

    /**
     * The Background entry, unique id "addresrabsd", opens CutPhotoSelector with MODE true under
     * request code 5170, which onActivityResult handles. Any other entry reloads its config to
     * rebuild the canvas.
     */
    public static void startEffectOrPick(EffecterActivity activity) {
        if (TextUtils.equals(activity.selectedRes.getUniqueId(), "addresrabsd")) {
            Intent intent = new Intent(activity, CutPhotoSelector.class);
            intent.putExtra("MODE", true);
            activity.startActivityForResult(intent, 5170);
        } else {
            activity.loadConfig();
        }
    }

    /**
     * True only when DownloadManager holds a task keyed by the md5 of the zip URL and that task's
     * status is 19. A null resource or a null URL gives false. A tap on such a row is ignored, and
     * bindData shows that row's progress ring.
     */
    public static boolean isEffectReady(EffecterActivity activity, CutRes cutRes) {
        if (cutRes == null) {
            return false;
        }
        // 下载任务状态为19时返回true
        DownloadManager manager = DownloadManager.getInstance();
        String zipUrl = cutRes.getZipUrl();
        return zipUrl != null && manager.tasks.get(DownloadManager.md5(zipUrl)) != null
                && ((DownloadManager.Request) manager.tasks.get(DownloadManager.md5(zipUrl))).status == 19;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 5170 returns a picked background photo as a "uri" extra. Request 21860 comes
        // back from AdjustMaskActivity after the cutout has been edited.
        if (requestCode == 5170 && resultCode == RESULT_OK && data != null) {
            Uri uri = null;
            // A failing extra read is only logged; uri stays null and the method returns.
            try {
                uri = data.getParcelableExtra("uri");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (uri == null) {
                return;
            }
            // 这里选择照片背景
            if (PickerHolder.instance == null) {
                PickerHolder.instance = new PickerHolder();
            }
            PickerHolder holder = PickerHolder.instance;
            if (holder.picker == null) {
                holder.picker = new PhotoPicker();
            }
            // The URI is decoded through ImageLoader with 960 as its size argument, and the
            // resulting bitmap goes to FilterBitmapCallback along with this activity.
            ImageLoader.loadBitmap(this, uri, 960, new FilterBitmapCallback(this));
        }
        else if (requestCode == 21860 && resultCode == RESULT_OK) {
            // AdjustMaskActivity leaves the edited cutout in AppHelpers.cutout. A null or recycled
            // bitmap keeps the old source untouched.
            Bitmap mask = AppHelpers.cutout;
            if (mask == null || mask.isRecycled()) {
                return;
            }
            // The new mask is cached to disk and pushed into the current canvas through
            // setMaskBitmap, without rebuilding the view.
            sourceBitmap = mask;
            saveTempBitmap();
            if (effectView != null) {
                ((BodyCanvasController) effectView).setMaskBitmap(sourceBitmap);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back_container: {
                onBackRequested();
                break;
            }
            case R.id.top_ok_container: {
                AppHelpers.logEvent(this, "main_page_apply");
                // 保存效果图
                Bitmap result = null;
                try {
                    if (effectView != null && sourceBitmap != null && !sourceBitmap.isRecycled()) {
                        // The canvas renders its layers at the config's width.
                        result = ((BodyCanvasController)effectView).getLayerBitmap(configJson.getInt("width"));
                        // 没处理成功，result为Null或为sourceBitmap
                        if (result == sourceBitmap || result == null || result.isRecycled()) {
                            result = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Failure returns before showProgress, so no progress UI is left open.
                if (result == null || result.isRecycled()) {
                    Toast.makeText(this, "Save Failed", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    showProgress();
                    try {
                        // Analytics errors are swallowed here so they cannot stop the save.
                        HashMap<String, String> ekv = new HashMap<>();
                        ekv.put("res_save", selectedRes.getResName());
                        AnalyticsReporter.logEvent("effecter", ekv);
                    } catch (Exception e) {
                    }
                    // Writes the PNG into DCIM, and EffecterShareListener receives the save
                    // outcome.
                    BitmapSaver.saveBitmap(getApplicationContext(), result, SaveDIR.DCIM, Bitmap.CompressFormat.PNG, new EffecterShareListener(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effecter);

        // A missing intent, a missing effect_res extra, an empty group list or a missing cutout
        // each finish the activity before any view is wired.
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        selectedRes = (CutRes) intent.getSerializableExtra("effect_res");
        personRect = (CutoutPicRect) intent.getSerializableExtra("person_rect");
        if (selectedRes == null) {
            finish();
            return;
        }
        // The first repository group is removed from the copy, and the group index search below
        // subtracts one to match.
        topGroupList.addAll(CutResRepository.getInstance().groups);
        if (topGroupList.size() == 0) {
            finish();
            return;
        }
        topGroupList.remove(0);
        // The None and Background entries are prepended only after the materials have been copied
        // in.
        effectResList.addAll(CutResRepository.getInstance().materials);

        // 加入特殊的选择Res：无、背景
        try {
            if (effectResList == null) {
                effectResList = new ArrayList<>();
            }
            // 无效果
            CutRes resNone = new CutRes();
            resNone.setResName("None");
            resNone.setResType(CutEffectResType.ASSETS);
            resNone.setZipUrl("cut/None/data.zip");
            resNone.setUniqueId("noneresrabs");
            resNone.setImage_w_h("719_775");
            resNone.setImgUrl("file:///android_asset/cut/None/none.png");
            // 添加自定义
            CutRes resCustom = new CutRes();
            resCustom.setResName("Background");
            resCustom.setResType(CutEffectResType.ASSETS);
            resCustom.setZipUrl("cut/User/data.zip");
            resCustom.setUniqueId("addresrabsd");
            resCustom.setImgUrl("file:///android_asset/cut/User/add.png");
            // Background goes in at 0 first and None then takes 0, giving None at 0, Background at
            // 1 and the materials from 2 on. The adapter's getItemViewType depends on None being
            // at 0.
            effectResList.add(0, resCustom);
            effectResList.add(0, resNone);

            //Prepare素材
            {
                // Both built-in packages are unpacked from assets (online is false for ASSETS)
                // through <files>/cuteffect/<name>.tmp and .zip into <name>_data/, the same folder
                // loadConfig reads. If getExternalFilesDir returns null, the exception is caught
                // after both entries have already been added.
                String BASE_PATH = getExternalFilesDir(null).getAbsolutePath() + "/cuteffect/";

                String filePath = BASE_PATH + resNone.getResName();
                String destPath = BASE_PATH + resNone.getResName() + "_data/";
                boolean online = resNone.getResType() == CutEffectResType.ONLINE;
                DownloadManager.getInstance().enqueue(online, this,
                        resNone.getZipUrl(),
                        filePath + ".tmp",
                        filePath + ".zip",
                        destPath, null);

                filePath = BASE_PATH + resCustom.getResName();
                destPath = BASE_PATH + resCustom.getResName() + "_data/";
                online = (resCustom.getResType() == CutEffectResType.ONLINE);
                DownloadManager.getInstance().enqueue(online, this,
                        resCustom.getZipUrl(),
                        filePath + ".tmp",
                        filePath + ".zip",
                        destPath, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 初始化底部的position(获取选择的事件在extra列表中的位置)
        CutResRepository repository = CutResRepository.getInstance();

        // If the selected res is not found, indexEffect stays -1 and effectPosition becomes 1, the
        // Background entry. If it is found at materials index 3, effectPosition is 5.
        int indexEffect = -1;
        // Worked case: if the selected id matches materials index 3, effectPosition becomes 3 + 2
        // = 5.
        CutRes selectRes = selectedRes;
        if (selectRes != null) {
            // Searches the repository materials rather than effectResList, which is why the +2
            // offset is added afterwards.
            for (int i = 0; i < repository.materials.size(); i++) {
                CutRes res = (CutRes) repository.materials.get(i);
                if (res.getUniqueId().equals(selectRes.getUniqueId())) {
                    indexEffect = i;
                    break;
                }
            }
        }

        // resList前面加入了NONE和ADD俩项目
        effectPosition = (indexEffect + 2);

        // 获取选择的group的Position
        repository = CutResRepository.getInstance();
        int indexGroup = -1;
        if (selectRes != null) {
            try {
                // 跳过第一个分组
                for (int i = 1; i < repository.groups.size(); i += 1) {
                    // A null group name throws inside the try, and indexGroup stays -1. A match at
                    // repository index 3 gives indexGroup 2.
                    String name = selectRes.getGname();
                    if (name.equals(((CutGroupRes) repository.groups.get(i)).getName())) {
                        indexGroup = i - 1;
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
        groupPosition = indexGroup;

        if (effectPosition < 0) {
            finish();
            return;
        }

        // The cutout is shared through AppHelpers.cutout rather than passed in the intent.
        sourceBitmap = AppHelpers.cutout;
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            finish();
            return;
        }

        // Writes a PNG copy to just.tmp on a worker thread.
        saveTempBitmap();
        screenWidth = ScreenUtil.getScreenWidth(this);
        ScreenUtil.dip2px(this, 116.0F);
        // "Manual again" opens AdjustMaskActivity in adjust mode; its result arrives as request
        // 21860.
        findViewById(R.id.post_manual_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EffecterActivity.this, AdjustMaskActivity.class);
                intent.putExtra("for_adjust_mask", true);
                startActivityForResult(intent, 21860);
            }
        });
        // Boolean.FALSE.equals fails for a null state, so in that case no ad helper, launcher or
        // banner is set up.
        if (Boolean.FALSE.equals(CutouterApplication.proState.getValue())) {
            rewardAdHelper = new RewardAdController();
            rewardAdHelper.attach(this);
            rewardAdHelper.rewardAdManager = RewardAdManager.getInstance("base_rewardad");
            rewardAdHelper.callback = new EffecterRewardAdListener(this);
            // AndroidX requires registerForActivityResult to be called before the activity is
            // started, which is why it sits in onCreate.
            resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) {
                    try {
                        if (result.getData().getBooleanExtra("billing_result", false)) {
                            EffecterActivity.this.selectListener.downloadEffect(EffecterActivity.this.selectedRes);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            // Banner errors are caught so the page still opens.
            try {
                FrameLayout bannerContainer = findViewById(R.id.fl_banner);
                EffecterBannerAdListener listener = new EffecterBannerAdListener(this);
                PicsJoinBannerAdManager.getInstance("editor_banner").showAd(this, 4000L, bannerContainer, listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            InterstitialAdHelper.showInterstitialAt(this, "enter");
        }
        topRecycler = findViewById(R.id.recyclerview_top);
        effectList = findViewById(R.id.poster_content_list);
        mainViewContainer = findViewById(R.id.poster_mainView_container);
        if (mainViewContainer == null) {
            mainViewContainer = findViewById(R.id.poster_mainView_container);
        }
        if (mainViewContainer != null) {
            // Fades child views in and out over 300 ms as addEffectView swaps them.
            LayoutTransition transition = new LayoutTransition();
            transition.setDuration(300);
            Animator showAnim = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat("alpha", 0f, 1f));
            transition.setAnimator(LayoutTransition.APPEARING, showAnim);
            Animator hideAnim = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat("alpha", 1f, 0f));
            transition.setAnimator(LayoutTransition.DISAPPEARING, hideAnim);
            mainViewContainer.setLayoutTransition(transition);
        }

        findViewById(R.id.top_back_container).setOnClickListener(this);
        findViewById(R.id.top_ok_container).setOnClickListener(this);

        // Builds the canvas for the initial effect if its config.json already exists. Otherwise
        // the container stays empty until a download finishes.
        loadConfig();

        topAdapter = new CutGroupAdapter(topGroupList);
        topRecycler.setAdapter(topAdapter);
        topRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Group taps are handled by EffecterGroupSelectListener.
        topAdapter.listener = new EffecterGroupSelectListener(this);
        topAdapter.setSelectedPosition(groupPosition);
        topRecycler.scrollToPosition(groupPosition);
        // Removing the item animator turns off the default change animation for the frequent
        // notifyItemChanged calls.
        topRecycler.setItemAnimator(null);
        effectLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        effectList.setLayoutManager(effectLayoutManager);
        // The adapter shares the same list object, so positions line up with effectPosition.
        effectAdapter = new EffectAdapter(this, effectResList, effectPosition);
        effectList.setAdapter(effectAdapter);
        effectList.setItemAnimator(null);
        effectAdapter.selectListener = selectListener;
        effectList.addOnScrollListener(new EffecterScrollListener(this));
        int itemPosition = effectPosition;
        try {
            effectList.scrollToPosition(itemPosition);
            int itemWidth = ScreenUtil.dip2px(this, 88.0F);
            // Worked case: effectPosition 5 gives 4 × dip2px(88) + dip2px(42), which is the offset
            // EffecterScrollListener starts from.
            scrollOffset = (itemPosition - 1) * itemWidth + ScreenUtil.dip2px(this, 42.0F);//滚动偏移位置
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String, String> ekv = new HashMap<>();
        ekv.put("effecter_page_show", "cuteffect_show");
        AnalyticsReporter.logEvent("effecter_page_show", ekv);
        // Makes sure the download overlay starts hidden.
        hideDownloadAnim();
        AppHelpers.logEvent(this, "main_page_show");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Releases the canvas, then clears and nulls every collection and reference in the
        // CutCache singleton and drops the instance, so the next session builds a fresh one.
        if (effectView != null) {
            ((BodyCanvasController)effectView).destroy();
        }
        CutCache cache = CutCache.instance;
        if (cache != null) {
            if (cache.strokes != null) {
                cache.strokes.clear();
                CutCache.instance.strokes = null;
            }
            if (cache.strokeHistory != null) {
                cache.strokeHistory.clear();
                CutCache.instance.strokeHistory = null;
            }
            if (cache.discardedStrokes != null) {
                cache.discardedStrokes.clear();
                CutCache.instance.discardedStrokes = null;
            }
            cache.currentStroke = null;
            cache.currentPath = null;
            cache.imageUri = null;
            CutCache.instance = null;
        }
        if (bannerAd != null) {
            bannerAd.destory();
        }
        bannerAd = null;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back goes first to the reward helper, which may consume it, and otherwise to
        // onBackRequested; both paths return true.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (rewardAdHelper != null && rewardAdHelper.handleBackPress()) {
                return true;
            }
            onBackRequested();
            return true;
        }
        // For other keys the result from super is ignored and false is returned.
        super.onKeyDown(keyCode, keyEvent);
        return false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        isSaving = false;
        // Preloads the share-page native ad and the interstitial each time the page resumes.
        BoxNatvieAdManager.getInstance(getApplicationContext(), "share_native").loadAd(this, null);
        if (bannerAd != null) {
            bannerAd.startAutoRefresh();
        }
        InterstitialAdHelper.preloadAd(this);
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (bannerAd != null) {
            bannerAd.stopAutoRefresh();
        }
    }

    public final void onBackRequested() {
        // Back first closes a visible download overlay; the exit dialog appears only when the
        // overlay is hidden.
        if (findViewById(R.id.download_anim).getVisibility() == View.VISIBLE) {
            hideDownloadAnim();
        } else {
            ExitDialog exitDialog = new ExitDialog(this, new ExitDialog.ExitListener() {
                @Override
                public void onExit() {
                    EffecterActivity.this.finish();
                }
            });
            exitDialog.show();
        }
    }

    public final void hideDownloadAnim() {
        // Clearing the hint image also drops the GIF that downloadEffect loaded with Glide.
        findViewById(R.id.download_anim).setVisibility(View.GONE);
        ImageView hint = findViewById(R.id.load_p_hint_image);
        hint.setImageDrawable(null);
    }

    public final void loadConfig() {
        // The folder <files>/cuteffect/<resName>_data matches the destPath that downloadEffect
        // unpacks into. When config.json is missing nothing happens, and the old view stays in
        // place.
        String baseDir = getExternalFilesDir(null).getAbsolutePath() + "/cuteffect/" + selectedRes.getResName() + "_data";
        File config = new File(baseDir + "/config.json");
        if (config.exists()) {
            try {
                InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(config.getAbsolutePath()));
                BufferedReader bufReader = new BufferedReader(inputStreamReader);
                StringBuilder sb = new StringBuilder();
                String line;
                // Lines are joined without separators, which JSON parsing tolerates.
                while ((line = bufReader.readLine()) != null) {
                    sb.append(line);
                }
                bufReader.close();
                inputStreamReader.close();

                String result = sb.toString();

                // read details
                configJson = new JSONObject(result);
                try {
                    // type, view, width and height are all required. The type is also stored on
                    // selectedRes.
                    String type = configJson.getString("type");
                    selectedRes.setType(type);
                    String viewPic = configJson.getString("view");
                    int w = configJson.getInt("width");
                    int h = configJson.getInt("height");
                    addEffectView(type, baseDir, viewPic, w, h);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 类型 type	fore_back_filter 前景带滤镜的背景
     * stuff_body 底部贴人物
     * paste   人物贴上去
     */
    public final void addEffectView(String type, String baseDir, String viewPic, int width, int height) {
        // A type other than paste, fore_back_filter or stuff_body leaves the container empty and
        // effectView null.
        if (mainViewContainer.getChildCount() > 0) {
            mainViewContainer.removeAllViews();
        }
        effectView = null;
        if (TextUtils.equals(type, "paste")) {
            effectView = new PosterView(this);
        } else if (TextUtils.equals(type, "fore_back_filter")) {
            effectView = new BFWithFilterView(this);
        } else if (TextUtils.equals(type, "stuff_body")) {
            effectView = new StuffView(this);
        }
        if (effectView == null) {
            return;
        }
        RectF rectf = null;
        if (personRect != null) {
            rectf = new RectF(personRect.getLeft(), personRect.getTop(), personRect.getRight(), personRect.getBottom());
        }
        ((BodyCanvasController)effectView).setLabels(baseDir, viewPic);
        ((BodyCanvasController)effectView).setBodyContent(sourceBitmap, rectf);
        // Fits width × height into the screen width by (screen height - 295dp) while keeping the
        // aspect ratio. Worked case: a 1080 × 1500 area with a 720 × 960 config gives scale
        // min(1.5, 1.5625) = 1.5, so the view is 1080 × 1440.
        int canvasW = ScreenUtil.getScreenWidth(this);
        int canvasH = getResources().getDisplayMetrics().heightPixels - ScreenUtil.dip2px(this, 295.0F);
        float scale = Math.min(canvasW/(float)width, canvasH/(float)height);
        int newW = (int)(scale*width);
        int newH = (int)(scale*height);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(newW, newH);
        params.gravity = Gravity.CENTER;
        mainViewContainer.addView(effectView, params);
    }

    /**
     * 保存图片至缓存
     */
    public final void saveTempBitmap() {
        try {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                // A mutable ARGB_8888 copy is compressed on the worker thread, so the background
                // write does not depend on what later happens to sourceBitmap.
                final Bitmap copy = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                TaskExecutors.worker().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Each call overwrites the same just.tmp file in the external files
                        // folder.
                        try (FileOutputStream fos = new FileOutputStream(getExternalFilesDir(null).getAbsolutePath() + File.separator + "just.tmp")) {
                            copy.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marker type with no methods. The adapter stores the listener through it and casts back to
     * EffectSelectListener.
     */
    public interface OnEffectSelectListener {
    }

    /**
     * 内部类，EffecterActivity中子View单子选择监听类，处理下载选择等事件
     */
    public final class EffectSelectListener implements OnEffectSelectListener {
        /**
         * Row progress callbacks keyed by resource id. selectItem records them so that
         * downloadEffect, including when it is started from the billing result, can attach the
         * right row.
         */
        public HashMap<String, DownloadCallback> callbacks = new HashMap<String, DownloadCallback>();

        /**
         * Already downloaded content is started at once. Otherwise pro users download directly,
         * while non-pro users with a locked, unrewarded item get the watch-ad dialog and everyone
         * else downloads.
         */
        public final void selectItem(int position, CutRes res, DownloadCallback callback) {
            // effectPosition is updated before the bounds check, so an out-of-range position still
            // overwrites it.
            effectPosition = position;
            if (effectResList == null || position >= effectResList.size()) {
                return;
            }
            // selectedRes comes from the list position, while the downloaded check and the
            // download itself use the res argument.
            selectedRes = (CutRes) effectResList.get(effectPosition);
            if (selectedRes == null) {
                return;
            }

            if (res.isContentExits(EffecterActivity.this)) {
                // 已经下载过
                HashMap<String, String> ekv = new HashMap<>();
                ekv.put("bottom_click", selectedRes.getResName());
                AnalyticsReporter.logEvent("effecter", ekv);
                startEffectOrPick(EffecterActivity.this);
            } else {
                if (callback != null) {
                    // 下载完成之后会有用
                    callbacks.put(res.getResId(), callback);
                }
                if (Boolean.TRUE.equals(CutouterApplication.proState.getValue())) {
                    // 直接下载
                    downloadEffect(res);
                } else {
                    //观看广告
                    if (rewardAdHelper == null) {
                        return;
                    }
                    // 非免费，未解锁，走看广告流程
                    if (res.getIs_lock() > 0) {
                        // Reward state is looked up by resource name.
                        boolean reward = AdFinishChecker.isRewardEarned(EffecterActivity.this, res.getResName());
                        if (!reward) {
                            // 显示看广告的弹窗
                            if (rewardAdHelper == null) {
                                return;
                            }
                            findViewById(R.id.effect_watch_ad_dialog_container).setVisibility(View.VISIBLE);
                            // The helper keeps res for the reward-ad flow that the dialog starts.
                            rewardAdHelper.setCutRes(res);
                        } else {
                            downloadEffect(res);
                        }
                    } else {
                        downloadEffect(res);
                    }
                }
            }
        }

        /**
         * The callback may be null when selectItem recorded none for this id. The full-screen GIF
         * overlay stays until onSuccess, onFailure or back hides it.
         */
        public final void downloadEffect(CutRes res) {
            // 后台下载
            final String BASE_PATH = getExternalFilesDir(null).getAbsolutePath() + "/cuteffect/";
            DownloadCallback callback = callbacks.get(res.getResId());
            String filePath = BASE_PATH + res.getResName();
            String destPath = BASE_PATH + res.getResName() + "_data/";
            DownloadManager.getInstance().enqueue(res.getResType() == CutEffectResType.ONLINE,
                    EffecterActivity.this, res.getZipUrl(), filePath + ".tmp", filePath + ".zip", destPath, callback);
            {
                final View downloadAnim = findViewById(R.id.download_anim);
                downloadAnim.setVisibility(View.VISIBLE);
                ImageView hint = findViewById(R.id.load_p_hint_image);
                Glide.with(EffecterActivity.this)
                        .asGif().load(R.mipmap.cut_gif_recognize).into(hint);
            }
        }
    }

    public final class EffectAdapter extends RecyclerView.Adapter {
        /**
         * -----底部数据源----
         */
        public List<CutRes> resList;
        /**
         * Row drawn as selected. setSelectedPosition keeps it within resList bounds.
         */
        public int selectedPos;        //当前选中的Item位置
        public Context context;
        public OnEffectSelectListener selectListener;

        public EffectAdapter(Context context, List<CutRes> resList, int selectedPos) {
            this.context = context;
            this.resList = resList;
            this.selectedPos = selectedPos;
        }

        @Override
        public final int getItemViewType(int position) {
            // Position 0 is the None entry and uses the narrow none layout; every other row uses
            // the standard item layout.
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
            super.onViewRecycled(viewHolder);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            View view;
            if (type == 0) {
                view = LayoutInflater.from(context).inflate(R.layout.item_cut_view_item_none, parent, false);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.item_cut_view_item, parent, false);
            }
            return new EffectViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof EffectViewHolder) {
                EffectViewHolder holder = (EffectViewHolder) viewHolder;

                holder.bindData(position);
            }
        }

        @Override
        public final int getItemCount() {
            if (resList == null) {
                return 0;
            }
            return resList.size();
        }

        public final class EffectViewHolder extends RecyclerView.ViewHolder {
            public FrameLayout rootLayout;
            public FrameLayout contentLayout;
            public View selectLogo;
            public ImageView thumbView;
            public ImageView lockIcon;
            public ImageView downloadIcon;
            public View progressContainer;
            public CircularProgressView progressView;

            /**
             * One callback per holder. bindData hooks it onto the running task for its URL, so
             * updates reach whichever holder last bound that URL.
             */
            public DownloadCallback progressCallback = new DownloadCallback() {
                @Override
                public void onStart() {
                    try {
                        if (EffectViewHolder.this.progressContainer.getVisibility() == View.GONE) {
                            EffectViewHolder.this.progressContainer.setVisibility(View.VISIBLE);
                        }
                        getOuterAdapter().notifyItemChanged(getAdapterPosition());
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onProgress(int offset, int limit) {
                    try {
                        if (EffectViewHolder.this.progressContainer.getVisibility() == View.GONE) {
                            EffectViewHolder.this.progressContainer.setVisibility(View.VISIBLE);
                        }
                        // Progress is a float fraction, for example 512 / 2048 = 0.25. The float
                        // division does not throw when limit is 0.
                        EffectViewHolder.this.progressView.setProgress((float) offset / limit);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onSuccess() {
                    try {
                        // On success the row is refreshed, then the entry at the adapter's
                        // selectedPos, not necessarily this row, becomes selectedRes and is
                        // started.
                        getOuterAdapter().notifyItemChanged(getAdapterPosition());
                        hideDownloadAnim();
                        //点击当前点在当前点上
                        EffectAdapter effectAdapter = getOuterAdapter();
                        EffecterActivity effecterActivity = effectAdapter.getOuterActivity();
                        effecterActivity.effectPosition = effectAdapter.selectedPos;
                        effecterActivity.selectedRes = (CutRes) effecterActivity.effectResList.get(effectAdapter.selectedPos);
                        startEffectOrPick(EffecterActivity.this);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure() {
                    try {
                        hideDownloadAnim();
                        getOuterAdapter().notifyItemChanged(getAdapterPosition());
                    } catch (Exception e) {
                    }
                }
            };

            public EffectViewHolder(View itemView) {
                super(itemView);

                rootLayout = itemView.findViewById(R.id.root);
                contentLayout = itemView.findViewById(R.id.bi_root_con);
                selectLogo = itemView.findViewById(R.id.bi_select_logo);
                thumbView = itemView.findViewById(R.id.img);
                TextView nameTextview = itemView.findViewById(R.id.bi_name);
                // Names are hidden, so each row shows only its thumbnail and icons.
                nameTextview.setVisibility(View.GONE);
                lockIcon = itemView.findViewById(R.id.icon_lock_log);
                downloadIcon = itemView.findViewById(R.id.icon_download_log);
                progressContainer = itemView.findViewById(R.id.bi_progressContainer);
                progressView = itemView.findViewById(R.id.bi_progress);

                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int adapterPosition = getAdapterPosition();
                        // NO_POSITION is returned while the holder is not bound to a current
                        // adapter position.
                        if (adapterPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        List<CutRes> items = getOuterAdapter().resList;
                        if (items == null || adapterPosition < 0 || adapterPosition >= items.size()) {
                            return;
                        }
                        CutRes selectRes = items.get(adapterPosition);
                        if (selectRes == null) {
                            return;
                        }
                        EffecterActivity effecterActivity = getOuterAdapter().getOuterActivity();
                        // selectedRes changes even when the readiness check below returns early.
                        effecterActivity.selectedRes = selectRes;
                        if (EffecterActivity.isEffectReady(effecterActivity, selectRes)) {
                            return;
                        }
                        try {
                            if (selectRes.isContentExits(thumbView.getContext())) {
                                // A downloaded row that is already selected does nothing unless it
                                // is Background, which reopens the photo picker on every tap. Rows
                                // not yet downloaded are selected and passed to selectItem with
                                // this holder's progress callback.
                                if (adapterPosition != getOuterAdapter().selectedPos ||
                                        TextUtils.equals("addresrabsd", selectRes.getUniqueId())) {
                                    selectPosition(adapterPosition);
                                    if (getOuterAdapter().selectListener != null) {
                                        ((EffectSelectListener) getOuterAdapter().selectListener).selectItem(adapterPosition, selectRes, null);
                                    }
                                }
                            } else {
                                selectPosition(adapterPosition);
                                if (getOuterAdapter().selectListener != null) {
                                    ((EffectSelectListener) getOuterAdapter().selectListener).selectItem(adapterPosition, selectRes, progressCallback);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                };
                thumbView.setOnClickListener(listener);
            }

            /**
             * Thumbnails are 80 × 80 dp with a placeholder, except position 0, which uses 34 × 80
             * dp.
             */
            public void bindData(final int position) {
                try {
                    CutRes res = getOuterAdapter().resList.get(position);
                    if (position > 0) {
                        int width = ScreenUtil.dip2px(getOuterAdapter().context, 80.0F);
                        int height = ScreenUtil.dip2px(getOuterAdapter().context, 80.0F);
                        RequestOptions options = new RequestOptions();
                        options = options.diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().override(width, height);
                        options = options.placeholder(R.mipmap.icon_effect_list_default);
                        Glide.with(getOuterAdapter().context).asBitmap().load(res.getImgUrl())
                                .apply(options)
                                .into(thumbView);
                    } else {
                        int width = ScreenUtil.dip2px(getOuterAdapter().context, 34.0F);
                        int height = ScreenUtil.dip2px(getOuterAdapter().context, 80.0F);
                        RequestOptions options = new RequestOptions();
                        options = options.diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().override(width, height);
                        Glide.with(getOuterAdapter().context).asBitmap().load(res.getImgUrl())
                                .apply(options)
                                .into(thumbView);
                    }
                    if (res.getIs_lock() > 0) {
                        lockIcon.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps the lock slot's space in the layout.
                        lockIcon.setVisibility(View.INVISIBLE);
                    }
                    if (res.isContentExits(getOuterAdapter().context)) {
                        downloadIcon.setVisibility(View.GONE);
                    } else {
                        downloadIcon.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // 把进度回调挂到正在进行的下载任务上
                    DownloadManager manager = DownloadManager.getInstance();
                    DownloadCallback callback = progressCallback;
                    String zipUrl = resList.get(position).getZipUrl();
                    if (callback != null && !TextUtils.isEmpty(zipUrl)) {
                        // The tag is the same md5 key that DownloadManager uses. When a task is
                        // already running, its callback is swapped for a dispatcher that wraps
                        // this holder's callback.
                        callback.tag = DownloadManager.md5(zipUrl);
                        DownloadManager.Request task = (DownloadManager.Request) manager.tasks.get(DownloadManager.md5(zipUrl));
                        if (task != null) {
                            task.callback = new CallbackDispatcher(callback);
                        }
                    }
                    // The progress ring is shown for tasks with status 19 and hidden otherwise.
                    if (EffecterActivity.isEffectReady(EffecterActivity.this, resList.get(position))) {
                        progressContainer.setVisibility(View.VISIBLE);
                    } else {
                        progressContainer.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                itemView.setSelected(selectedPos == position);
            }

            /**
             * 点击适配器Item的实现逻辑
             *
             * @param position index
             */
            public final void selectPosition(int position) {
                getOuterAdapter().setSelectedPosition(position);
                {//平滑移动到当前的位置
                    if (effectList != null) {
                        // Scrolls so that the item's center lands at the screen's center. Worked
                        // case: screen 1080, left 700, width 200 gives move = 700 - 540 = 160 and
                        // offset = 160 + 100 = 260.
                        float move = itemView.getLeft() - (screenWidth / 2.0f);
                        int offset = (int) (move + (itemView.getWidth() / 2.0f));
                        effectList.smoothScrollBy(offset, 0);
                    }
                }
            }

            private EffectAdapter getOuterAdapter() {
                return EffectAdapter.this;
            }
        }

        /**
         * Out-of-range positions are ignored. Both the old and the new rows are refreshed, and
         * when they are the same row it is refreshed twice.
         */
        private EffectAdapter setSelectedPosition(int position) {
            try {
                if (position >= 0 && position < resList.size()) {
                    int oldPosition = selectedPos;
                    this.selectedPos = position;
                    notifyItemChanged(oldPosition);
                    notifyItemChanged(selectedPos);
                }
            } catch (Exception e) {
            }
            return this;
        }

        private EffecterActivity getOuterActivity() {
            return EffecterActivity.this;
        }
    }
}
