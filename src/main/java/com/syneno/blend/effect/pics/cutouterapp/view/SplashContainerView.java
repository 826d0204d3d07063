/*
 * Wraps a SplashView, a pointer image and a preview image in one FrameLayout inflated from a
 * layout, and forwards mode, brush and result calls to the SplashView, each skipped when it is
 * null. It owns a square offscreen preview bitmap whose canvas and width go to the SplashView,
 * while the preview image shows that bitmap. setSrcBitmap works out a fit scale and offset for the
 * source image and hands both to the SplashView before it rebuilds its matrix. The pointer is
 * switched between centred gravity and top-left gravity. PreviewTouchListener, registered at
 * inflation, resets the shared animating and touchEnabled flags and hides the preview and pointer.
 */
package com.syneno.blend.effect.pics.cutouterapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syneno.blend.effect.pics.cutout.R;

import app.cutout.ui.ScreenUtil;

public class SplashContainerView extends FrameLayout {

	public SplashView splashView;
	public NoRecycleImageView pointerView;
	public NoRecycleImageView previewImageView;
	public Context context;
	public Bitmap previewBitmap;
	public Canvas previewCanvas;
	public float strokeWidth;
	/**
	 * Height in pixels used to fit the source; the 500 initializer is replaced by the screen width
	 * in initView and by the caller's height in setSrcBitmap.
	 */
	public int containerHeight = 500;
	/**
	 * True while the magnifier sits at its top-left home; false while it is slid down out of the
	 * finger's way.
	 */
	public boolean animating = true;
	/**
	 * In this class it is only ever set back to true, by PreviewTouchListener.pointerGone.
	 */
	public boolean touchEnabled = true;

	public SplashContainerView(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}

	public SplashContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Leaves the pointer hidden with the same top-left gravity that resetPreviewLayout sets,
	 * without touching its margins.
	 */
	public final void hidePointerView() {
		pointerView.setVisibility(View.GONE);
		LayoutParams params = (LayoutParams) pointerView.getLayoutParams();
		params.gravity = Gravity.TOP | Gravity.LEFT;
		pointerView.setLayoutParams(params);
	}

	public final void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.splash_container_view, this, true);

		
		// Side of the square preview bitmap: 100dp in pixels, e.g. 300 px at density 3. The same
		// value goes to the SplashView with the canvas, so both agree on the preview size.
		int previewWidth = ScreenUtil.dip2px(context, 100f);
		previewBitmap = Bitmap.createBitmap(previewWidth, previewWidth, Bitmap.Config.ARGB_8888);

		
		previewCanvas = new Canvas(previewBitmap);

		strokeWidth = 30f;
		// Until setSrcBitmap supplies a height, fitting treats the container as a square of screen
		// width.
		containerHeight = ScreenUtil.getScreenWidth(this.context);

		splashView = layout.findViewById(R.id.splashView);
		pointerView = layout.findViewById(R.id.pointerView);
		pointerView.setFromName("ManualCircleView");
		splashView.setPreviewCanvas(previewCanvas, previewWidth);
		// The listener keeps a reference to this container, so pointerGone can reset its flags and
		// views.
		splashView.setColorSplashImageViewOnTouchListener(new PreviewTouchListener(this));

		previewImageView = layout.findViewById(R.id.previewImgView);
		previewImageView.setFromName("ManualPreviewView");
		previewImageView.setImageBitmap(previewBitmap);

	}

	public Bitmap getForeResultBitmap() {
		if (splashView != null) {
			return splashView.getForeResultBitmap();
		}
		return null;
	}

	public Bitmap getResultBitmap() {
		if (splashView != null) {
			return splashView.getResultBitmap();
		}
		return null;
	}

	public void setAddMode(boolean addMode) {
		if (splashView != null) {
			splashView.setAddMode(addMode);
		}
	}

	public void setBlackAndWhiteMode(boolean blackAndWhiteMode) {
		if (splashView != null) {
			splashView.setBlackAndWhiteMode(blackAndWhiteMode);
		}

	}

	public void setControlEnableListener(SplashView.ControlStateListener listener) {
		if (splashView != null)
			splashView.setControlStateListener(listener);
	}

	public void setMoveMode(boolean moveMode) {
		if (splashView != null) {
			splashView.setMoveMode(moveMode);
		}
	}

	public void setPaintBrushStyle(int style) {
		if (splashView != null) {
			splashView.setPaintBrushStyle(style);
		}
	}

	public void setShowResultMode(boolean showResult) {
		if (splashView != null) {
			splashView.setShowResultMode(showResult);

		}
	}

	public void setSrcBitmap(Bitmap bitmap, Bitmap maskBitmap, int height) {
		// Cleared before the check, so a null or recycled bitmap leaves the SplashView empty
		// instead of still showing the previous image.
		splashView.setImageBitmap(null, null);

		if (null == bitmap || bitmap.isRecycled()) {
			return;
		}

		splashView.setImageBitmap(bitmap, maskBitmap);

		
		containerHeight = height;

		float scale;
		float containerWidth = ScreenUtil.getScreenWidth(context);
		// Fit-inside scale: if the bitmap, widened to screen width, would be taller than the
		// container, height limits it and the formula reduces to containerHeight / bitmap height.
		// E.g. a 1000x2000 source, 1080 screen and 1200 height: 2160 > 1200, so scale 0.6; a
		// 1000x500 source gives 540 <= 1200, so scale 1080/1000 = 1.08.
		if ((float) (bitmap.getHeight()) * containerWidth / (float) (bitmap.getWidth()) > containerHeight) {
			scale = ((float) (containerHeight) * (float) bitmap.getWidth() / (float) bitmap.getHeight()) / (float) bitmap.getWidth();
		} else {
			scale = containerWidth / (float) bitmap.getWidth();
		}

		splashView.setDefaultScale(scale);

		// Offsets are half the size difference times the scale; for the 1000x2000 case above, dy =
		// (1200-2000)/2*0.6 = -240 and dx = (1080-1000)/2*0.6 = 24.
		float dy = ((float) containerHeight - (float) bitmap.getHeight()) / 2f * scale;
		float dx = (containerWidth - (float) bitmap.getWidth()) / 2f * scale;
		splashView.setDefaultTranslate(dx, dy);

		// Runs last so the matrix is rebuilt from both the new scale and the new translation.
		splashView.updateMatrix();
	}

	public void setStrokeWidth(int width) {
		if (splashView != null) {
			splashView.setStrokeWidth(width);
			// The pointer's width and height follow the brush width in pixels; only the params
			// fields change here, and strokeWidth keeps the last value set.
			pointerView.getLayoutParams().height = width;
			pointerView.getLayoutParams().width = width;
			strokeWidth = width;
		}

	}

	/**
	 * Centres the pointer and clears any margins left by finger tracking; the counterpart of the
	 * top-left gravity set by hidePointerView and resetPreviewLayout.
	 */
	public final void showPointerView() {
		pointerView.setVisibility(View.VISIBLE);
		LayoutParams params = (LayoutParams) pointerView.getLayoutParams();
		params.gravity = Gravity.CENTER;
		params.topMargin = 0;
		params.leftMargin = 0;
		pointerView.setLayoutParams(params);
		pointerView.requestLayout();
	}

	/**
	 * The pointer follows the finger from its top-left corner, by margins.
	 */
	public final void resetPreviewLayout() {
		LayoutParams params = (LayoutParams) pointerView.getLayoutParams();
		params.gravity = Gravity.TOP | Gravity.LEFT;
		pointerView.setLayoutParams(params);
	}

	public final void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	public final void recycleImageView(ImageView imageView) {
		if (null != imageView) {
			// Expects a BitmapDrawable; any other drawable type makes this cast throw
			// ClassCastException.
			BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
			if (null != drawable) {
				// Clears the background, detaches the drawable, recycles its bitmap unless it is
				// already recycled, then empties the view; nothing happens when no drawable is
				// set.
				imageView.setBackgroundResource(0);
				drawable.setCallback(null);
				Bitmap bitmap = drawable.getBitmap();
				if (null != bitmap && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				imageView.setImageBitmap(null);
			}
		}
	}

	/**
	 * Told by the splash view when a touch ends or turns into a pinch.
	 */
	public static final class PreviewTouchListener implements SplashView.ColorSplashImageViewOnTouchListener {

		public final SplashContainerView container;

		public PreviewTouchListener(SplashContainerView container) {
			this.container = container;
		}

		public void pointerGone() {
			// clearAnimation puts the magnifier back at its home.
			container.animating = true;
			container.previewImageView.clearAnimation();
			container.previewImageView.setVisibility(View.GONE);
			container.pointerView.setVisibility(View.GONE);
			// Touch is re-enabled whenever the pointer goes away.
			if (!container.touchEnabled)
				container.touchEnabled = true;
		}
	}

}
