/*
 * Toggles the folder list from the title bar, with folderListShown deciding the direction. Opening
 * loads the folders through a new PhotoLoader on first use, or replays the appear animation over
 * the existing adapter. Closing plays the disappear animation, leaves the final hide to
 * FolderHideListener, and restores the title to the chosen folder's name.
 */
package app.photoselector.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import org.obvivex.photoselector.R;

import loader.LoadCallback;
import loader.LoadRequest;
import loader.LoadResult;
import loader.LoadRunnable;
import loader.PhotoLoader;

/**
 * 顶部按钮上下之间的监听
 */
public final class TitleClickListener implements View.OnClickListener {
	public TitleClickListener(PhotoSelectorActivity activity) {
		this.activity = activity;
	}

	public final PhotoSelectorActivity activity;
	@Override
	public final void onClick(View v) {
		if (!activity.folderListShown) {
			activity.folderListShown = true;
			activity.showProgress();
			// No adapter yet: progress stays visible until the loader's callback runs showFolders,
			// which hides it.
			if (activity.folderAdapter == null) {
				PhotoLoader.init(activity,
						new LoadRequest());
				PhotoLoader loader = PhotoLoader.instance;
				loader.callback = new LoadCallback() {
					@Override
					public final void onDataLoaded(LoadResult result) {
						PhotoSelectorActivity.showFolders(activity,
								result);
						// Like DataLoadedListener, this callback shuts down the loader's executor
						// and clears its context and the shared instance once the folders are
						// shown.
						PhotoLoader loader1 = PhotoLoader.instance;
						if (loader1 != null) {
							if (loader1.executor != null)
								loader1.executor.shutdown();
							loader1.context = null;
						}
						PhotoLoader.instance = null;
					}
				};
				loader.executor
						.submit(new LoadRunnable(
								loader));
			} else {
				activity.folderList.setVisibility(View.VISIBLE);
				activity.hideProgress();
				if (activity.arrowUp) {
					activity.titleArrow
							.setImageResource(R.drawable.drop_up);
				} else {
					activity.findViewById(R.id.top_title_layout)
							.setVisibility(View.INVISIBLE);
				}
				Animation animation;
				animation = AnimationUtils
						.loadAnimation(
								activity,
								R.anim.appear);
				activity.folderList.startAnimation(animation);
				animation
						.setAnimationListener(new EmptyAnimationListener());
			}
		} else {
			activity.folderListShown = false;
			if (activity.folderList != null) {
				Animation animation;
				animation = AnimationUtils
						.loadAnimation(
								activity,
								R.anim.disappear);
				activity.folderList
						.startAnimation(animation);
				animation
						.setAnimationListener(new FolderHideListener(
								activity));
			}
			activity.titleArrow.setImageResource(R.drawable.drop_down);
			// A null folderAdapter throws here, and the catch leaves the title text unchanged;
			// selectedFolderIndex is -1 until a folder is picked.
			try {
				String titleString = activity.folderAdapter.getFolderName(activity.selectedFolderIndex);
				activity.titleText.setText(titleString);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
