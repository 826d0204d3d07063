/*
 * Forwards a click on a photo thumbnail to ItemClickHandler.onPhotoClick with the position given
 * at construction. A null listener makes the click a no-op, and any other listener type throws
 * ClassCastException.
 */
package org.obvivex.photoselector.view;

import android.view.View;

import app.photoselector.ui.PhotoGridAdapter;
import app.photoselector.ui.ItemClickHandler;

public final class ImageClickListener implements View.OnClickListener {

    private final PhotoGridAdapter.PhotoClickListener clickListener;
    private final int position;

    public ImageClickListener(PhotoGridAdapter.PhotoClickListener clickListener, int position) {
        this.clickListener = clickListener;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            ((ItemClickHandler) clickListener).onPhotoClick(position);
        }
    }
}
