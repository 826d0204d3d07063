/*
 * Finishes hiding the folder list once its disappear animation ends. The list becomes invisible
 * and the title bar goes back to the state it had before the list opened.
 */
package app.photoselector.ui;

import android.view.View;
import android.view.animation.Animation;

import org.obvivex.photoselector.R;

public final class FolderHideListener implements Animation.AnimationListener {
	@Override
	public final void onAnimationEnd(Animation animation) {
		if (activity.folderList == null) {
			return;
		}
		activity.folderList.clearAnimation();
		activity.folderList.setVisibility(View.INVISIBLE);
		// arrowUp picks the title style: when true the arrow icon flips back to drop_down, and
		// when false the title layout, which was hidden while the list was open, becomes visible
		// again.
		if (activity.arrowUp) {
			activity.titleArrow.setImageResource(R.drawable.drop_down);
		} else {
			activity.findViewById(R.id.top_title_layout).setVisibility(View.VISIBLE);
		}
	}

	public FolderHideListener(PhotoSelectorActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	public final PhotoSelectorActivity activity;


}
