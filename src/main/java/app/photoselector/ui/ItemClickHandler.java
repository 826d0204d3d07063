/*
 * Turns a tap on a grid cell into an action on the owning activity. The camera entry starts a
 * photo capture, and any other item is passed on as a file Uri.
 */
package app.photoselector.ui;

import android.net.Uri;

import java.io.File;

import org.obvivex.photoselector.R;
import org.obvivex.photoselector.service.ImageMediaItem;
import org.obvivex.sysutillib.media.MediaItemRes;

public final class ItemClickHandler implements PhotoGridAdapter.PhotoClickListener {
	public final PhotoGridFragment owner;
	
	public final void onPhotoClick(int position) {
		if (owner.callback != null) {
			MediaItemRes item = (ImageMediaItem)owner.adapter
					.getItem(position);
			PhotoSelectorActivity activity = (PhotoSelectorActivity) owner.callback;
			// Items flagged isVideo are treated as the camera entry that is inserted at the front
			// of each folder.
			if (item.isVideo) {
				// 拍照入口
				activity.takePhoto();
			} else {
				Uri uri = Uri.fromFile(new File(item.filePath));
				if (uri == null) {
					activity.getResources().getString(R.string.pic_not_exist);
					activity.onPictureMissing();
				} else {
					activity.onPhotoSelected(uri);
				}
			}
		}
	}

	public ItemClickHandler(PhotoGridFragment holder) {
		this.owner = holder;
	}
}
