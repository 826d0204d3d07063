/*
 * Closes the selector by finishing the owning activity when the attached view is clicked.
 */
package app.photoselector.ui;

import android.view.View;

/**
 * 返回按钮
 */
public final class BackClickListener implements View.OnClickListener {
	public BackClickListener(PhotoSelectorActivity activity) {
		this.activity = activity;
	}

	public final PhotoSelectorActivity activity;
	@Override
	public final void onClick(View v) {
		activity.finish();
	}	
}
