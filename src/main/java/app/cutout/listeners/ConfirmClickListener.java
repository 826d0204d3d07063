/*
 * Handles the confirm button of the mask-adjust screen. It first checks that the user has painted
 * a usable mask, then copies the splash view's stroke state into the CutCache singleton and takes
 * the foreground result bitmap. In adjust mode it returns RESULT_OK to the caller. Otherwise it
 * opens EffecterActivity with the effect resource and a rect read from a cached JSON file.
 */
package app.cutout.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.billingclient.api.AppHelpers;
import com.syneno.blend.effect.pics.cutouterapp.AdjustMaskActivity;
import com.syneno.blend.effect.pics.cutouterapp.EffecterActivity;
import com.syneno.blend.effect.pics.cutouterapp.utils.CutoutPicRect;
import com.syneno.blend.effect.pics.cutouterapp.view.SplashView;

import cache.CutCache;
import cache.MaskPath;
import app.cutout.ui.MaskCache;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

public final class ConfirmClickListener implements View.OnClickListener {

    public final AdjustMaskActivity activity;

    public ConfirmClickListener(AdjustMaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AdjustMaskActivity adjustMaskActivity = this.activity;
        // Without the splash container there are no strokes and no result bitmap, so the click is
        // ignored.
        if (adjustMaskActivity.splashContainer == null) {
            return;
        }
        if (!adjustMaskActivity.adjustMode) {
            AppHelpers.logEvent(adjustMaskActivity, "cutout_next_click");
        }
        // When maskReady is set, the stroke check is skipped and the current mask is taken as it
        // is.
        if (!adjustMaskActivity.maskReady) {
            // At least one stroke of kind 1 is needed to go on.
            boolean hasKeepStroke = false;
            SplashView splashView = adjustMaskActivity.splashContainer.splashView;
            if (splashView != null) {
                ArrayList<MaskPath> strokes = splashView.strokes;
                if (strokes != null) {
                    Iterator<MaskPath> it = strokes.iterator();
                    while (it.hasNext()) {
                        MaskPath stroke = it.next();
                        if (stroke != null && stroke.brushMode == 1) {
                            hasKeepStroke = true;
                            break;
                        }
                    }
                }
            }
            // With no such stroke, a long toast is shown centred along with the prompt, and the
            // user stays on this screen.
            if (!hasKeepStroke) {
                Toast toast = Toast.makeText(adjustMaskActivity, "Recognized Failed,Use your fingers to slide in the cut paster area you want", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                adjustMaskActivity.showAdjustPrompt();
                return;
            }
        }
        // The stroke lists and the current stroke and path are assigned to CutCache, not cloned,
        // so the cache holds the view's own objects.
        SplashView splashView = adjustMaskActivity.splashContainer.splashView;
        if (splashView != null) {
            CutCache cutCache = CutCache.getInstance();
            cutCache.strokes = splashView.strokes;
            cutCache.strokeHistory = splashView.strokeHistory;
            cutCache.discardedStrokes = splashView.discardedStrokes;
            cutCache.currentStroke = splashView.currentStroke;
            cutCache.currentPath = splashView.currentPath;
        }
        CutCache.getInstance().imageUri = adjustMaskActivity.imageUri;
        adjustMaskActivity.maskBitmap = adjustMaskActivity.splashContainer.getForeResultBitmap();
        // ownsBitmaps is cleared before the bitmap is checked, so it ends up false even when the
        // click goes no further; BackClickListener sets it to true.
        adjustMaskActivity.ownsBitmaps = false;
        // A null or recycled result ends the click with no navigation and no message.
        if (adjustMaskActivity.maskBitmap != null && !adjustMaskActivity.maskBitmap.isRecycled()) {
            AppHelpers.cutout = adjustMaskActivity.maskBitmap;
            String resultRectJson = null;
            try {
                // The rect file sits in MaskCache's cache directory under a name built from the
                // image path; any failure to open or read it is swallowed and leaves
                // resultRectJson null.
                FileInputStream fileInputStream = new FileInputStream(MaskCache.getCacheDir(adjustMaskActivity) + "/" + MaskCache.getRectFileName(adjustMaskActivity.imageUri.getPath()));
                InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder sb = new StringBuilder();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    sb.append(readLine);
                }
                bufferedReader.close();
                inputStreamReader.close();
                resultRectJson = sb.toString();
            } catch (Exception e) {
            }
            // In adjust mode, RESULT_OK is returned to the caller, and the rect that was read goes
            // unused.
            if (adjustMaskActivity.adjustMode) {
                adjustMaskActivity.setResult(Activity.RESULT_OK);
                adjustMaskActivity.finish();
                return;
            }
            // Outside adjust mode the flow moves on to EffecterActivity, and this screen is
            // finished right after the start call.
            Intent intent = new Intent(adjustMaskActivity, EffecterActivity.class);
            intent.putExtra("effect_res", adjustMaskActivity.effectRes);
            CutoutPicRect personRect = null;
            try {
                // A missing or malformed rect does not stop the flow: a parse exception is
                // printed, and whatever personRect holds, possibly null, goes into the intent.
                personRect = JSON.parseObject(resultRectJson, CutoutPicRect.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            intent.putExtra("person_rect", personRect);
            adjustMaskActivity.startActivity(intent);
            adjustMaskActivity.finish();
        }
    }
}
