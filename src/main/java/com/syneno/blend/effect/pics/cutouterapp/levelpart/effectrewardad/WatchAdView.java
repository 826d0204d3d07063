/*
 * Shows the watch prompt. It inflates view_watchad and exposes its preview image for the
 * controller to fill. It also routes the close, watch and billing buttons to handlers that are
 * each given this view.
 */
package com.syneno.blend.effect.pics.cutouterapp.levelpart.effectrewardad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syneno.blend.effect.pics.cutout.R;
import com.syneno.blend.effect.pics.cutouterapp.CutRes;

import adclick.WatchAdCloseListener;
import adclick.WatchAdWatchListener;

public class WatchAdView extends ConstraintLayout {
    /**
     * WatchAdBillingClickListener reads this field and casts it to reach the controller.
     */
    public WatchAdListener listener;
    public ImageView image;

    public WatchAdView(Context context, WatchAdListener listener) {
        super(context);
        this.listener = listener;
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.view_watchad, this, true);
        ImageView closeBtn = v.findViewById(R.id.btn_videoad_close1);
        ConstraintLayout watchBtn = v.findViewById(R.id.btn_watch);
        image = v.findViewById(R.id.img_watchviedo_main);
        closeBtn.setOnClickListener(new WatchAdCloseListener(this));
        watchBtn.setOnClickListener(new WatchAdWatchListener(this));
        // Looked up inline, so a layout without item_billing makes construction throw
        // NullPointerException.
        v.findViewById(R.id.item_billing).setOnClickListener(new WatchAdBillingClickListener(this));
    }

    public void setCutRes(CutRes cutRes) {
        
    }

    public final void hide() {
        // Posted, so the view stays visible until the runnable runs.
        post(() -> setVisibility(GONE));
    }

    public interface WatchAdListener {
        
    }
}
