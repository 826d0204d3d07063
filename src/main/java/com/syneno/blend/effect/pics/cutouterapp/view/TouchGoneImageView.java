/*
 * Makes an image view that hides itself on the first touch it gets while visible: it stops its
 * animation, then a posted runnable clears the image, sets the view GONE and calls the listener,
 * if any. The event still goes through normal dispatch.
 */
package com.syneno.blend.effect.pics.cutouterapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TouchGoneImageView extends NoRecycleImageView {

	public void setITouchGone(TouchGoneListener touchGoneListener) {
		this.touchGoneListener = touchGoneListener;
	}

	public interface TouchGoneListener {
		public void onTouchGone();
	}

	public TouchGoneListener touchGoneListener;

	public TouchGoneImageView(Context context) {
		super(context);
	}

	public TouchGoneImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchGoneImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent event) {
		if (this.getVisibility() == View.VISIBLE) {
			clearAnimation();
			// Posted to run after the current dispatch; events that arrive before it runs each
			// post another runnable, so onTouchGone can fire more than once.
			this.post(new Runnable() {

				@Override
				public void run() {
					setImageDrawable(null);
					setVisibility(View.GONE);
					if (null != touchGoneListener) {
						touchGoneListener.onTouchGone();
					}
				}
			});

		}
		return super.dispatchTouchEvent(event);
	}
}
