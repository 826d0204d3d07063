/*
 * Click handler for a grid cell's enlarge icon. It reaches the fragment that owns the
 * ItemClickHandler and, when that fragment has a callback, fetches the ImageMediaItem at this
 * cell's position from the fragment's adapter.
 */
package org.obvivex.photoselector.view;

import android.view.View;

import app.photoselector.ui.PhotoGridAdapter;
import app.photoselector.ui.ItemClickHandler;
import app.photoselector.ui.PhotoGridFragment;

import org.obvivex.photoselector.service.ImageMediaItem;

public final class BigViewClickListener implements View.OnClickListener {

    private final PhotoGridAdapter.PhotoClickListener clickListener;
    private final int position;

    public BigViewClickListener(PhotoGridAdapter.PhotoClickListener clickListener, int position) {
        this.clickListener = clickListener;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // Any non-null listener that is not an ItemClickHandler throws ClassCastException
            // here.
            ItemClickHandler handler = (ItemClickHandler) clickListener;
            PhotoGridFragment owner = handler.owner;
            if (owner.callback != null) {
                ImageMediaItem item = (ImageMediaItem) owner.adapter.getItem(position);
            }
        }
    }
}
