/*
 * Hosts the screen where the user paints and erases a cutout mask over a photo. onCreate finds the
 * image URI, wires the views to listener classes, sizes the decode from the device memory class
 * and hands loading to ImageLoader with an AdjustMaskBitmapCallback. showMaskEditor gives
 * sourceBitmap and maskBitmap to the SplashContainerView and then runs refreshUi;
 * showRecognizeFailed instead gives it an empty mask to paint by hand. The four mode buttons act
 * as a radio group through resetModeSelection, and onDestroy frees bitmaps according to
 * ownsBitmaps. buildMask enlarges a low-resolution mask into white pixels whose alpha carries the
 * mask.
 */
package com.syneno.blend.effect.pics.cutouterapp;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.AppHelpers;
import com.syneno.blend.effect.pics.cutout.R;
import com.syneno.blend.effect.pics.cutouterapp.utils.CutItem;
import com.syneno.blend.effect.pics.cutouterapp.utils.CutoutPicRect;
import com.syneno.blend.effect.pics.cutouterapp.view.SplashContainerView;
import com.syneno.blend.effect.pics.cutouterapp.view.SplashView;
import com.syneno.blend.effect.pics.cutouterapp.view.TouchGoneImageView;

import app.cutout.listeners.AdjustMaskBitmapCallback;
import app.cutout.listeners.BackClickListener;
import app.cutout.listeners.ConfirmClickListener;
import app.cutout.listeners.EraserModeClickListener;
import app.cutout.listeners.ResultModeClickListener;
import app.cutout.listeners.ManualModeClickListener;
import app.cutout.listeners.MoveModeClickListener;
import app.cutout.listeners.NoOpClickListener;
import app.cutout.listeners.RedoClickListener;
import app.cutout.listeners.SeekBarListener;
import app.cutout.listeners.SplashCallbackAdapter;
import app.cutout.listeners.UndoClickListener;

import app.cutout.ui.ImageUtils;
import app.cutout.ui.ScreenUtil;
import app.cutout.ui.TimeoutTask;
import app.cutout.ui.TipDialog;

import cache.CutCache;
import cache.MaskPath;
import loader.ImageLoader;
import analytics.AnalyticsReporter;
import filter.GrayscaleFilter;

import java.io.File;
import java.util.HashMap;

import org.obvivex.instafilter.filter.gpu.core.GPUImage;

public class AdjustMaskActivity extends AppCompatActivity {

    public SplashContainerView splashContainer;
    public ImageView originalView;
    public View moveLinear;
    public View addLinear;
    public View subLinear;
    public View showCutLinear;
    public View topOkContainer;
    /**
     * Read from the "effect_res" serializable extra in onCreate.
     */
    public CutRes effectRes;
    public View loadHintView;
    public LottieAnimationView loadHintAnimation;
    public ConstraintLayout manualPanel;
    public View undoView;
    public View redoView;
    public SeekBar brushWidthSeekBar;
    public TouchGoneImageView promptImage;
    public TouchGoneImageView gestureHintView;
    /**
     * Cancelled through TimeoutTask.cancelTimeout in onDestroy and then cleared.
     */
    public TimeoutTask imageTask;
    public View nopicToast;
    public View nopicToastSure;
    public Uri imageUri;
    /**
     * Passed to splashContainer.setSrcBitmap together with maskBitmap; onDestroy recycles both
     * only when ownsBitmaps is true.
     */
    public Bitmap sourceBitmap = null;
    public Bitmap maskBitmap = null;

    /**
     * Reset to false when showRecognizeFailed creates a blank mask and when onDestroy frees the
     * bitmaps.
     */
    public boolean maskReady = false;
    /**
     * When false, onDestroy leaves sourceBitmap, maskBitmap and the splash view's source bitmap
     * unrecycled and only drops its own references to the view's copy.
     */
    public boolean ownsBitmaps = true;

    /**
     * Holds the button last picked by selectManualMode or selectResultMode.
     */
    public View selectedModeView = null;
    public static final int DEFAULT_STATE = 0;

    /**
     * onCreate replaces this with the screen width and sets it as the container height, so the
     * editing area is square; 1680 only applies before that.
     */
    public int containerHeight = 1680;

    /**
     * Comes from the "for_adjust_mask" extra; when true, a missing URI falls back to CutCache,
     * cached strokes are restored and the page-open event is not logged.
     */
    public boolean adjustMode = false;

    public int brushSize = 3;



    /**
     * Builds the fullscreen editor, resolves the image, binds the controls and starts loading the
     * bitmap; a missing URI ends the activity with a toast.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which fixes the window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_cut_mask_adjust);
        // A null intent returns here, leaving the layout shown with no listeners bound and no
        // image loading.
        if (getIntent() == null) {
            return;
        }
        Intent intent = getIntent();
        // The URI is taken from the intent data first, then from the "uri" extra, then from
        // CutCache only in adjust mode; with none of these the activity finishes.
        adjustMode = intent.getBooleanExtra("for_adjust_mask", false);
        imageUri = intent.getData();
        effectRes = (CutRes) intent.getSerializableExtra("effect_res");
        if (null == imageUri) {
            imageUri = intent.getParcelableExtra("uri");
        }
        if (adjustMode && null == imageUri) {
            imageUri = CutCache.getInstance().imageUri;
        }
        if (null == imageUri) {
            Toast.makeText(this, "data wrong", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // A bare path such as "/storage/emulated/0/a.jpg" is turned into a file Uri; any failure
        // is ignored and the URI stays as it was.
        try {
            String uriStr = imageUri.toString();
            if (!TextUtils.isEmpty(uriStr)) {
                if (uriStr.startsWith("/storage/")) {
                    File file = new File(uriStr);
                    imageUri = Uri.fromFile(file);
                }
            }
        } catch (Exception e) {
        }

        // The screen width is used as the height, which makes the splash container a square with
        // the screen's width.
        containerHeight = ScreenUtil.getScreenWidth(this);
        manualPanel = findViewById(R.id.manual_p);
        splashContainer = findViewById(R.id.adjust_color_splash_view);
        redoView = findViewById(R.id.s_redo);
        undoView = findViewById(R.id.cut_btn_undo);
        undoView.setOnClickListener(new UndoClickListener(this));
        redoView.setOnClickListener(new RedoClickListener(this));
        splashContainer.setMoveMode(false);
        splashContainer.getLayoutParams().width = ScreenUtil.getScreenWidth(this);
        splashContainer.getLayoutParams().height = containerHeight;

        int style = 4;
        splashContainer.setPaintBrushStyle(style);
        splashContainer.setControlEnableListener(new SplashCallbackAdapter(this));
        nopicToast = findViewById(R.id.nopic_toast_show);
        nopicToast.setVisibility(View.GONE);
        nopicToastSure = findViewById(R.id.nopic_toast_show_sure);
        topOkContainer = findViewById(R.id.top_ok_container);
        moveLinear = findViewById(R.id.adjust_splash_move_linear);
        addLinear = findViewById(R.id.adjust_add_linear);
        subLinear = findViewById(R.id.adjust_splash_sub_Linear);
        showCutLinear = findViewById(R.id.adjust_splash_show_cut);

        // Runs after all four mode views are found, because resetModeSelection clears every one of
        // them; the screen therefore opens in result mode with the brush panel hidden.
        selectResultMode();
        showCutLinear.setOnClickListener(new ResultModeClickListener(this));
        addLinear.setOnClickListener(new ManualModeClickListener(this));
        subLinear.setOnClickListener(new EraserModeClickListener(this));
        moveLinear.setOnClickListener(new MoveModeClickListener(this));
        findViewById(R.id.top_ok_container).setOnClickListener(new ConfirmClickListener(this));

        findViewById(R.id.top_back_container).setOnClickListener(new BackClickListener(this));

        splashContainer.setPaintBrushStyle(style);
        brushWidthSeekBar = findViewById(R.id.adjust_brush_width_seekBar);
        brushWidthSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

        // The SeekBarListener is attached first, so this starting progress reaches it like any
        // later change.
        brushWidthSeekBar.setProgress(66);

        if (splashContainer != null) {
            splashContainer.hidePointerView();
        }
        loadHintView = findViewById(R.id.adjust_load_p_hint);
        loadHintView.setVisibility(View.GONE);
        // Giving the overlay a click listener makes it clickable, so taps on it are consumed while
        // it is visible.
        loadHintView.setOnClickListener(new NoOpClickListener());
        loadHintAnimation = findViewById(R.id.load_p_hint_image);
        originalView = findViewById(R.id.ori_view);
        originalView.setVisibility(View.VISIBLE);
        // The confirm control stays hidden until showMaskEditor or showRecognizeFailed makes it
        // visible.
        topOkContainer.setVisibility(View.INVISIBLE);
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // The memory class is in megabytes; 5% of it, divided by 4 bytes per pixel, gives a pixel
        // budget whose square root is the side limit. For 64 MB: 64 × 0.05 / 4 × 1e6 = 800000,
        // sqrt ≈ 894; for 256 MB the result is about 1789, which is capped at 1400. Classes of 48
        // MB or less use 800.
        int memoryClass = activityManager.getMemoryClass();
        int maxImageSize;
        if (memoryClass <= 48) {
            maxImageSize = 800;
        } else {
            double ratio = Math.sqrt(memoryClass * 0.05f / 4 * 1.0E6f);
            maxImageSize = (int) (ratio > 1400 ? 1400 : ratio);

        }
        // ImageLoader receives the URI and the size limit; AdjustMaskBitmapCallback receives the
        // result.
        ImageLoader.loadBitmap(this, imageUri, maxImageSize, new AdjustMaskBitmapCallback(this));
        // This back control opens a TipDialog, while top_back_container and the hardware back key
        // go to BackClickListener.
        findViewById(R.id.adjust_back_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TipDialog(AdjustMaskActivity.this).show();
            }
        });
        HashMap<String, String> fireParam = new HashMap<>();
        fireParam.put("cutpaste_page_show", "cutout_show");
        AnalyticsReporter.logEvent("cutpaste_page_show", fireParam);
        // The cutout page-open event is logged only on a first visit, not when returning to adjust
        // a mask.
        if (!adjustMode) {
            AppHelpers.logEvent(this, "cutout_page_show");
        }
    }



    /**
     * Shows the gesture hint at most once per preference store: the "ShowPrompt_Gesture_1" counter
     * is set to 1 with a synchronous commit before the hint appears, so every later call finds it
     * non-zero and skips.
     */
    public final void showGestureHint() {
        SharedPreferences sharedPreferences = getSharedPreferences("SplashCfg", Context.MODE_PRIVATE);
        int showTimes = sharedPreferences.getInt("ShowPrompt_Gesture_1", 0);
        if (showTimes == 0) {
            SharedPreferences.Editor edit = getSharedPreferences("SplashCfg", Context.MODE_PRIVATE).edit();
            edit.putInt("ShowPrompt_Gesture_1", 1);
            edit.commit();
            if (gestureHintView == null) {
                gestureHintView = findViewById(R.id.gesture_hint);
            }
            gestureHintView.setImageResource(R.mipmap.icon_gesture_hint);
            gestureHintView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Decides whether the mask holds a subject: the content bounds from ImageUtils must cover more
     * than 100 pixels. For example, a 10×10 box (area 100) counts as empty and an 11×10 box does
     * not. A null or recycled mask, or an exception while measuring, leaves isNoPic false.
     */
    public final void checkResult(boolean isAiResult) {

        boolean isNoPic = false;
        try {
            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                Rect bounds = ImageUtils.getContentBounds(maskBitmap);
                isNoPic = ((bounds.right - bounds.left) * (bounds.bottom - bounds.top)) <= 100;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Only calls with isAiResult false log the have-pic or no-pic event; refreshUi always
            // passes false.
            if (!isAiResult) {
                if (isNoPic) {
                    AppHelpers.logEvent(this, "cutout_response_ok_nopic");
                } else {
                    AppHelpers.logEvent(this, "cutout_response_ok_havepic");
                }
            }
            // An empty mask switches to manual painting and shows the notice, whose confirm button
            // only hides it again.
            if (isNoPic) {
                selectManualMode();
                nopicToast.setVisibility(View.VISIBLE);
                nopicToastSure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nopicToast.setVisibility(View.GONE);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Places the swipe prompt through padding: the top is screen width minus 162dp, so it sits
     * near the bottom of the square canvas, and the left centres a 130dp-wide icon. The
     * translation runs 1 s per pass, and with a repeat count of 5 it plays 6 passes that alternate
     * direction; fillAfter keeps it at its final offset. The touch-gone listener does nothing.
     */
    public final void showAdjustPrompt() {
        if (promptImage == null) {
            promptImage = findViewById(R.id.adjust_prompt_imageview);
        }
        int marginTop = ScreenUtil.getScreenWidth(this) - ScreenUtil.dip2px(this, 162);
        int marginLeft = (ScreenUtil.getScreenWidth(this) - ScreenUtil.dip2px(this, 130)) / 2;
        promptImage.setPadding(marginLeft, marginTop, 0, 0);
        promptImage.setITouchGone(new TouchGoneImageView.TouchGoneListener() {
            @Override
            public void onTouchGone() {
            }
        });
        promptImage.setImageResource(R.mipmap.cut_splash_prompt_icon);
        promptImage.setVisibility(View.VISIBLE);
        TranslateAnimation translateAnimation = new TranslateAnimation(100f, -100f, 0f, 100f);
        translateAnimation.setDuration(1000);
        translateAnimation.setRepeatCount(5);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setRepeatMode(Animation.REVERSE);
        translateAnimation.setFillAfter(true);
        promptImage.startAnimation(translateAnimation);
    }

    /**
     * The hardware back key triggers the on-screen back button, so both paths share
     * BackClickListener.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            findViewById(R.id.top_back_container).performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Frees the editor's drawing state and bitmaps, and cancels the image timeout before the
     * superclass is destroyed.
     */
    @Override
    public final void onDestroy() {
        if (splashContainer != null) {
            // The ownership flag is read once so the splash view and this activity make the same
            // recycle choice.
            boolean recycleSource = ownsBitmaps;
            splashContainer.recycleBitmap(splashContainer.previewBitmap);
            SplashView sv = splashContainer.splashView;
            if (sv != null) {
                // The splash view's canvases, paints, stroke and listener are cleared so it no
                // longer holds them after the activity is gone.
                sv.drawEnabled = false;
                sv.resultCanvas = null;
                sv.previewCanvas = null;
                sv.currentStroke = null;
                sv.brushPaint = null;
                sv.maskPaint = null;
                // The source bitmap is shared with this activity
                if (recycleSource) {
                    sv.recycleBitmap(sv.sourceBitmap);
                }
                // The reference is dropped even when the bitmap is not recycled, so only its owner
                // keeps it.
                sv.sourceBitmap = null;
                sv.recycleBitmap(sv.resultBitmap);
                if (sv.previewCircleBitmap != null && !sv.previewCircleBitmap.isRecycled()) {
                    sv.previewCircleBitmap.recycle();
                }
                sv.previewCircleBitmap = null;
                sv.controlStateListener = null;
            }
        }
        if (ownsBitmaps) {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
            }
            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                maskBitmap.recycle();
            }
            this.sourceBitmap = null;
            this.maskBitmap = null;
            this.maskReady = false;
        }



        // resultBitmap is always recycled, whatever ownsBitmaps says.
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
        }
        resultBitmap = null;
        if (imageTask != null) {
            TimeoutTask.cancelTimeout(imageTask);
            imageTask = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {

        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * Falls back to manual editing when recognition fails: it stops the loading overlay, hides the
     * original preview, shows the swipe prompt and a centred toast. Adjust mode restores the
     * cached strokes, and otherwise manual mode is selected. If a usable source exists, a
     * transparent ARGB mask of the same size is created when none exists and is given to the
     * container in add mode.
     */
    public static void showRecognizeFailed(AdjustMaskActivity activity) {
        if (activity.loadHintView != null) {
            activity.loadHintView.setVisibility(View.GONE);
        }
        if (activity.loadHintAnimation != null) {
            try {
                activity.loadHintAnimation.cancelAnimation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        activity.originalView.setImageBitmap(null);
        activity.originalView.setVisibility(View.GONE);
        activity.showAdjustPrompt();
        Toast toast = Toast.makeText(activity, "AI Recognized Failed,Use your fingers to slide in the cut paster area you want", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        if (activity.adjustMode) {
            activity.restoreCache();
        } else {
            activity.selectManualMode();
        }
        if (activity.sourceBitmap != null && !activity.sourceBitmap.isRecycled()) {
            if (activity.maskBitmap == null || activity.maskBitmap.isRecycled()) {
                activity.maskBitmap = Bitmap.createBitmap(activity.sourceBitmap.getWidth(),
                        activity.sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                // A freshly created blank mask is marked not ready.
                activity.maskReady = false;
            }
            activity.topOkContainer.setVisibility(View.VISIBLE);
            if (activity.splashContainer != null) {
                activity.splashContainer.setSrcBitmap(activity.sourceBitmap, activity.maskBitmap, activity.containerHeight);
                activity.splashContainer.setAddMode(true);
            }
        }

    }

    /**
     * Shows or hides the loading overlay. TimeoutTask reads a visible overlay as "still waiting".
     */
    public final void setProcessing(boolean processing) {
        loadHintView.setVisibility(processing ? View.VISIBLE : View.GONE);
        if (processing) {
            loadHintAnimation.playAnimation();
        } else {
            loadHintAnimation.cancelAnimation();
        }
    }

    /**
     * Swaps the loading preview for the editable mask once maskBitmap holds the recognised (or
     * cached) mask.
     */
    public final void showMaskEditor() {
        // Local copies are null-checked, so this method can run before the loading views are
        // found.
        View loadingView = loadHintView;
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        LottieAnimationView animationView = loadHintAnimation;
        if (animationView != null) {
            try {
                animationView.cancelAnimation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        originalView.setImageBitmap(null);
        originalView.setVisibility(View.GONE);
        topOkContainer.setVisibility(View.VISIBLE);
        SplashContainerView container = splashContainer;
        if (container != null) {
            container.setSrcBitmap(sourceBitmap, maskBitmap, containerHeight);
            splashContainer.invalidate();
        }
        // Repeats the overlay hide through setProcessing, which also cancels the Lottie animation.
        setProcessing(false);
        // Runs after setSrcBitmap so checkResult measures the mask the editor now holds.
        refreshUi();
    }

    /**
     * Runs once the editor shows a mask: the no-subject check, the first-time gesture hint and, in
     * adjust mode, the strokes of the last visit.
     */
    public final void refreshUi() {
        checkResult(false);
        showGestureHint();
        if (adjustMode) {
            restoreCache();
        }
    }

    /**
     * Switches to painting. It returns early when the add button is already selected, so the mode
     * is not logged or the panel animated twice. Otherwise it clears the other modes, turns on add
     * mode with the pointer, and slides the brush panel in.
     */
    public final void selectManualMode() {
        if (addLinear.isSelected()) {
            return;
        }
        AppHelpers.logBrushMode("Manual");
        resetModeSelection();

        if (splashContainer != null) {
            splashContainer.setAddMode(true);
            splashContainer.showPointerView();
        }

        addLinear.setSelected(true);
        selectedModeView = addLinear;

        animatePanel(true);
    }

    /**
     * Switches to the result preview and hides the brush panel, returning early if already
     * selected. The container gets result mode before resetModeSelection, which then turns off
     * move mode and hides the pointer.
     */
    public final void selectResultMode() {
        if (showCutLinear.isSelected()) {
            return;
        }

        if (splashContainer != null) {
            splashContainer.setShowResultMode(true);
        }

        AppHelpers.logBrushMode("BeCut");
        resetModeSelection();

        showCutLinear.setSelected(true);
        selectedModeView = showCutLinear;
        animatePanel(false);
    }

    /**
     * Shared by the mode selectors: it leaves every mode button unselected and the container out
     * of move mode, with its pointer hidden, before one mode is turned on. splashContainer must
     * already be found.
     */
    public final void resetModeSelection() {
        splashContainer.setMoveMode(false);
        splashContainer.hidePointerView();

        moveLinear.setSelected(false);
        addLinear.setSelected(false);
        subLinear.setSelected(false);
        showCutLinear.setSelected(false);
    }

    /**
     * Sets the brush panel's visibility and animates it only when the visibility actually changes.
     * For example, showing a GONE panel slides it up from 48dp below while fading in over 200 ms.
     * A call that matches the current state just sets the visibility with no animation.
     */
    public final void animatePanel(boolean show) {
        if (manualPanel != null) {
            int height = ScreenUtil.dip2px(this, 48f);
            AnimationSet animSet = new AnimationSet(true);
            TranslateAnimation trans = null;
            AlphaAnimation alpha = null;
            if (show && manualPanel.getVisibility() != View.VISIBLE) {
                trans = new TranslateAnimation(0f, 0f, height, 0f);
                alpha = new AlphaAnimation(0f, 1f);
            } else if (!show && manualPanel.getVisibility() == View.VISIBLE) {
                trans = new TranslateAnimation(0f, 0f, 0f, height);
                alpha = new AlphaAnimation(1f, 0f);
            }
            // alpha and trans are always created together, so checking alpha is enough to know
            // both exist.
            if (alpha != null) {
                animSet.addAnimation(trans);
                animSet.addAnimation(alpha);
                animSet.setDuration(200);
                manualPanel.startAnimation(animSet);
            }
            manualPanel.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Converts the person boxes of a CutItem into one rectangle scaled by 2. One person gives its
     * own box doubled. Several give their union: boxes (10,20,w30,h40) and (50,5,w10,h10) give min
     * left 10, min top 5, max right 60, max bottom 60, so the result is (20,10,120,120). A null or
     * empty array returns the rectangle as constructed.
     */
    public final CutoutPicRect toCutoutRect(CutItem cutItem) {
        CutoutPicRect rect = new CutoutPicRect();
        CutItem.Person[] personInfo = cutItem.getPerson_info();
        if (personInfo != null && personInfo.length > 0) {
            if (personInfo.length == 1) {
                rect.setLeft((int) (personInfo[0].getLeft() * 2));
                rect.setTop((int) personInfo[0].getTop() * 2);
                rect.setRight((int) (rect.getLeft() + personInfo[0].getWidth() * 2));
                rect.setBottom((int) (rect.getTop() + personInfo[0].getHeight() * 2));
            } else if (personInfo.length > 1) {
                int minLeft = (int) personInfo[0].getLeft();
                int minTop = (int) personInfo[0].getTop();
                // Right and bottom start at 0, while left and top start from the first person, so
                // the union is built from the boxes themselves.
                int maxRight = 0;
                int maxBottom = 0;
                for (int i = 0; i < personInfo.length; i++) {
                    minLeft = (int) (personInfo[i].getLeft() < minLeft ? personInfo[i].getLeft() : minLeft);
                    minTop = (int) (personInfo[i].getTop() < minTop ? personInfo[i].getTop() : minTop);
                    maxRight = (int) ((personInfo[i].getLeft() + personInfo[i].getWidth() > maxRight) ? (personInfo[i].getLeft() + personInfo[i].getWidth()) : maxRight);
                    maxBottom = (int) ((personInfo[i].getTop() + personInfo[i].getHeight() > maxBottom) ? (personInfo[i].getTop() + personInfo[i].getHeight()) : maxBottom);
                }
                rect.setLeft(minLeft * 2);
                rect.setTop(minTop * 2);
                rect.setRight(maxRight * 2);
                rect.setBottom(maxBottom * 2);

            }
        }
        return rect;
    }

    /**
     * Brings back the strokes cached from an earlier visit. Undo and redo are highlighted when
     * their cached lists are non-empty. Two posted tasks then run in order: manual mode at 100 ms,
     * then at 200 ms the cached lists are appended to the splash view's lists and the view is
     * redrawn.
     */
    public final void restoreCache() {
        if (CutCache.getInstance().strokes != null
                || CutCache.getInstance().discardedStrokes != null
                || CutCache.getInstance().strokeHistory != null) {
            if (CutCache.getInstance().discardedStrokes.size() > 0) {
                if (redoView != null) {
                    redoView.setSelected(true);
                }
            }
            if (CutCache.getInstance().strokes.size() > 0) {
                if (undoView != null) {
                    undoView.setSelected(true);
                }
            }
            if (splashContainer != null) {
                splashContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AdjustMaskActivity.this.selectManualMode();
                    }
                }, 100);

                splashContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SplashView sv = AdjustMaskActivity.this.splashContainer.splashView;
                        if (sv != null) {
                            if (CutCache.getInstance().strokes != null) {
                                // addAll appends to whatever the view already holds, and redrawAll
                                // is set before the invalidate so the view gets the restored
                                // strokes.
                                sv.strokes.addAll(CutCache.getInstance().strokes);
                                sv.redrawAll = true;
                            }
                            if (CutCache.getInstance().strokeHistory != null) {
                                sv.strokeHistory.addAll(CutCache.getInstance().strokeHistory);
                            }
                            if (CutCache.getInstance().discardedStrokes != null) {
                                sv.discardedStrokes.addAll(CutCache.getInstance().discardedStrokes);
                            }
                            if (CutCache.getInstance().currentStroke != null) {
                                // A new MaskPath receives the cached path, so the view does not
                                // share the cached object.
                                sv.currentStroke = new MaskPath();
                                sv.currentStroke.addPath(CutCache.getInstance().currentStroke);
                            }
                            if (CutCache.getInstance().currentPath != null) {
                                sv.currentPath.addPath(CutCache.getInstance().currentPath);
                            }
                            sv.invalidate();
                        }
                    }
                }, 200);
            }
        }
    }

    /**
     * Recycled and cleared in onDestroy.
     */
    public Bitmap resultBitmap = null;

    /**
     * Enlarges lowMask by the whole factor tenthSample into a bitmap the size of mask, which only
     * supplies the dimensions. Each output pixel is white, and its alpha comes from the low byte
     * of the source pixel. The function returns null on a size mismatch, on any factor other than
     * 1, 2 or 3, or on any exception.
     */
    public static Bitmap buildMask(AdjustMaskActivity activity, Bitmap mask, Bitmap lowMask, int tenthSample) {
        Bitmap originBitmap = null;
        try {
            int lowWidth = lowMask.getWidth();
            int lowHeight = lowMask.getHeight();
            // The sizes must match exactly: a 128×96 lowMask with factor 3 needs a 384×288 mask.
            // On a mismatch lowMask is recycled and null is returned.
            if (lowWidth * tenthSample != mask.getWidth() || lowHeight * tenthSample != mask.getHeight()) {
                lowMask.recycle();
                return null;
            }
            int[] pixels = new int[lowWidth * lowHeight];
            lowMask.getPixels(pixels, 0, lowWidth, 0, 0, lowWidth, lowHeight);
            boolean isModelSize = false;
            // Sources no larger than 256 on either side take the GPU-smoothed path; larger ones
            // are copied as blocks without smoothing.
            if (lowWidth > 256 || lowHeight > 256) {
                isModelSize = false;
            } else {
                isModelSize = true;
            }
            int[] newPixels = new int[mask.getWidth() * mask.getHeight()];
            // With factor 1 the low mask already has the target size, so its pixels are rewritten
            // in place and lowMask itself is returned.
            if (tenthSample == 1) {
                for (int i = 0; i < pixels.length; i++) {
                    int alpha = pixels[i] & 0xff;
                    pixels[i] = 0xffffff | (alpha << 24);
                }
                lowMask.setPixels(pixels, 0, lowWidth, 0, 0, lowWidth, lowHeight);
                return lowMask;
            }
            if (isModelSize) {
                // Upscale as gray pixels, smooth on the GPU, then turn gray into alpha
                int[] intermediaPixels = new int[newPixels.length];
                // Each source pixel fills a 2×2 block, and rows have a stride of tenthSample ×
                // lowWidth, the output width. With lowWidth 4, i = 5 is row 1, column 1, and
                // writes indices 18, 19, 26 and 27 of the 8-wide output.
                if (tenthSample == 2) {
                    for (int i = 0; i < pixels.length; i++) {
                        int iRowIndex = i / lowWidth;
                        int iColIndex = i % lowWidth;

                        int alpha = pixels[i] & 0xff;
                        alpha = 0xff000000 | (alpha << 16) | (alpha << 8) | alpha;
                        intermediaPixels[iRowIndex * 2 * tenthSample * lowWidth + iColIndex * 2] = alpha;
                        intermediaPixels[(iRowIndex * 2 + 1) * tenthSample * lowWidth + iColIndex * 2] = alpha;
                        intermediaPixels[iRowIndex * 2 * tenthSample * lowWidth + iColIndex * 2 + 1] = alpha;
                        intermediaPixels[(iRowIndex * 2 + 1) * tenthSample * lowWidth + iColIndex * 2 + 1] = alpha;
                    }
                } else if (tenthSample == 3) {
                    for (int i = 0; i < pixels.length; i++) {
                        int iRowIndex = i / lowWidth;
                        int iColIndex = i % lowWidth;
                        int alpha = pixels[i] & 0xff;
                        alpha = 0xff000000 | (alpha << 16) | (alpha << 8) | alpha;
                        intermediaPixels[iRowIndex * 3 * tenthSample * lowWidth + iColIndex * 3] = alpha;
                        intermediaPixels[(iRowIndex * 3 + 1) * tenthSample * lowWidth + iColIndex * 3] = alpha;
                        intermediaPixels[(iRowIndex * 3 + 2) * tenthSample * lowWidth + iColIndex * 3] = alpha;
                        intermediaPixels[iRowIndex * 3 * tenthSample * lowWidth + iColIndex * 3 + 1] = alpha;
                        intermediaPixels[iRowIndex * 3 * tenthSample * lowWidth + iColIndex * 3 + 2] = alpha;
                        intermediaPixels[(iRowIndex * 3 + 1) * tenthSample * lowWidth + iColIndex * 3 + 1] = alpha;
                        intermediaPixels[(iRowIndex * 3 + 1) * tenthSample * lowWidth + iColIndex * 3 + 2] = alpha;
                        intermediaPixels[(iRowIndex * 3 + 2) * tenthSample * lowWidth + iColIndex * 3 + 1] = alpha;
                        intermediaPixels[(iRowIndex * 3 + 2) * tenthSample * lowWidth + iColIndex * 3 + 2] = alpha;
                    }
                } else {
                    throw new Exception("Not Support");
                }
                // Holds the enlarged gray image for the GPU pass; it is reused below as the final
                // bitmap and overwritten with the alpha pixels.
                originBitmap = Bitmap.createBitmap(lowWidth * tenthSample, lowHeight * tenthSample, Bitmap.Config.ARGB_8888);
                originBitmap.setPixels(intermediaPixels, 0, lowWidth * tenthSample, 0, 0, lowWidth * tenthSample, lowHeight * tenthSample);

                GPUImage gpuImage = new GPUImage(activity);
                gpuImage.setFilter(new GrayscaleFilter());
                Bitmap tmpBitmap = gpuImage.getBitmapWithFilterApplied(originBitmap);
                // The filtered bitmap is read back with the output width as stride, and its low
                // byte is taken as the gray level.
                tmpBitmap.getPixels(newPixels, 0, lowWidth * tenthSample, 0, 0, lowWidth * tenthSample, lowHeight * tenthSample);
                for (int i = 0; i < newPixels.length; i++) {
                    int alphaRatio = newPixels[i] & 0xff;
                    int alpha = 0;
                    // Gray 150 and above is opaque, below 90 transparent, linear in between
                    if (alphaRatio >= 150) {
                        newPixels[i] = 0x00ffffff | (0xff << 24);
                    } else if (alphaRatio < 90) {
                        newPixels[i] = 0x00ffffff;
                    } else {
                        // Gray levels between 90 and 150 map linearly: for example, 120 gives a
                        // fraction of 0.5 and an alpha of 128.
                        float fraction = ((float) (alphaRatio - 90)) / (150 - 90);
                        alpha = (int) (256 * fraction);
                        newPixels[i] = 0x00ffffff | (alpha << 24);
                    }
                }
                tmpBitmap.recycle();
            } else {
                // The large-image path writes white-with-alpha blocks straight into newPixels,
                // with the same indexing as above.
                if (tenthSample == 2) {
                    for (int i = 0; i < pixels.length; i++) {
                        int iRowIndex = i / lowWidth;
                        int iColIndex = i % lowWidth;

                        int alpha = pixels[i] & 0xff;
                        alpha = (alpha << 24) | 0x00ffffff;

                        newPixels[iRowIndex * 2 * tenthSample * lowWidth + iColIndex * 2] = alpha;
                        newPixels[(iRowIndex * 2 + 1) * tenthSample * lowWidth + iColIndex * 2] = alpha;
                        newPixels[iRowIndex * 2 * tenthSample * lowWidth + iColIndex * 2 + 1] = alpha;
                        newPixels[(iRowIndex * 2 + 1) * tenthSample * lowWidth + iColIndex * 2 + 1] = alpha;
                    }
                } else if (tenthSample == 3) {
                    for (int i = 0; i < pixels.length; i++) {
                        int alpha = pixels[i] & 0xff;
                        alpha = (alpha << 24) | 0x00ffffff;

                        int iRowIndex = i / lowWidth;
                        int iColIndex = i % lowWidth;
                        newPixels[iRowIndex * 3 * tenthSample * lowWidth + iColIndex * 3] = alpha;
                        newPixels[(iRowIndex * 3 + 1) * tenthSample * lowWidth + iColIndex * 3] = alpha;
                        newPixels[(iRowIndex * 3 + 2) * tenthSample * lowWidth + iColIndex * 3] = alpha;
                        newPixels[iRowIndex * 3 * tenthSample * lowWidth + iColIndex * 3 + 1] = alpha;
                        newPixels[iRowIndex * 3 * tenthSample * lowWidth + iColIndex * 3 + 2] = alpha;
                        newPixels[(iRowIndex * 3 + 1) * tenthSample * lowWidth + iColIndex * 3 + 1] = alpha;
                        newPixels[(iRowIndex * 3 + 1) * tenthSample * lowWidth + iColIndex * 3 + 2] = alpha;
                        newPixels[(iRowIndex * 3 + 2) * tenthSample * lowWidth + iColIndex * 3 + 1] = alpha;
                        newPixels[(iRowIndex * 3 + 2) * tenthSample * lowWidth + iColIndex * 3 + 2] = alpha;
                    }
                } else {
                    throw new Exception("Not Support");
                }
            }
            // Only the large-image path reaches here without a bitmap, so one the size of mask is
            // created for it.
            if (originBitmap == null || originBitmap.isRecycled()) {
                originBitmap = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
            }
            originBitmap.setPixels(newPixels, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
            originBitmap = null;
        }
        return originBitmap;

    }


}
