/*
 * Adds only a settable fromName label to IgnoreRecycleImageView; each constructor passes its
 * arguments straight to the matching superclass constructor, and all drawing behaviour comes from
 * there.
 */
package com.syneno.blend.effect.pics.cutouterapp.view;

import android.content.Context;
import android.util.AttributeSet;

import com.syneno.blend.effect.pics.cutouterapp.utils.IgnoreRecycleImageView;

/**
 * Image view that survives drawing a recycled bitmap; fromName only tells which view it is when
 * debugging.
 */
public class NoRecycleImageView extends IgnoreRecycleImageView {

	/**
	 * Null until setFromName is called; it is public, so callers may also set it directly.
	 */
	public String fromName;

	public NoRecycleImageView(Context context) {
		super(context);
	}

	public NoRecycleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoRecycleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}
}
