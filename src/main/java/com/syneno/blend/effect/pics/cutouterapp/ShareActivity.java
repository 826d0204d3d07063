/*
 * Shows a finished picture passed as the "uri" extra and lets the user share it to several apps or
 * enlarge it in place. On each creation it also decides whether to ask for a rating or show an
 * interstitial ad. onCreate decodes the URI into the bitmap field, which the previews, the blurred
 * background, the Instagram square padding and computePivot all read; onDestroy recycles it. The
 * interstitial is shown only when no rating prompt was shown and the pro state is known to be
 * false. Tapping the small preview enlarges the large one about a pivot computed once, and tapping
 * the mask reverses the animation.
 */
package com.syneno.blend.effect.pics.cutouterapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.billingclient.api.AppHelpers;
import com.miribex.levelad.AdUtil;
import com.miribex.levelad.nativead.BoxNatvieAdManager;
import com.syneno.blend.effect.pics.cutout.R;

import java.io.File;
import java.io.InputStream;
import java.util.Random;
import java.util.regex.Pattern;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;

import app.cutout.listeners.ShareCloseListener;
import ad.InterstitialAdHelper;
import prefs.ConfigRecord;
import prefs.PrefsHolder;
import remoteconfig.RemoteConfigHolder;
import app.share.InstagramShare;
import app.rate.RateDialog;
import rate.RateManager;
import rate.RatedCallback;
import rate.RateDialogListener;
import rate.RateCancelListener;
import ratecheck.RateConditions;
import analytics.EventLogger;
import saver.ImageFileSaver;
import tracking.EventTracker;
import app.cutout.ui.ScreenUtil;
import base.BaseActivity;

public class ShareActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Decoded once in onCreate and read by every preview and by the Instagram share; it stays null
     * if decoding failed and is recycled in onDestroy.
     */
    public Bitmap bitmap;
    public Uri imageUri;
    public ImageView topPreview;

    public ImageView bigPreview;
    public View maskView;

    /**
     * scale and pivot are set together by computePivot and then reused for every enlarge and
     * shrink animation; pivot stays null until the first preview tap.
     */
    public float scale;
    public float[] pivot;

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        setContentView(R.layout.activity_share);

        // show image view
        imageUri = getIntent().getParcelableExtra("uri");
        // Without a URI there is nothing to show or share, so the activity closes before any view
        // is wired.
        if (imageUri == null)
        {
            finish();
            return;
        }

        try
        {
            // A decoding failure only warns: the page still opens with a null bitmap, and the
            // Facebook, Twitter and generic shares still work from the URI.
            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
        } catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(this, "Sorry for not correct show preview picture", Toast.LENGTH_LONG).show();
        }

        bigPreview = findViewById(R.id.iv_share_big_bmp_preview);
        maskView = findViewById(R.id.touch_event_mask_view);

        // The mask and the small preview both route to this activity's onClick, which tells them
        // apart by view id.
        maskView.setOnClickListener(this);

        // share btn
        final TextView ins = findViewById(R.id.instagram_text);
        final TextView facebook = findViewById(R.id.facebook_text);
        final TextView twitter = findViewById(R.id.twitter_text);
        final TextView more = findViewById(R.id.more_text);

        findViewById(R.id.share_back).setOnClickListener(new ShareCloseListener(this));
        findViewById(R.id.share_home).setOnClickListener(new BackToHomeListener());
        findViewById(R.id.share_instagram).setOnClickListener(new InstagramShareListener());
        findViewById(R.id.share_more).setOnClickListener(new MoreShareListener());
        findViewById(R.id.share_facebook).setOnClickListener(new FacebookShareListener());
        findViewById(R.id.share_twitter).setOnClickListener(new TwitterShareListener());

        topPreview = findViewById(R.id.share_top_preview);
        topPreview.setImageBitmap(bitmap);
        topPreview.setOnClickListener(this);

        AdUtil.enableAdToast(findViewById(R.id.btn_ad_debug), this);

        try
        {
            if (bitmap != null && !bitmap.isRecycled())
            {
                // blurred thumbnail of the picture as background
                Bitmap bmp = Bitmap.createScaledBitmap(bitmap, 250, 250, false);
                // The 250x250 copy, squashed to a square whatever the picture's shape, is blurred
                // in place. Its pixels are read out, blurred by the native library and written
                // back, so the full-size bitmap is not touched.
                if (bmp != null)
                {
                    int width = bmp.getWidth();
                    int height = bmp.getHeight();
                    int[] pixels = new int[width * height];
                    bmp.getPixels(pixels, 0, width, 0, 0, width, height);
                    GPUImageNativeLibrary.blur(pixels, width, height, 50);
                    bmp.setPixels(pixels, 0, width, 0, 0, width, height);
                }
                ImageView bgImageView = findViewById(R.id.iv_blur_bg);
                bgImageView.setImageBitmap(bmp);
            }
        } catch (Throwable e)
        {
            e.printStackTrace();
        }

        // Boolean.FALSE.equals treats a pro state that is still null like pro, so no ad is
        // requested here, at the interstitial or at the preload until the state is known to be
        // non-pro.
        if (Boolean.FALSE.equals(CutouterApplication.proState.getValue()))
        {
            FrameLayout nativeAdContainer = findViewById(R.id.native_ad_layout);
            BoxNatvieAdManager.getInstance(getApplicationContext(), "share_native").showAd(this, nativeAdContainer, 18000L, R.layout.native_ad_style_share, null);
        }

        // RateManager here, and PrefsHolder and RateConditions below, are created on first use,
        // kept in static fields and reused afterwards.
        if (RateManager.instance == null) {
            RateManager.instance = new RateManager(this);
        }
        RateManager rateManager = RateManager.instance;

        // The remote rating settings are copied into a ConfigRecord whose fields hold unrelated
        // values. updatedAt holds the ask percentage, tag the on/off switch for the dialog and
        // createdAt the user group. value holds the comma-separated share-visit counts, and key
        // holds the dialog style. Two more settings are read and discarded. If any read throws,
        // record stays null.
        ConfigRecord record = null;
        try {
            ConfigRecord config = new ConfigRecord();
            config.updatedAt = RemoteConfigHolder.getInstance().getLong("v2rate_rate");
            config.tag = RemoteConfigHolder.getInstance().getString("v2ask_switch");
            config.createdAt = RemoteConfigHolder.getInstance().getLong("v2rate_user");
            RemoteConfigHolder.getInstance().getLong("v2rate_max_times");
            config.value = RemoteConfigHolder.getInstance().getString("v2rate_show_time");
            config.key = RemoteConfigHolder.getInstance().getString("v2rate_style_show");
            RemoteConfigHolder.getInstance().getString("v2rate_language");
            record = config;
        } catch (Exception e) {
        }

        String appName = getString(com.wang.avi.R.string.app_name);
        String feedbackEmail = getString(R.string.feedback_email);
        boolean rateShown = false;
        Context rateContext = rateManager.context;
        if (rateContext != null) {
            if (PrefsHolder.instance == null) {
                PrefsHolder.instance = new PrefsHolder(rateContext);
            }
            PrefsHolder prefsHolder = PrefsHolder.instance;
            // A stored true under SP_USER_HAS_RATE skips both the visit counting and the prompt.
            boolean hasRated = prefsHolder.prefs.contains("SP_USER_HAS_RATE")
                    && prefsHolder.prefs.getBoolean("SP_USER_HAS_RATE", false);
            if (!hasRated) {
                // The share-visit count is incremented and stored before the conditions are
                // checked, so a check reading the same key sees this visit included.
                int shareTimes = (prefsHolder.prefs.contains("SP_ENTER_SHARE_ACTIVITY_TIMES")
                        ? prefsHolder.prefs.getInt("SP_ENTER_SHARE_ACTIVITY_TIMES", 0)
                        : 0) + 1;
                prefsHolder.prefs.edit().putInt("SP_ENTER_SHARE_ACTIVITY_TIMES", shareTimes).apply();
                if (RateConditions.instance == null) {
                    RateConditions.instance = new RateConditions(prefsHolder);
                }
                RateConditions conditions = RateConditions.instance;

                // percentage of users asked, the user group by app launches and the share page visits to ask on
                boolean showAsk = false;
                // Without a record the rate is 0, so nothing is asked.
                long rate = record == null ? 0L : record.updatedAt;
                // A rate of 100 always asks. Otherwise the draw nextInt(99) + 1 lies in 1..99, and
                // the user is asked when rate is at least the draw. Example: a rate of 30 asks on
                // draws 1 to 30, which is 30 of the 99 outcomes.
                if (rate != 0L && (rate == 100L || rate >= new Random().nextInt(99) + 1)) {
                    long userType = record.createdAt;
                    PrefsHolder appTimesHolder = conditions.prefsHolder;
                    int enterAppTimes = appTimesHolder.prefs.contains("SP_ENTER_APP_TIMES")
                            ? appTimesHolder.prefs.getInt("SP_ENTER_APP_TIMES", 0)
                            : 0;
                    // The user group selects launch counts: 1 means exactly the first launch, 101
                    // any launch from the first on, 2 exactly the second and 201 any launch from
                    // the second on. Any other group never asks.
                    if (userType == 1L && enterAppTimes == 1 || userType == 101L && enterAppTimes >= 1
                            || userType == 2L && enterAppTimes == 2 || userType == 201L && enterAppTimes >= 2) {
                        PrefsHolder shareTimesHolder = conditions.prefsHolder;
                        int enterShareTimes = shareTimesHolder.prefs.contains("SP_ENTER_SHARE_ACTIVITY_TIMES")
                                ? shareTimesHolder.prefs.getInt("SP_ENTER_SHARE_ACTIVITY_TIMES", 0)
                                : 0;
                        // The list is scanned in order, and the first non-numeric entry ends the
                        // scan, so later entries never match. Example: "2,5" asks on the 2nd and
                        // 5th share visits, while "2,x,5" asks only on the 2nd.
                        String[] showTimes = record.value.split(",");
                        for (String showTime : showTimes) {
                            String trimmed = showTime.trim();
                            if (!Pattern.compile("[0-9]+").matcher(trimmed).matches()) {
                                break;
                            }
                            if (Integer.parseInt(trimmed) == enterShareTimes) {
                                showAsk = true;
                                break;
                            }
                        }
                    }
                }

                if (showAsk) {
                    // The ask counter lives in its own preferences file and is written with
                    // commit, so it is stored before the event is logged and the prompt shown; its
                    // new value numbers the event names.
                    int askTimes = rateManager.context.getSharedPreferences("face_rate", Context.MODE_PRIVATE).getInt("rate_ask_times", 0) + 1;
                    SharedPreferences.Editor editor = rateManager.context.getSharedPreferences("face_rate", Context.MODE_PRIVATE).edit();
                    editor.putInt("rate_ask_times", askTimes);
                    editor.commit();
                    EventLogger.logEvent("ask_rate_" + askTimes, "ask_show_" + askTimes);
                    // With the switch "on", a RateDialog is built here, with a listener carrying
                    // the ask count, texts and style. Otherwise the prompt is left to
                    // RateManager.showRate. Either way rateShown then holds back the interstitial
                    // below.
                    if (record.tag.equalsIgnoreCase("on")) {
                        String style = record.key;
                        RatedCallback marker = new RatedCallback(prefsHolder);
                        // every style uses the same dialog
                        switch (style) {
                            case "live5":
                                break;
                            default:
                                break;
                        }
                        RateDialog dialog = new RateDialog(this);
                        rateManager.dialog = dialog;
                        dialog.listener = new RateDialogListener(rateManager, askTimes, this, appName, feedbackEmail, style, marker);
                        dialog.show();
                        // The cancel listener is attached after show(), on the dialog stored in
                        // rateManager, which is the one just built.
                        rateManager.dialog.setOnCancelListener(new RateCancelListener(askTimes));
                    } else {
                        rateManager.showRate(this, appName, feedbackEmail, new RatedCallback(prefsHolder));
                    }
                    rateShown = true;
                }
            }
        }
        if (!rateShown && Boolean.FALSE.equals(CutouterApplication.proState.getValue())) {
            InterstitialAdHelper.showInterstitialAt(this, "save");
        }

        // savecount is kept as a string under "intad_config". A value that does not parse counts
        // as 0 before the increment, so that case stores "1".
        int savecount = 0;
        String countstr = EventTracker
                .getValue(CutouterApplication.appContext, "intad_config", "savecount");
        try {
            savecount = Integer.parseInt(countstr);
        } catch (Exception e) {
            savecount = 0;
        }
        savecount = savecount + 1;
        EventTracker
                .putValue(CutouterApplication.appContext, "intad_config", "savecount",
                        savecount + "");

        AppHelpers.logEvent(this, "share_page_show");

        if (Boolean.FALSE.equals(CutouterApplication.proState.getValue())) {
            InterstitialAdHelper.preloadAd(this);
        }
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        // The view is cleared before the bitmap is recycled, so it never holds a recycled bitmap.
        if (topPreview != null)
        {
            topPreview.setImageBitmap(null);
        }
        if (bitmap != null && !bitmap.isRecycled())
        {
            bitmap.recycle();
        }
        bitmap = null;
    }

    @Override
    public final void onResume()
    {
        super.onResume();
    }

    @Override
    public final void onPause()
    {
        super.onPause();
    }

    @Override
    public final void onStop()
    {
        super.onStop();
    }

    /**
     * Sizes the large preview to the bitmap's aspect ratio at its current width. It then finds the
     * scale that fits the preview on the screen, and the pivot about which that scaling moves its
     * top-left corner to the centred position. It needs a non-null bitmap and a laid-out view;
     * both callers catch what it throws otherwise.
     */
    public final void computePivot()
    {
        int bigViewWidth = bigPreview.getWidth();
        // Example: a 1000x500 bitmap in a 540px-wide view gives a height of 270px.
        int bigViewHeight = (int) (1.0f * bitmap.getHeight() / bitmap.getWidth() * bigViewWidth);

        ViewGroup.LayoutParams lp = bigPreview.getLayoutParams();
        lp.height = bigViewHeight;
        bigPreview.setLayoutParams(lp);

        bigPreview.setImageBitmap(bitmap);

        float bigViewScaleWidth = ScreenUtil.getScreenWidth(ShareActivity.this);
        float bigViewScaleHeight = ScreenUtil.getScreenHeight(ShareActivity.this);

        float bigPicWidth = bigPreview.getWidth();
        float bigPicHeight = bigViewHeight;

        float scaleWidth = bigViewScaleWidth / bigPicWidth;
        float scaleHeight = bigViewScaleHeight / bigPicHeight;
        // The smaller screen-to-view ratio keeps the whole enlarged picture on screen. In the
        // example, on a 1080x1920 screen, 1080 / 540 = 2 and 1920 / 270 ≈ 7.1, so scale is 2.
        scale = Math.min(scaleWidth, scaleHeight);

        // This is the centred on-screen position of the scaled picture: in the example, left =
        // (1080 - 1080) / 2 = 0 and top = (1920 - 540) / 2 = 690.
        float targetLeft = Math.round((bigViewScaleWidth - bigPicWidth * scale) * 0.5f);
        float targetTop = Math.round((bigViewScaleHeight - bigPicHeight * scale) * 0.5f);

        int[] originXY = new int[2];
        bigPreview.getLocationOnScreen(originXY);

        float[] startXY = {0.0f, 0.0f};
        // Subtracting the view's on-screen origin converts the target to the view's own
        // coordinates, which ScaleAnimation pivots use.
        float[] targetXY = {targetLeft - originXY[0], targetTop - originXY[1]};
        float divisor = 1.0f - scale;
        float[] pivot = new float[2];
        // Scaling by s about p moves a point x to p + (x - p) * s, so the corner at 0 lands on
        // target t when p = t / (1 - s). Example: with the view's top at 300 on screen, t = 390
        // and p = 390 / (1 - 2) = -390, and -390 + 390 * 2 = 390. At scale 1 there is no solution,
        // and the pivot stays at 0, 0.
        if (scale != 1.0f)
        {
            pivot[0] = (targetXY[0] - startXY[0] * scale) / divisor;
            pivot[1] = (targetXY[1] - startXY[1] * scale) / divisor;
        }
        this.pivot = pivot;
    }

    /**
     * Instagram gets the original URI when the picture is square or its size cannot be read.
     * Otherwise a square copy with white padding is saved to a file, and that file is shared.
     */
    public final class InstagramShareListener implements View.OnClickListener {
        @Override
        public void onClick(View v)
        {
            if (imageUri == null)
            {
                Toast.makeText(ShareActivity.this,
                        ShareActivity.this.getResources().getString(org.obvivex.sysutillib.R.string.warning_no_image), Toast.LENGTH_LONG).show();
            } else
            {
                BitmapFactory.Options options = null;
                try
                {
                    InputStream is = ShareActivity.this.getContentResolver().openInputStream(imageUri);
                    if (is != null)
                    {
                        options = new BitmapFactory.Options();
                        // Decoding bounds only reads the width and height into options, without
                        // allocating pixels.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(is, null, options);
                        is.close();
                    }

                } catch (Exception e)
                {
                    options = null;
                }
                // Squareness is judged here from the stored image's dimensions; the decoded bitmap
                // is checked again below.
                if (options == null || options.outWidth == options.outHeight)
                {
                    InstagramShare.shareUri(ShareActivity.this, "com.instagram.android", "shareig", "", imageUri);
                    return;
                }

                // A copy of the decoded image: the Uri may be content://, not a file path, and the copy is
                // recycled below.
                Bitmap shareBitmap = (bitmap != null && !bitmap.isRecycled()) ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : null;
                Bitmap squareBitmap = null;

                if (shareBitmap != null && !shareBitmap.isRecycled())
                {
                    int width_pic = shareBitmap.getWidth();
                    int height_pic = shareBitmap.getHeight();

                    if (width_pic == height_pic)
                    {
                        InstagramShare.shareBitmap(ShareActivity.this, shareBitmap);
                    } else
                    {
                        int width = 0;
                        int height = 0;
                        // The square side is the longer edge. Example: 800x600 gives an 800x800
                        // canvas with the picture drawn at top (800 - 600) / 2 = 100, leaving
                        // 100px white bands above and below.
                        if (width_pic > height_pic)
                        {
                            width = width_pic;
                            height = width_pic;
                        } else
                        {
                            width = height_pic;
                            height = height_pic;
                        }
                        try
                        {
                            squareBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                            Canvas canvas = new Canvas(squareBitmap);

                            Paint paint = new Paint();
                            // Opaque white fills the padding bands.
                            canvas.drawColor(Color.WHITE);
                            if (width_pic > height_pic)
                            {
                                canvas.drawBitmap(shareBitmap, 0, (width_pic - height_pic) / 2, paint);
                            } else
                            {
                                canvas.drawBitmap(shareBitmap, (height_pic - width_pic) / 2, 0, paint);
                            }


                            String savedPath = ImageFileSaver.saveBitmap(ShareActivity.this, "", squareBitmap);

                            // the squared copy is only recycled when drawing or saving it fails
                            try
                            {
                                if (savedPath != null && !savedPath.equals(""))
                                {
                                    File file = new File(savedPath);
                                    Uri uri;
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                                    {
                                        uri = Uri.fromFile(file);
                                    } else
                                    {
                                        uri = FileProvider.getUriForFile(ShareActivity.this, getPackageName() + ".fileprovider", file);
                                    }
                                    if (uri != null)
                                    {
                                        InstagramShare.shareUri(ShareActivity.this, "com.instagram.android", "shareig", "", uri);
                                    }
                                }
                            } catch (Exception e)
                            {

                            }
                        } catch (Exception e)
                        {
                            if (squareBitmap != null)
                            {
                                squareBitmap.recycle();
                            }
                        }
                    }

                } else
                {
                    Toast.makeText(ShareActivity.this,
                            ShareActivity.this.getResources().getString(org.obvivex.sysutillib.R.string.warning_no_image), Toast.LENGTH_LONG).show();
                }

                // The copy is recycled once the share call returns, on every path that made one.
                if (shareBitmap != null && !shareBitmap.isRecycled())
                {
                    shareBitmap.recycle();
                    shareBitmap = null;
                }
            }
        }
    }

    /**
     * The Facebook, Twitter and generic shares each pass the original URI straight to shareUri.
     * Only the target package, the second string and the text differ, and the generic share names
     * no package.
     */
    public final class FacebookShareListener implements View.OnClickListener {

        @Override
        public void onClick(View v)
        {
            InstagramShare.shareUri(ShareActivity.this, "com.facebook.katana", "sharefb", "", imageUri);
        }

    }

    public final class TwitterShareListener implements View.OnClickListener {

        @Override
        public void onClick(View v)
        {
            InstagramShare.shareUri(ShareActivity.this, "com.twitter.android", "shareTwitter", "#PicsPro", imageUri);
        }

    }

    public final class MoreShareListener implements View.OnClickListener {

        @Override
        public void onClick(View v)
        {
            InstagramShare.shareUri(ShareActivity.this, null, "share", "", imageUri);
        }

    }

    public final class BackToHomeListener implements View.OnClickListener {

        @Override
        public void onClick(View v)
        {
            // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity in the task. The
            // activities above it are finished, and the intent goes to onNewIntent instead of
            // recreating MainActivity.
            Intent intent = new Intent(ShareActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }

    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // The pivot and scale are computed on the first tap rather than in onCreate, where
            // views have no size yet, and are reused afterwards.
            case R.id.share_top_preview:
                maskView.setVisibility(View.VISIBLE);
                bigPreview.setVisibility(View.VISIBLE);

                try
                {
                    if (pivot == null)
                    {
                        computePivot();
                    }
                    Animation scaleAnim = new ScaleAnimation(1.0f, scale, 1.0f, scale, pivot[0], pivot[1]);
                    scaleAnim.setDuration(300);
                    // fillAfter keeps the enlarged state after the 300ms animation; without it,
                    // the view would snap back to normal size when the animation ends.
                    scaleAnim.setFillAfter(true);
                    bigPreview.setAnimation(scaleAnim);
                    scaleAnim.start();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case R.id.touch_event_mask_view:
                maskView.setVisibility(View.GONE);
                bigPreview.setVisibility(View.INVISIBLE);

                try
                {
                    if (pivot == null)
                    {
                        computePivot();
                    }
                    // The shrink runs from scale back to 1 about the same pivot, so the picture
                    // returns along the path it was enlarged on.
                    Animation scaleAnim = new ScaleAnimation(scale, 1.0f, scale, 1.0f, pivot[0], pivot[1]);
                    scaleAnim.setDuration(300);
                    bigPreview.setAnimation(scaleAnim);
                    scaleAnim.start();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
        }
    }
}
