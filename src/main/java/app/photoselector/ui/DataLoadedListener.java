/*
 * Receives the first photo load result and hands it to the activity's grid through showPhotos.
 * Afterwards it shuts down the loader's executor, drops the loader's context, clears the shared
 * PhotoLoader instance and hides the progress indicator.
 */
package app.photoselector.ui;

import loader.LoadCallback;
import loader.LoadResult;
import loader.PhotoLoader;

/**
 * 图片加载完成回调
 */
public final class DataLoadedListener implements LoadCallback {
	public final PhotoSelectorActivity activity;
	
	@Override
	public final void onDataLoaded(LoadResult result) {
		activity.showPhotos(result);
		PhotoLoader loader = PhotoLoader.instance;
		if (loader != null) {
			if (loader.executor != null) {
				loader.executor.shutdown();
			}
			loader.context = null;
		}
		PhotoLoader.instance = null;
		activity.hideProgress();
	}

	public DataLoadedListener(PhotoSelectorActivity activity) {
		this.activity = activity;
	}
}
