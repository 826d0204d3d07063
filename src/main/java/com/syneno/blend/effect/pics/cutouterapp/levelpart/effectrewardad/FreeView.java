/*
 * Shows a full-screen panel with a preview image, a close button and an apply button, whose click
 * handlers are each given this view; the controller fills image and makes the panel visible.
 */
package com.syneno.blend.effect.pics.cutouterapp.levelpart.effectrewardad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syneno.blend.effect.pics.cutout.R;

import adclick.FreeViewApplyListener;
import adclick.FreeViewCloseListener;

public class FreeView extends ConstraintLayout {
    /**
     * The interface declares no methods, so this field only carries a reference back to whoever
     * built the view.
     */
    public FreeViewClickListener listener;
    public ImageView image;

    public FreeView(Context context, FreeViewClickListener listener) {
        super(context);
        this.listener = listener;
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.view_free, this, true);
        ImageView closeBtn = v.findViewById(R.id.btn_videoad_close2);
        ImageView applyBtn = v.findViewById(R.id.btn_applay);
        image = v.findViewById(R.id.img_watchviedo_main2);

        // Both handlers receive this view itself and reach the listener and image through its
        // public fields.
        closeBtn.setOnClickListener(new FreeViewCloseListener(this));
        applyBtn.setOnClickListener(new FreeViewApplyListener(this));
    }

    public final void hide() {
        post(() -> setVisibility(GONE));
    }

    public void setFreeViewClickListener(FreeViewClickListener listener) {
        this.listener = listener;
    }

    public interface FreeViewClickListener {
    }
}
