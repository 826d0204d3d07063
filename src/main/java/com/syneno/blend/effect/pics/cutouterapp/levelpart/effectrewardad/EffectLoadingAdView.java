/*
 * Provides a full-size loading overlay. Each constructor inflates view_loadingad into the view
 * itself. Callers show it by setting it visible and close it with hide(), while isShowing()
 * reports the current visibility.
 */
package com.syneno.blend.effect.pics.cutouterapp.levelpart.effectrewardad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syneno.blend.effect.pics.cutout.R;

public class EffectLoadingAdView extends ConstraintLayout {
    public EffectLoadingAdView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public final void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_loadingad, this, true);
    }

    public EffectLoadingAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public EffectLoadingAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    public final void hide() {
        // Posting queues the change on the UI thread, so isShowing() can still return true right
        // after hide() until the runnable runs.
        post(() -> setVisibility(GONE));
    }

    public final boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
