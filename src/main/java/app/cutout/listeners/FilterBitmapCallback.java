/*
 * Once a background bitmap is ready, adds a fore_back_filter effect view sized to that bitmap and
 * hands the bitmap to the view as the user background. A null or recycled bitmap is ignored.
 */
package app.cutout.listeners;

import android.graphics.Bitmap;
import android.view.View;

import com.syneno.blend.effect.pics.cutouterapp.EffecterActivity;
import com.syneno.blend.effect.pics.cutouterapp.view.BFWithFilterView;

import bitmaps.BitmapCallback;

public final class FilterBitmapCallback implements BitmapCallback {

    public final EffecterActivity activity;

    public FilterBitmapCallback(EffecterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        EffecterActivity effecterActivity = this.activity;
        if (bitmap != null && !bitmap.isRecycled()) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Images wider than they are tall fill the height and all others fill the width:
            // 1200×800 gives h_percent 1.0, while 800×1200 or a square 800×800 gives w_percent
            // 1.0.
            String strParams = width > height ? "{\"f_type\":9,\"h_percent\":\"1.0\"}" : "{\"f_type\":9,\"w_percent\":\"1.0\"}";
            effecterActivity.addEffectView("fore_back_filter", "", strParams, width, height);
            // The background is set only if addEffectView left a BFWithFilterView in effectView.
            View view = effecterActivity.effectView;
            if (view instanceof BFWithFilterView) {
                ((BFWithFilterView) view).setUserBg(bitmap);
            }
        }
    }
}
