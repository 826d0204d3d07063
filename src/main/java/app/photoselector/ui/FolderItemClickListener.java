/*
 * Handles a tap on a folder in the album list by showing that folder's photos in the grid and then
 * sliding the list away. Without a folder adapter, the tap is forwarded to the title bar, whose
 * listener loads the folders. Otherwise the folder's items get a camera entry at index 0. The grid
 * fragment is created on first use, or reset and refilled after that. The title then shows the
 * folder name, and a disappear animation hides the list.
 */
package app.photoselector.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import java.util.List;

import org.obvivex.photoselector.R;
import org.obvivex.photoselector.service.ImageMediaItem;
import org.obvivex.sysutillib.media.MediaItemRes;

import app.cutout.ui.ScreenUtil;

/**
 * 上面相册列表点击事件
 */
public final class FolderItemClickListener implements AdapterView.OnItemClickListener {
	public FolderItemClickListener(PhotoSelectorActivity activity) {
		this.activity = activity;
	}

	public final PhotoSelectorActivity activity;
	@Override
	public final void onItemClick(AdapterView parent, View v, int position, long id) {
		// No adapter means the folders were never loaded; clicking the title hands control to
		// TitleClickListener, which starts that load when the list is not marked as shown.
		if (activity.folderAdapter == null) {
			activity.findViewById(R.id.top_title_layout).performClick();
		} else {
			List folderItems = (List) activity.folderAdapter
					.getItem(position);
			// 首位插入拍照入口
			if (folderItems != null && folderItems.size() > 0 && !((ImageMediaItem) folderItems.get(0)).isVideo) {
				// The camera entry is an empty item flagged isVideo; checking the first element
				// skips the insert when the list already begins with a flagged item.
				MediaItemRes cameraItem = new ImageMediaItem();
				cameraItem.isVideo = true;
				folderItems.add(0, cameraItem);
			}
			// Remembered so that TitleClickListener can restore this folder's name when the list
			// is closed from the title.
			activity.selectedFolderIndex = position;
			if (activity.photoFragment == null) {
				// First use: the fragment gets a third of the screen width (a 1080 px screen gives
				// 360) plus the activity's spacing and column count, and is then added to the
				// container.
				activity.photoFragment = PhotoGridFragment
						.newInstance(ScreenUtil.getScreenWidth(activity) / 3);
				activity.photoFragment
						.setSpacing(activity.horizontalSpacing, activity.verticalSpacing);
				activity.photoFragment.setColumns(activity.columns);
				PhotoGridFragment photoFragment = activity.photoFragment;
				photoFragment.singleChoice = true;
				photoFragment.activity = activity;
				photoFragment.callback = activity;
				photoFragment.setItems(folderItems);
				activity.getSupportFragmentManager().beginTransaction().add(R.id.container, activity.photoFragment).commitAllowingStateLoss();
			} else {
				// Reuse: reset clears the fragment's previous state before the new folder's items
				// are set, and show makes it visible again.
				activity.photoFragment.reset();
				PhotoGridFragment photoFragment = activity.photoFragment;
				photoFragment.activity = activity;
				photoFragment.setItems(folderItems);
				activity.getSupportFragmentManager().beginTransaction().show(activity.photoFragment).commitAllowingStateLoss();
			}
			String folderName = activity.folderAdapter
					.getFolderName(position);
			activity.titleText.setText(folderName);
			final Animation animation;
			animation = AnimationUtils
					.loadAnimation(
							activity,
							R.anim.disappear);
			activity.folderList.startAnimation(animation);
			// Unlike FolderHideListener, this end handler also clears folderListShown, so the next
			// title tap opens the list again.
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public final void onAnimationEnd(Animation animation1) {
					activity.folderListShown = false;
					activity.folderList.clearAnimation();
					activity.folderList.setVisibility(View.INVISIBLE);
					if (activity.arrowUp) {
						activity.titleArrow
								.setImageResource(R.drawable.drop_down);
					} else {
						activity.findViewById(R.id.top_title_layout)
								.setVisibility(View.VISIBLE);
					}
				}
				@Override
				public final void onAnimationRepeat(Animation animation) {
				}
				@Override
				public final void onAnimationStart(Animation animation) {
				}
			});
		}
	}
}
